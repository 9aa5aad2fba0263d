package com.example.myapplication.Activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbEndpoint;
import android.os.Looper;

import com.example.myapplication.Cache2;

import cn.zenmerel.ch34xuartdriver.UsbRequestPool;

import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's statics outlive a test in one Robolectric sandbox, and its threads run on: reset them
 * before a test, close the adapter and let the threads end after it.
 */
class Session {

    static void reset() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Cache2.clear_cache();
        Cache2.setRemote(true);
        Cache2.setVirgin(true);
        OpenDeviceActivity.isOpen = false;
        MyApp.driver = null;
    }

    /**
     * Runs the launcher. With an adapter it returns once the driver's reader runs: the reader sets
     * READ_ENABLE again as it starts, so a close before that leaves it spinning.
     */
    static OpenDeviceActivity launch() throws InterruptedException {
        OpenDeviceActivity activity = Robolectric.setupActivity(OpenDeviceActivity.class);
        UsbEndpoint in = ReflectionHelpers.getField(MyApp.driver, "mBulkInPoint");
        long end = System.currentTimeMillis() + 2000;
        while (in != null && UsbRequestPool.getInstance().getUsbRequest(in) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        return activity;
    }

    /** Call after destroying the activities. */
    static void close() throws InterruptedException {
        OpenDeviceActivity.isOpen = false;
        if (MyApp.driver != null) {
            MyApp.driver.CloseDevice();
        }
        // HomeActivity's read thread ends within its 2 s read, a poll run within 2.1 s
        long end = System.currentTimeMillis() + 5000;
        while (appThreadRuns() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    private static boolean appThreadRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                String name = e.getClassName();
                if (name.equals(HomeActivity.class.getName()) || name.startsWith(HomeActivity.class.getName() + "$")
                        || name.endsWith("CH34xUARTDriver$read_thread")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper while the app's threads work, until condition holds. */
    static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        assertTrue("timed out", condition.getAsBoolean());
    }
}
