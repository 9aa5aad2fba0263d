/*
 * Keeps at most one pending permission request in static state shared by every caller.
 * requestPermissions collects the permissions not yet granted. If there are none, it calls the
 * listener at once and stores nothing. Otherwise it stores the code and the listener, then asks
 * the system. onRequestPermissionsResult only acts on the stored code, and it clears the listener
 * so the callback fires once.
 */
package com.example.myapplication.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system only for the permissions not yet granted and hands its answer to the listener of
 * that request code. The activity passes its onRequestPermissionsResult on to this class.
 */
public class XPermissionUtils {
    /**
     * Stays -1 until a request actually goes to the system. A newer request overwrites both static
     * fields, so only the latest listener is answered.
     */
    private static int mRequestCode = -1;
    private static OnPermissionListener mOnPermissionListener;

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions,
                                          OnPermissionListener listener) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        // 全部已授权时直接回调
        if (deniedPermissions.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        mRequestCode = requestCode;
        mOnPermissionListener = listener;
        ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result for another code, or a repeat after the listener was cleared, is ignored.
        if (requestCode != mRequestCode || mOnPermissionListener == null) {
            return;
        }
        OnPermissionListener listener = mOnPermissionListener;
        // Cleared before the callback, so a listener that starts a new request from inside it is
        // not wiped afterwards.
        mOnPermissionListener = null;
        // One denial is enough to report denied. With an empty grantResults the loop does nothing,
        // and granted is reported.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionDenied();
                return;
            }
        }
        listener.onPermissionGranted();
    }
}
