// Small stand-in for the com.clj.fastble library, which is not served by the registry.
// It hands on to android.bluetooth: scanning through BluetoothLeScanner, connecting through
// BluetoothDevice.connectGatt. Every callback is posted to the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that scans and connects over the platform Bluetooth LE API, doing its state work and
 * every callback on the main thread. A scan keeps the first result per address, reports those that
 * match the scan rule, and ends after the rule's timeout. A connect retries failed attempts up to
 * the set count, and destroy drops all connections and pending retries.
 */
public class BleManager {

    private static final String TAG = "BleManager";
    private static final BleManager INSTANCE = new BleManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private BluetoothAdapter adapter;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private int operateTimeout = 5000; // kept for the caller; no timed GATT operations here
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();

    // Scan state, touched only on the main thread.
    private ScanCallback scanCallback;
    private Runnable scanTimeout;
    private final Map<String, BleDevice> scanned = new LinkedHashMap<>();
    // Open connections; a gatt missing from here has been given up and its events are ignored.
    private final List<BluetoothGatt> gatts = new ArrayList<>();
    private int generation; // bumped by destroy so pending retries are dropped

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app.getApplicationContext();
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bm != null ? bm.getAdapter() : null;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    // count extra attempts after a failed connect, intervalMillis apart.
    public BleManager setReConnectCount(int count, long intervalMillis) {
        reConnectCount = Math.max(0, count);
        reConnectInterval = Math.max(0, intervalMillis);
        return this;
    }

    /**
     * The value is stored but nothing in this stub reads it, whereas in FastBle it bounds read,
     * write and notify operations, which this stub does not offer.
     */
    public BleManager setOperateTimeout(int millis) {
        operateTimeout = millis;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public boolean isSupportBle() {
        return context != null && adapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public void scan(final BleScanCallback callback) {
        mainHandler.post(() -> {
            stopScan();
            BluetoothLeScanner scanner = isBlueEnable() ? adapter.getBluetoothLeScanner() : null;
            if (scanner == null) {
                callback.onScanStarted(false);
                return;
            }
            scanned.clear();
            final List<BleDevice> found = new ArrayList<>();
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    mainHandler.post(() -> {
                        if (scanCallback == this) { // drop late results of a stopped scan
                            onFound(result, found, callback);
                        }
                    });
                }

                @Override
                public void onScanFailed(int errorCode) {
                    log("扫描失败, errorCode=" + errorCode);
                }
            };
            scanner.startScan(scanCallback);
            callback.onScanStarted(true);
            scanTimeout = () -> {
                stopScan();
                callback.onScanFinished(new ArrayList<>(found));
            };
            mainHandler.postDelayed(scanTimeout, scanRule.getScanTimeOut());
        });
    }

    private void onFound(ScanResult result, List<BleDevice> found, BleScanCallback callback) {
        BluetoothDevice device = result.getDevice();
        if (device == null || scanned.containsKey(device.getAddress())) {
            return;
        }
        byte[] record = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
        BleDevice bleDevice = new BleDevice(device, record);
        scanned.put(device.getAddress(), bleDevice);
        if (scanRule.matches(bleDevice.getName())) {
            found.add(bleDevice);
            callback.onScanning(bleDevice);
        }
    }

    // Main thread only. Ends the scan without calling onScanFinished.
    private void stopScan() {
        if (scanTimeout != null) {
            mainHandler.removeCallbacks(scanTimeout);
            scanTimeout = null;
        }
        if (scanCallback != null) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            scanCallback = null;
        }
    }

    public void connect(final String mac, final BleGattCallback callback) {
        mainHandler.post(() -> {
            callback.onStartConnect();
            if (!isBlueEnable() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
                callback.onConnectFail(scanned.get(mac), new BleException("蓝牙未打开或地址无效: " + mac));
                return;
            }
            // Reuse the scanned device so its scan record is kept.
            BleDevice bleDevice = scanned.get(mac);
            attempt(bleDevice != null ? bleDevice : new BleDevice(adapter.getRemoteDevice(mac), null),
                    callback, 0);
        });
    }

    // Main thread only. One connectGatt try; failures retry until reConnectCount is used up.
    private void attempt(final BleDevice bleDevice, final BleGattCallback callback, final int tries) {
        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            private boolean connected;

            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
                mainHandler.post(() -> {
                    if (!gatts.contains(gatt)) {
                        return; // destroyed or already handled
                    }
                    if (!connected && status == BluetoothGatt.GATT_SUCCESS
                            && newState == BluetoothProfile.STATE_CONNECTED) {
                        connected = true;
                        callback.onConnectSuccess(bleDevice, gatt, status);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || !connected) {
                        gatts.remove(gatt);
                        gatt.close();
                        if (connected) {
                            callback.onDisConnected(false, bleDevice, gatt, status);
                        } else if (tries < reConnectCount) {
                            log("连接失败, status=" + status + ", " + reConnectInterval + "ms 后重试");
                            final int gen = generation;
                            mainHandler.postDelayed(() -> {
                                if (gen == generation) {
                                    attempt(bleDevice, callback, tries + 1);
                                }
                            }, reConnectInterval);
                        } else {
                            callback.onConnectFail(bleDevice, new BleException("连接失败, status=" + status));
                        }
                    }
                });
            }
        };
        BluetoothGatt gatt = adapter.getRemoteDevice(bleDevice.getMac()).connectGatt(context, false, gattCallback);
        if (gatt == null) {
            callback.onConnectFail(bleDevice, new BleException("连接失败, 无法建立 GATT 连接"));
            return;
        }
        gatts.add(gatt);
    }

    // Stops any scan and drops every connection without further callbacks.
    public void destroy() {
        Runnable r = () -> {
            stopScan();
            generation++;
            for (BluetoothGatt gatt : gatts) {
                gatt.disconnect();
                gatt.close();
            }
            gatts.clear();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private void log(String msg) {
        if (log) {
            Log.d(TAG, msg);
        }
    }
}
