/*
 * Scans for BLE devices whose name matches a fixed filter, lists them and connects to the one the
 * user taps. Tapping the search icon calls click(). click() starts a scan and animates the status
 * text through the shared handler and runnable. When the scan ends, it refills the list and builds
 * a new adapter. Tapping a row connects by MAC address. On success the device is stored in Cache
 * and HomeActivity opens two seconds later. On disconnect BleManager is destroyed and a finish
 * message is broadcast over EventBus. BleManager is initialised and configured in onCreate, before
 * the user can trigger any of these handlers.
 */
package com.example.myapplication.Activity;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.zenmerel.ch34xuartdriver.CH34xUARTDriver;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.example.myapplication.Cache;
import com.example.myapplication.R;
import com.example.myapplication.Utils.XPermissionUtils;
import com.example.myapplication.adapter.BLEListAdapter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class Project1SearchActivity extends AppCompatActivity {

    private TextView tv_search;
    private ListView result_list;
    private ImageView iv_back_BLE_search, iv_search;
    /**
     * Created while the activity is constructed on the main thread, so the status-text runnable
     * posted to it runs on the UI thread and can touch views directly.
     */
    private Handler handler = new Handler();
    private Timer timer = new Timer();
    /**
     * Backing list for the result adapter. A tapped row's position is used as an index into this
     * list to find the MAC address to connect to.
     */
    private List<BleDevice> list = new ArrayList<>();
    private Context context;
    /**
     * The runnable animates this text. It is never reset when a scan ends, so the next scan
     * continues the dot cycle from where the last one stopped.
     */
    private String searching = "正在搜索";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project1_activity_search);
        context = this;
        //获取权限
        XPermissionUtils.requestPermissions(this, 1, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, new XPermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
            }
            @Override
            public void onPermissionDenied() {
            }
        });
        initView();
        // init has to run first because the chained configuration and initScanRule below act on
        // the same singleton.
        BleManager.getInstance().init(getApplication());
        // Allows one reconnect attempt 5000 ms after a failure, and gives each BLE operation a
        // 5000 ms timeout.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setOperateTimeout(5000);
        // Scans report only devices whose name matches "STTHW3", with the fuzzy flag set to true.
        // Each scan stops after 10000 ms, which ends the scan and re-enables the search icon.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "STTHW3")
                .setScanTimeOut(10000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    private void initView() {
        tv_search = findViewById(R.id.tv_search);
        result_list = findViewById(R.id.result_list);
        iv_back_BLE_search = findViewById(R.id.iv_back_BLEsearch);
        iv_search = findViewById(R.id.iv_search);
        iv_back_BLE_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These dialogs do not block. Execution passes show(), runs the next check and
                // then click(). The activity finishes only when the user presses a dialog button.
                if (!BleManager.getInstance().isSupportBle()) {
                    new MaterialAlertDialogBuilder(context)
                            .setMessage("设备不支持蓝牙功能")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }
                if (!BleManager.getInstance().isBlueEnable()) {
                    new MaterialAlertDialogBuilder(context)
                            .setMessage("蓝牙未打开")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }
                click();
            }
        });

        result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list always holds the devices behind the current adapter, because onScanFinished
                // fills both together, so position picks the tapped device.
                BleManager.getInstance().connect(list.get(position).getMac(), new BleGattCallback() {
                    @Override
                    public void onStartConnect() {
                        Log.e("onStartConnect()", "");
                    }

                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException exception) {
                        Toast.makeText(context, exception.getDescription(), Toast.LENGTH_SHORT).show();
                        Log.e("onConnectFail()", exception.getDescription());

                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        Log.e("onConnectSuccess()", String.valueOf(status));
                        // Stores the connected device in Cache, where other screens can read it
                        // once HomeActivity starts.
                        Cache.setCurrentBleDevice(bleDevice);
                        // A new Timer is created for each successful connection. The 2000 ms delay
                        // and startActivity run on that timer's own thread, which then ends.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                startActivity(new Intent(Project1SearchActivity.this, HomeActivity.class));
                                timer.cancel();
                            }
                        }, 2000);
                    }


                    @Override
                    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                        Log.e("onDisConnected()", device.getMac());
                        Toast.makeText(context, "设备连接已断开！", Toast.LENGTH_SHORT).show();
                        // Tears down the BleManager singleton, then broadcasts
                        // HOME_ACTIVITY_FINISH. Any subscriber, such as the real-time parameter
                        // screen while it is started, then finishes itself.
                        BleManager.getInstance().destroy();
                        EventBus.getDefault().post(new CH34xUARTDriver.MessageEvent("HOME_ACTIVITY_FINISH"));
                    }
                });
            }
        });
    }

    private void click() {
        // The icon is re-enabled only in onScanFinished, so a second scan cannot be started from
        // the icon while one is running.
        iv_search.setClickable(false);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                Log.e("onScanStarted", String.valueOf(success));
                // Starts the status-text animation, which keeps rescheduling itself until
                // onScanFinished removes it.
                handler.post(runnable);
            }

            @Override
            public void onScanning(BleDevice result) {
                Log.e("onScanning", Arrays.toString(result.getScanRecord()));
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                handler.removeCallbacks(runnable);
                // View changes go through runOnUiThread, so they run on the UI thread whichever
                // thread delivers this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_search.setClickable(true);
                        tv_search.setText("搜索完毕，点击再次搜索");
                    }
                });
                Log.e("onScanFinished", scanResultList.toString());
                // An empty result leaves the previous list and adapter in place, so devices found
                // earlier can still be tapped.
                if (scanResultList.size() < 1) {
                    Toast.makeText(context, "未搜索到满足条件的设备", Toast.LENGTH_SHORT).show();
                } else {
                    // The list is refilled in place and then wrapped in a new adapter, so the rows
                    // shown and the indexes used for connecting match once the adapter is set.
                    list.clear();
                    list.addAll(scanResultList);
                    BLEListAdapter bleListAdapter = new BLEListAdapter(context, list);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            result_list.setAdapter(bleListAdapter);
                        }
                    });
                }
            }
        });
    }

    /**
     * Each step appends one full-stop mark to the base label, up to three, and the three-mark form
     * resets to the base label. Starting from the base, one step per second gives one mark, two
     * marks, three marks, then the base again, a four-second cycle.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!searching.equals("正在搜索。。。")) {
                searching = searching + "。";
            } else {
                searching = "正在搜索";
            }
            tv_search.setText(searching);
            // Reposts itself every 1000 ms. The loop stops only when onScanFinished removes the
            // callback.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only this field's timer. Each per-connection timer cancels itself after it
        // fires.
        timer.cancel();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to XPermissionUtils, which dispatches it to the listener registered in
        // onCreate.
        XPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
