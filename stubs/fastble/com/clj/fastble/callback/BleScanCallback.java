// Small stand-in for the com.clj.fastble library, which is not served by the registry.
// It hands on to android.bluetooth. Scan results from BleManager.scan, delivered on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    // Called once per newly seen device that matches the scan rule.
    public abstract void onScanning(BleDevice bleDevice);

    // Called when the scan timeout ends, with every matching device.
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
