package com.example.myapplication.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import cn.zenmerel.ch34xuartdriver.CH34xUARTDriver;

/**
 * Launcher: makes the shared driver, opens the first CH34x adapter at 9600 baud, 8 data bits, one
 * stop bit, no parity, then opens the project select screen. Without an adapter the driver shows
 * its own toast and the select screen opens all the same.
 */
public class OpenDeviceActivity extends Activity {
    private static final String ACTION_USB_PERMISSION = "com.example.myapplication.USB_PERMISSION";
    /**
     * True while the adapter is open; HomeActivity's read thread runs while it is set.
     */
    public static boolean isOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.driver = new CH34xUARTDriver((UsbManager) getSystemService(Context.USB_SERVICE),
                getApplicationContext(), ACTION_USB_PERMISSION);
        // 0 with no connection means the system is asking the user for USB permission: the driver
        // opens the adapter on the answer, and the serial port is set up after it.
        if (MyApp.driver.ResumeUsbList() == 0 && !MyApp.driver.isConnected()) {
            registerReceiver(permissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
            return;
        }
        openDevice();
    }

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(this);
            openDevice();
        }
    };

    private void openDevice() {
        if (MyApp.driver.isConnected()) {
            MyApp.driver.UartInit();
            MyApp.driver.SetConfig(9600, (byte) 8, (byte) 1, (byte) 0, (byte) 0);
            isOpen = true;
        }
        startActivity(new Intent(this, ProjectSelectActivity.class));
        finish();
    }
}
