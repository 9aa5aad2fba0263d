/*
 * Checks that XPermissionUtils requests only the permissions not yet held and passes the result to
 * the listener. The answer is accepted only for a matching request code. When every permission is
 * already held, the listener is told granted with no request made. The listener records each
 * answer, so the order of calls can be checked.
 */
package com.example.myapplication.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class XPermissionUtilsTest {
    /**
     * The listener appends "granted" or "denied" here, in the order the answers arrive.
     */
    private final List<String> answers = new ArrayList<>();

    private final XPermissionUtils.OnPermissionListener listener = new XPermissionUtils.OnPermissionListener() {
        @Override
        public void onPermissionGranted() {
            answers.add("granted");
        }

        @Override
        public void onPermissionDenied() {
            answers.add("denied");
        }
    };

    @Test
    public void asksOnlyForMissingPermissionsAndHandsOnTheAnswer() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Coarse location is granted in advance, so only fine location should be requested.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        String[] both = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        XPermissionUtils.requestPermissions(activity, 7, both, listener);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // The request code 3 does not match the 7 that was requested, so this result must not
        // reach the listener.
        XPermissionUtils.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        XPermissionUtils.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Only the matching code 7 result reached the listener, giving a single "denied".
        assertEquals(List.of("denied"), answers);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both permissions are now held, so requestPermissions reports "granted" at once, without
        // a result call.
        XPermissionUtils.requestPermissions(activity, 8, both, listener);
        assertEquals(List.of("denied", "granted"), answers);
    }
}
