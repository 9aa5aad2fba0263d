// Small stand-in for the com.clj.fastble library, which is not served by the registry.
// It hands on to android.bluetooth. Wraps a BluetoothDevice and the scan record it was seen with.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

    private final BluetoothDevice device;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, byte[] scanRecord) {
        this.device = device;
        this.scanRecord = scanRecord;
    }

    public String getMac() {
        return device.getAddress();
    }

    // The system's name for the device, null when unknown.
    public String getName() {
        return device.getName();
    }

    // Raw advertising bytes, null when the device was not found by a scan.
    public byte[] getScanRecord() {
        return scanRecord;
    }

    @Override
    public String toString() {
        return "BleDevice{mac=" + getMac() + ", name=" + getName() + "}";
    }
}
