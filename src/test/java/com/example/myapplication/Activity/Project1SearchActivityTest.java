/*
 * Tests the BLE search screen against Robolectric's shadow Bluetooth. setUp turns on the BLE
 * feature and the adapter and grants coarse location before the activity is created. The scan()
 * and connect() helpers drive the screen through its shadow scanner callback, the main looper
 * clock and simulated GATT state changes. HomeActivity is started from a timer thread, so
 * awaitStartedActivity polls for it. Statics outlive a test: tearDown unregisters this class from
 * EventBus, destroys the BleManager singleton and clears Cache's current device.
 */
package com.example.myapplication.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenmerel.ch34xuartdriver.CH34xUARTDriver;

import com.clj.fastble.BleManager;
import com.example.myapplication.Cache;
import com.example.myapplication.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Project1SearchActivityTest {

    /**
     * This is the shadowed default adapter, and device() takes its remote devices from it.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Filled by onMessageEvent, but only while a test has registered this class on EventBus.
     */
    private final List<String> events = new ArrayList<>();
    private ActivityController<Project1SearchActivity> controller;
    private Project1SearchActivity activity;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        // Granted up front, so onCreate starts no permission request activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(Project1SearchActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Only the dropped-connection test registers, so unregistering is done only when
        // registration happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // BleManager is a process-wide singleton, so its state is dropped here rather than carried
        // into the next test.
        BleManager.getInstance().destroy();
        controller.pause().stop().destroy();
        // connect() leaves a device in this static field, and later tests must start without it.
        Cache.setCurrentBleDevice(null);
    }

    @Subscribe
    public void onMessageEvent(CH34xUARTDriver.MessageEvent event) {
        events.add(event.message);
    }

    @Test
    public void searchListsOnlyMatchingDevicesAndEndsAfterTenSeconds() {
        // Only the "STTHW3-01" device is expected in the list, so the "Headset" device must be
        // filtered out.
        scan(device("00:11:22:33:44:55", "STTHW3-01"), device("66:77:88:99:AA:BB", "Headset"));

        // Once the 10 s scan runs out, the label shows the finished text and the search image is
        // clickable again.
        assertEquals("搜索完毕，点击再次搜索", text(activity.findViewById(R.id.tv_search)));
        assertTrue(activity.findViewById(R.id.iv_search).isClickable());
        ListView list = activity.findViewById(R.id.result_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("00:11:22:33:44:55", text(row.findViewById(R.id.tv_BLE_mac)));
        assertEquals("STTHW3-01", text(row.findViewById(R.id.tv_BLE_name)));
    }

    @Test
    public void searchWithoutMatchShowsToast() {
        // With no devices, no scan result is delivered, and only the 10 s timeout runs.
        scan();

        assertEquals("未搜索到满足条件的设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWithBluetoothOffShowsDialog() {
        // The adapter is switched off after setUp, so the activity is created with Bluetooth on
        // and only the tap sees it off.
        shadowOf(adapter).setEnabled(false);

        activity.findViewById(R.id.iv_search).performClick();
        idle();

        // The text is read from android.R.id.message, the standard message view of the latest
        // dialog.
        assertEquals("蓝牙未打开", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
    }

    @Test
    public void connectingStoresDeviceAndOpensHome() throws InterruptedException {
        BluetoothDevice device = connect();

        // The connected device's MAC ends up in Cache as the current device.
        assertEquals(device.getAddress(), Cache.getCurrentBleDevice().getMac());
        assertEquals(HomeActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }

    @Test
    public void droppedConnectionShowsToastAndPostsFinishEvent() throws InterruptedException {
        BluetoothDevice device = connect();
        awaitStartedActivity(); // let the app's 2 s timer fire now rather than during a later test
        // Registering after the connection means only events caused by the disconnect are
        // collected.
        EventBus.getDefault().register(this);

        // A success status combined with the disconnected state models a link that drops after
        // connecting, as opposed to a failed connection attempt.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        idle();

        assertEquals("设备连接已断开！", ShadowToast.getTextOfLatestToast());
        // Exactly one event is expected: the finish message for HomeActivity.
        assertEquals(List.of("HOME_ACTIVITY_FINISH"), events);
    }

    @Test
    public void failedConnectionShowsItsDescription() {
        BluetoothDevice device = device("00:11:22:33:44:55", "STTHW3-01");
        scan(device);
        ((ListView) activity.findViewById(R.id.result_list)).performItemClick(null, 0, 0);
        // Runs the item click's main-thread work, so a GATT connection exists before its state is
        // simulated.
        idle();

        // The app allows one retry, 5 s after the first failure.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE,
                BluetoothProfile.STATE_DISCONNECTED);
        // Advancing the main looper clock by 5 s runs the scheduled retry, so the second failure
        // is the one that produces the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE,
                BluetoothProfile.STATE_DISCONNECTED);
        idle();

        // The toast includes the numeric GATT status reported by the failure.
        assertEquals("连接失败, status=" + BluetoothGatt.GATT_FAILURE, ShadowToast.getTextOfLatestToast());
    }

    private BluetoothDevice device(String mac, String name) {
        // The name is set on the shadow, because search filtering and the list row both read it
        // from the device.
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /** Taps search, reports each device once and lets the 10 s scan run out. */
    private void scan(BluetoothDevice... devices) {
        activity.findViewById(R.id.iv_search).performClick();
        idle();
        for (BluetoothDevice device : devices) {
            // Takes the scan callback the activity registered when search was tapped, and reports
            // one result with RSSI -60 and no scan record.
            shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                    .onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -60, 0));
        }
        // Moving the looper clock forward 10 s fires the scan's timeout without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private BluetoothDevice connect() {
        BluetoothDevice device = device("00:11:22:33:44:55", "STTHW3-01");
        scan(device);
        ((ListView) activity.findViewById(R.id.result_list)).performItemClick(null, 0, 0);
        idle();
        // With the GATT connection reported as connected, the activity stores the device and
        // starts its 2 s timer.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        return device;
    }

    /** HomeActivity is started from a java.util.Timer thread two seconds after connecting. */
    private Intent awaitStartedActivity() throws InterruptedException {
        // 40 rounds of 100 ms give the 4 s limit stated in the error. Each round idles the looper
        // so that posts from the timer thread run.
        for (int i = 0; i < 40; i++) {
            // getNextStartedActivity removes the intent it returns, and returns null until an
            // activity has been started.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
            idle();
        }
        throw new AssertionError("no activity started within 4 s");
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
