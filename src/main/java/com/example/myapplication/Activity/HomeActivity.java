/*
 * Hosts a four-page tab screen and, behind it, polls a device over a CH34x USB serial link with
 * Modbus read requests. initUSB_host starts a reader thread and a Timer that calls
 * modbus_send_data every 2500 ms. Each call writes a list of requests with a CRC appended. The
 * reader thread hex-encodes each chunk it reads and hands it to parse_receive, which picks the
 * register block by the text's length and stores decoded values in Cache2. A watchdog counter and
 * a 10-second progress-dialog timeout both finish the activity when replies stop, and EventBus
 * messages show or hide the dialog, end the screen or request refreshes.
 */
package com.example.myapplication.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.zenmerel.ch34xuartdriver.CH34xUARTDriver;

import com.afollestad.materialdialogs.MaterialDialog;
import com.clj.fastble.utils.HexUtil;
import com.example.myapplication.Beans.ParameterBean;
import com.example.myapplication.Cache2;
import com.example.myapplication.Fragment.Project2DeviceFragment;
import com.example.myapplication.Fragment.Project2FaultFragment;
import com.example.myapplication.Fragment.Project2HomeFragment;
import com.example.myapplication.Fragment.Project2ServiceFragment;
import com.example.myapplication.R;
import com.example.myapplication.Utils.ModbusUtils;
import com.example.myapplication.adapter.FragmentAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own listener for the four bottom tabs and for the pager, so tab taps and swipes both
 * end in onPageSelected, which repaints the tab bar.
 */
public class HomeActivity extends AppCompatActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private RelativeLayout rl_main_activity_top;
    private LinearLayout ll_main_activity_bottom;
    private TextView tv_title;
    private LinearLayout ll_home;
    private LinearLayout ll_event;
    private LinearLayout ll_device;
    private LinearLayout ll_service;
    private ImageView iv_home;
    private ImageView iv_event;
    private ImageView iv_device;
    private ImageView iv_service;
    private TextView tv_home;
    private TextView tv_event;
    private TextView tv_device;
    private TextView tv_service;

    private List<Fragment> fragments;    //声明一个存放fragment的集合
    private ViewPager viewPager;    //声明viewPager
    private FragmentAdapter adapter;    //声明fragment适配器对象
    private ProgressDialog progressDialog;
    private HomeActivity activity;
    MaterialDialog myMaterialDialog;

    public byte[] writeBuffer;
    public byte[] readBuffer;
    private int BLE_RECEIVE_FLAG = 9;
    private String buffer = "";
    private String buffer1 = "";
    private TextView test;
    private TextView test1;
    private List<ParameterBean> parameterBeans = new ArrayList<>();
    private final List<String> list_parameter_name = Arrays.asList(new String[]{"A相电流",
            "B相电流", "C相电流", "A相电压", "B相电压",
            "C相电压", "A相触头温度", "B相触头温度",
            "C相触头温度", "中相电流", "最大相电流",
            "系统总有功功率", "系统总无功功率",
            "系统功率因数", "频率", "总有功电能高位",
            "总有功电能低位", "总无功电能高位",
            "总无功电能低位", "总操作次数", "系统温度",
            "环境温度", "A相上母排温度",
            "B相上母排温度", "C相上母排温度",
            "N相上母排温度", "A相下母排温度",
            "B相下母排温度", "C相下母排温度",
            "N相下母排温度"});
    private final List<String> list_event_information = Arrays.asList(new String[]{"故障记录时钟年月",
            "故障记录时钟日时", "故障记录时钟分秒",
            "故障记录类型及相别", "故障数据0",
            "故障数据1", "故障数据2", "故障数据3",
            "故障数据4", "故障数据5", "故障数据6",
            "故障数据7"});


    /**
     * Order matters here: views must exist before initEvent attaches listeners. The virgin flag is
     * set before initUSB_host so that the first polls send the full seven-request list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project1_main_activity);

        /////////////虚拟按键栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            // Replaces only the top system inset with 0 and keeps left, right and bottom, so
            // content draws under the transparent status bar but stays clear of the navigation
            // bar.
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    insets = v.onApplyWindowInsets(insets);
                    return insets.replaceSystemWindowInsets(
                            insets.getSystemWindowInsetLeft(), 0,
                            insets.getSystemWindowInsetRight(),
                            insets.getSystemWindowInsetBottom());
                }
            });
            // Asks for the insets to be dispatched again so the listener above is applied to the
            // current window.
            ViewCompat.requestApplyInsets(decorView);
            // 然后就是设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.transparent));

            //状态栏字体变黑
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        /////////////虚拟按键栏

        Cache2.setVirgin(true);
        // Shown before polling starts; unless a "dismiss" message hides it within 10 seconds, its
        // timeout ends the screen.
        showProgressDialog(HomeActivity.this, "加载中。。");
        test = findViewById(R.id.test);
        test1 = findViewById(R.id.test1);
        initView();
        initEvent();
        // Starts the reader thread and the polling timer; onStart skips this on the first start
        // because the virgin flag is still on.
        initUSB_host();
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.e("start", "1");
        // Paired with unregister in onStop, so messages are only handled between onStart and
        // onStop.
        EventBus.getDefault().register(this);

        // On the first start the read thread and timer come from initUSB_host in onCreate, so they
        // are only started here when the virgin flag is off. onStop leaves the read thread running,
        // so a new one starts only when it has ended. A cancelled Timer cannot be scheduled again,
        // so each start makes a new one.
        if (!Cache2.isVirgin()) {
            if (!read.isAlive()) {
                read = new HomeActivity.readThread();
                read.start();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            modbus_send_data();
                        }
                    }, 0, 2500);
                }
            });
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("stop", "1");
        EventBus.getDefault().unregister(this);
        // Stops polling while the screen is not visible; the reader thread keeps reading until the
        // device is marked closed.
        timer.cancel();
        timer.purge();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        // Clearing the open flag makes the reader loop exit once its pending ReadData call
        // returns, before the device is closed.
        OpenDeviceActivity.isOpen = false;
        MyApp.driver.CloseDevice();
        // With the dialog hidden here, a pending timeout finds nothing showing, so
        // dismissProgressDialog returns false and no toast or second finish follows.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * MAIN mode: every event arrives on the main thread, where "show" builds the progress dialog
     * and its timeout Handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CH34xUARTDriver.MessageEvent event) {
        if (event.message.equals("HOME_ACTIVITY_FINISH")) {
            // Cached device values are cleared before finishing, so the next session starts from
            // an empty Cache2.
            Cache2.clear_cache();
            finish();
        } else if (event.message.equals("inquire")) {
            // 查询消息不做处理
        } else if (event.message.equals("show")) {
            showProgressDialog(HomeActivity.this, "加载中。。");
        } else if (event.message.equals("dismiss")) {
            dismissProgressDialog();
        }

    }

    /**
     * Needs initView to have run first, since it attaches listeners to the views found there.
     */
    private void initEvent() {
        ll_home.setOnClickListener(this);
        ll_event.setOnClickListener(this);
        ll_device.setOnClickListener(this);
        ll_service.setOnClickListener(this);

        viewPager.addOnPageChangeListener(this);
    }

    private void initView() {
        rl_main_activity_top = findViewById(R.id.rl_main_activity_top);
        ll_main_activity_bottom = findViewById(R.id.ll_main_activity_bottom);
        tv_title = findViewById(R.id.tv_title);
        //底部按键
        ll_home = findViewById(R.id.ll_home);
        ll_event = findViewById(R.id.ll_event);
        ll_device = findViewById(R.id.ll_device);
        ll_service = findViewById(R.id.ll_service);
        iv_home = findViewById(R.id.iv_home);
        iv_event = findViewById(R.id.iv_event);
        iv_device = findViewById(R.id.iv_device);
        iv_service = findViewById(R.id.iv_service);
        tv_home = findViewById(R.id.tv_home);
        tv_event = findViewById(R.id.tv_alarm_name);
        tv_device = findViewById(R.id.tv_device);
        tv_service = findViewById(R.id.tv_service);
        //绑定fragment
        viewPager = findViewById(R.id.vp_content);
        // The add order fixes the page indices used by onClick and onPageSelected: 0 home, 1
        // device, 2 fault, 3 service.
        fragments = new ArrayList<>();
        fragments.add(new Project2HomeFragment());
        fragments.add(new Project2DeviceFragment());
        fragments.add(new Project2FaultFragment());
        fragments.add(new Project2ServiceFragment());

        FragmentManager fm = getSupportFragmentManager();
        adapter = new FragmentAdapter(fm, fragments);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        Log.e("Project1", "onclick:" + view.getId());
        // Tab ids do not match page names one to one: ll_event opens page 1 (the device fragment)
        // and ll_device opens page 2 (the fault fragment).
        switch (view.getId()) {
            case R.id.ll_home:
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_event:
                viewPager.setCurrentItem(1);
                break;
            case R.id.ll_device:
                viewPager.setCurrentItem(2);
                break;
            case R.id.ll_service:
                viewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.e("Project1", "onPageSelected:" + position);
        // All tabs go back to the plain icon and black text first, so exactly one tab stays
        // highlighted after the switch.
        resetBottomTabs();
        switch (position) {
            case 0:
                iv_home.setImageResource(R.drawable.project2_home_selected);
                tv_home.setTextColor(getColor(R.color.tengen_TGM1N));
                break;
            case 1:
                // Selecting the device page also posts a Refresh_Device message, in addition to
                // the one parse_receive posts after each poll.
                EventBus.getDefault().post(new CH34xUARTDriver.MessageEvent("Refresh_Device"));
                iv_event.setImageResource(R.drawable.project2_device_selected);
                tv_event.setTextColor(getColor(R.color.tengen_TGM1N));
                break;
            case 2:
                iv_device.setImageResource(R.drawable.project2_fault_selected);
                tv_device.setTextColor(getColor(R.color.tengen_TGM1N));
                break;
            case 3:
                iv_service.setImageResource(R.drawable.project2_service_selected);
                tv_service.setTextColor(getColor(R.color.tengen_TGM1N));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void resetBottomTabs() {
        iv_home.setImageResource(R.drawable.project2_home);
        iv_event.setImageResource(R.drawable.project2_device);
        iv_device.setImageResource(R.drawable.project2_fault);
        iv_service.setImageResource(R.drawable.project2_service);

        tv_home.setTextColor(getResources().getColor(R.color.black));
        tv_event.setTextColor(getResources().getColor(R.color.black));
        tv_device.setTextColor(getResources().getColor(R.color.black));
        tv_service.setTextColor(getResources().getColor(R.color.black));
    }


    /**
     * Both 512-byte buffers are allocated here; Cache2 is emptied before the reader thread starts
     * so no stale values mix with the first replies.
     */
    private void initUSB_host() {
        writeBuffer = new byte[512];
        readBuffer = new byte[512];
        Cache2.clear_cache();
        read = new HomeActivity.readThread();
        read.start();
        // Posted to the main-thread Handler, so the timer is created after onCreate returns;
        // modbus_send_data then runs on the Timer's own thread, starting at once and repeating
        // every 2500 ms.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancels the placeholder Timer from the field initializer before replacing it.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        modbus_send_data();
                    }
                }, 0, 2500);
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so every runnable posted to it
     * runs on the main thread.
     */
    Handler handler = new Handler();
    /**
     * Written by the reader thread and read by the UI runnable that shows it in the test view.
     */
    String receive = "";
    private readThread read;

    /**
     * Each ReadData result is taken as one complete reply frame; a chunk whose hex length matches
     * no case in parse_receive is shown but otherwise ignored.
     */
    private class readThread extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            while (true) {
                // The loop has no other exit: it ends only when the open flag is cleared, for
                // example in onDestroy.
                if (!OpenDeviceActivity.isOpen) {
                    break;
                }
                // Reads up to 4096 bytes with a timeout argument of 2000; a length of 0 or less
                // means nothing arrived and the loop simply tries again.
                int length = MyApp.driver.ReadData(buffer, 4096, 2000);
                if (length > 0) {
                    receive = toHexString(buffer, length);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            test.setText(receive);
                        }
                    });
                    // Runs on this reader thread, not the UI thread, so Cache2 is written from
                    // here while the poll timer writes requests from its own thread.
                    parse_receive(receive);
                }
            }
        }
    }

    /**
     * Encodes each byte as two lowercase hex digits and a space, adding 256 to negative bytes to
     * get 0–255. For example {0x0a, (byte) 0xfe} gives "0a fe ", so n bytes always give 3n
     * characters, which parse_receive relies on. A null array gives "".
     */
    private String toHexString(byte[] arg, int length) {
        String result = new String();
        if (arg != null) {
            for (int i = 0; i < length; i++) {
                result = result
                        + (Integer.toHexString(
                        arg[i] < 0 ? arg[i] + 256 : arg[i]).length() == 1 ? "0"
                        + Integer.toHexString(arg[i] < 0 ? arg[i] + 256
                        : arg[i])
                        : Integer.toHexString(arg[i] < 0 ? arg[i] + 256
                        : arg[i])) + " ";
            }
            return result;
        }
        return "";
    }

    /**
     * Decodes a hex string, spaces ignored, into bytes; the non-space part must fit the
     * 1000-character work array. Characters that are not hex digits count as 0, and null or blank
     * input returns an empty array.
     */
    private byte[] toByteArray(String arg) {
        if (arg != null) {
	            /* 1.先去除字符串里的空格 */
            char[] NewArray = new char[1000];
            char[] array = arg.toCharArray();
            int length = 0;
            for (int i = 0; i < array.length; i++) {
                if (array[i] != ' ') {
                    NewArray[length] = array[i];
                    length++;
                }
            }
	            /* 将原有的数组转换为长度为偶数的数组 */
            int EvenLength = (length % 2 == 0) ? length : length + 1;
            if (EvenLength != 0) {
                int[] data = new int[EvenLength];
                data[EvenLength - 1] = 0;
                for (int i = 0; i < length; i++) {
                    if (NewArray[i] >= '0' && NewArray[i] <= '9') {
                        data[i] = NewArray[i] - '0';
                    } else if (NewArray[i] >= 'a' && NewArray[i] <= 'f') {
                        data[i] = NewArray[i] - 'a' + 10;
                    } else if (NewArray[i] >= 'A' && NewArray[i] <= 'F') {
                        data[i] = NewArray[i] - 'A' + 10;
                    }
                }
                byte[] byteArray = new byte[EvenLength / 2];
                for (int i = 0; i < EvenLength / 2; i++) {
                    byteArray[i] = (byte) (data[i * 2] * 16 + data[i * 2 + 1]);
                }
                return byteArray;
            }
        }
        return new byte[]{};
    }

    /**
     * Starts out non-null, so onStop can cancel it even before the posted runnable has made the
     * polling timer; that runnable cancels it before replacing it.
     */
    Timer timer = new Timer();

    /**
     * Raised by 3 per poll in modbus_send_data and reset to 0 by every parsed reply; the two
     * methods run on different threads.
     */
    private int watchdog = 0;

    private void modbus_send_data() {
        // Trace with no replies: the counter goes 0 → 3 → 6 → 9 → 12 over four polls, so the fifth
        // poll, about 10 seconds in, finishes the activity.
        if (watchdog > 10) {
            finish();
            return;
        }
        watchdog += 3;
        int i = 0;
        // Each request is a Modbus read: address byte 0a, function 03, two-byte start register,
        // two-byte register count. The reply holds 3 header bytes, 2 bytes per register and a
        // 2-byte CRC, so "0a0300640008" asks for 8 registers and gets 21 bytes back, 63 hex
        // characters.
        String[] reg = {"0a030001000a", "0a03006d0001", "0a03000d0007",
                "0a0300640008", "0a0300c90009", "0a0301b10002", "0a0301f6000b",
        };
        List<String> list = new ArrayList<>();
        // While the virgin flag is set, all seven blocks are read; after that a four-request list
        // is chosen by the remote flag. Every list ends with the eleven-register read, whose reply
        // is parsed last.
        if (Cache2.isVirgin())
            list = Arrays.asList(reg);
        else {
            if (Cache2.isRemote()) {
                String[] reg2 = {"0a0300810001", "0a0300780008", "0a0300c90009", "0a0301f6000b"};
                list = Arrays.asList(reg2);
            } else {
                String[] reg3 = {"0a03006d0001", "0a0300640008", "0a0300c90009", "0a0301f6000b"};
                list = Arrays.asList(reg3);
            }
        }


        // Waits 300 ms before each write, so seven requests take about 2100 ms and four take about
        // 1200 ms, both within the 2500 ms period.
        do {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The CRC comes from ModbusUtils as hex text and is appended to the request, then the
            // whole frame is converted to bytes in one go.
            String write_text = list.get(i) + ModbusUtils.getCRC(HexUtil.hexStringToBytes(list.get(i)));
            byte[] write = toByteArray(write_text);
            int retval = MyApp.driver.WriteData(write, write.length);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    test1.setText("" + retval + ":" + write_text);
                }
            });

            i++;
        } while (i < list.size());

    }

    /**
     * Picks the register block by the hex text's length alone (3 characters per byte). Lengths 21,
     * 27, 57, 63, 69, 75 and 81 match replies of 1, 2, 7, 8, 9, 10 and 11 registers, so in the
     * remote list the reads at 0081 and 0078 fill the same fields as the reads at 006d and 0064.
     */
    private void parse_receive(String arg) {
        // Any received chunk, even one of an unknown length, counts as a sign of life for the
        // watchdog.
        watchdog = 0;
        // 按应答帧的十六进制文本长度区分所读的寄存器
        switch (arg.length()) {
            case 21:
                DecimalFormat df;
                double ig;
                String number;
                // Byte k sits at characters 3k to 3k+1, so 9–11 and 12–14 are the high and low
                // bytes of the first data register, after the three header bytes.
                number = arg.substring(9, 11) + arg.substring(12, 14);
                ig = Long.parseLong(ModbusUtils.hex16to10(number)) * 0.01;
                // This pattern prints with no grouping and at most eleven fraction digits and
                // drops trailing zeros, so a raw value of 500 × 0.01 prints as "5".
                df = new DecimalFormat("###################.###########");
                Cache2.setProtection_parameters_ig(df.format(ig));
                break;
            case 27:
                // The first register goes to the contact address and the second to the baud rate,
                // both as plain integers.
                Cache2.setContact_address(Long.parseLong(ModbusUtils.hex16to10(arg.substring(9, 11) + arg.substring(12, 14))));
                Cache2.setBaud_rate(Long.parseLong(ModbusUtils.hex16to10(arg.substring(15, 17) + arg.substring(18, 20))));
                break;
            case 57:
                // The two registers are joined as decimal text, not as a number: registers 0x0014
                // and 0x0003 give "20" + "3", then 203.
                Cache2.setDate_of_manufacture(Long.parseLong(ModbusUtils.hex16to10(arg.substring(9, 11) + arg.substring(12, 14)) + ModbusUtils.hex16to10(arg.substring(15, 17) + arg.substring(18, 20))));
                Cache2.setIdentification_of_product(Long.parseLong(ModbusUtils.hex16to10(arg.substring(21, 23) + arg.substring(24, 26))));
                Cache2.setProduct_series_specification_number(Integer.parseInt(ModbusUtils.hex16to10(arg.substring(27, 29) + arg.substring(30, 32))));
                // A 32-bit value with register 5 as the high word and register 4 as the low word,
                // scaled by 0.01 and truncated to int.
                Cache2.setRated_current((int)((Long.parseLong(ModbusUtils.hex16to10(arg.substring(39, 41) + arg.substring(42, 44) + arg.substring(33, 35) + arg.substring(36, 38)))*0.01)));
                Cache2.setAttachment_module_identification(Integer.parseInt(ModbusUtils.hex16to10(arg.substring(45, 47) + arg.substring(48, 50))));
                break;
            case 63:
                df = new DecimalFormat("###################.###########");
                double ir;
                String number0 = arg.substring(15, 17) + arg.substring(18, 20);
                String number1 = arg.substring(9, 11) + arg.substring(12, 14);
                // The second register comes first, so the words are swapped: data bytes 00 10 00
                // 00 give "0000" + "0010" = 16, which scales to "0.16".
                String number2 = number0 + number1;
                ir = Long.parseLong(ModbusUtils.hex16to10(number2));
                ir *= 0.01;
                Cache2.setProtection_parameters_ir(df.format(ir));

                df = new DecimalFormat("###################.###########");
                // The remaining fields in this block are single registers 2 through 7, each scaled
                // by 0.01.
                double tr = Long.parseLong(ModbusUtils.hex16to10(arg.substring(21, 23) + arg.substring(24, 26)));
                tr *= 0.01;
                Cache2.setProtection_parameters_tr(df.format(tr));
                df = new DecimalFormat("###################.###########");
                double isd = Long.parseLong(ModbusUtils.hex16to10(arg.substring(27, 29) + arg.substring(30, 32)));
                isd *= 0.01;
                Cache2.setProtection_parameters_isd(df.format(isd));
                df = new DecimalFormat("###################.###########");
                double tsd = Long.parseLong(ModbusUtils.hex16to10(arg.substring(33, 35) + arg.substring(36, 38)));
                tsd *= 0.01;
                Cache2.setProtection_parameters_tsd(df.format(tsd));

                df = new DecimalFormat("###################.###########");
                double ii = Long.parseLong(ModbusUtils.hex16to10(arg.substring(39, 41) + arg.substring(42, 44)));
                ii *= 0.01;
                Cache2.setProtection_parameters_ii(df.format(ii));
                df = new DecimalFormat("###################.###########");
                double ip = Long.parseLong(ModbusUtils.hex16to10(arg.substring(45, 47) + arg.substring(48, 50)));
                ip *= 0.01;
                Cache2.setProtection_parameters_ip(df.format(ip));
                df = new DecimalFormat("###################.###########");
                double irn = Long.parseLong(ModbusUtils.hex16to10(arg.substring(51, 53) + arg.substring(54, 56)));
                irn *= 0.01;
                Cache2.setProtection_parameters_irn(df.format(irn));
                break;
            case 69:
                df = new DecimalFormat("###################.###########");
                // Each phase current is a word-swapped 32-bit pair scaled by 0.01: registers 1:0,
                // 3:2 and 5:4.
                ir = Long.parseLong(ModbusUtils.hex16to10(arg.substring(15, 17) + arg.substring(18, 20) + arg.substring(9, 11) + arg.substring(12, 14)));
                ir *= 0.01;
                Cache2.setRunning_current_ia(df.format(ir));
                df = new DecimalFormat("###################.###########");
                tr = Long.parseLong(ModbusUtils.hex16to10(arg.substring(27, 29) + arg.substring(30, 32) + arg.substring(21, 23) + arg.substring(24, 26)));
                tr *= 0.01;
                Cache2.setRunning_current_ib(df.format(tr));
                df = new DecimalFormat("###################.###########");
                double ic = Long.parseLong(ModbusUtils.hex16to10(arg.substring(39, 41) + arg.substring(42, 44) + arg.substring(33, 35) + arg.substring(36, 38)));
                ic *= 0.01;
                Cache2.setRunning_current_ic(df.format(ic));
                df = new DecimalFormat("###################.###########");
                // This pair uses registers 7:6; register 8 of this nine-register reply is not
                // read.
                double in = Long.parseLong(ModbusUtils.hex16to10(arg.substring(51, 53) + arg.substring(54, 56) + arg.substring(45, 47) + arg.substring(48, 50)));
                in *= 0.01;
                Cache2.setRunning_current_in(df.format(in));
                break;
            case 75:
                Cache2.setFrame(Integer.parseInt(ModbusUtils.hex16to10(arg.substring(9, 11) + arg.substring(12, 14))));
                Cache2.setHardware_version(Long.parseLong(ModbusUtils.hex16to10(arg.substring(15, 17) + arg.substring(18, 20))));
                // Only the low nibble of register 3's low byte, character 31, is used.
                Cache2.setKnob_quantity(Integer.parseInt(ModbusUtils.hex16to10(arg.substring(31, 32))));
                // Each byte of register 4 is formatted back to two hex digits, so a register
                // 0x0102 is stored as the text "0102".
                Cache2.setSoftware_version(String.format("%02x", Integer.parseInt(ModbusUtils.hex16to10(arg.substring(33, 35)))) + String.format("%02x", Integer.parseInt(ModbusUtils.hex16to10(arg.substring(36, 38)))));
                // Word-swapped pair, registers 8:7; the serial number is stored as an int.
                Cache2.setSerial_number(Integer.parseInt(ModbusUtils.hex16to10(arg.substring(57, 59) + arg.substring(60, 62) + arg.substring(51, 53) + arg.substring(54, 56))));
                Cache2.setController_version(Long.parseLong(ModbusUtils.hex16to10(arg.substring(63, 65) + arg.substring(66, 68))));
                break;
            case 81:
                // Register 0 holds the fault reason; the five values that follow are word-swapped
                // 32-bit pairs scaled by 0.01.
                Cache2.setFault_reason(Integer.parseInt(ModbusUtils.hex16to10(arg.substring(9, 11) + arg.substring(12, 14))));

                number = arg.substring(21, 23) + arg.substring(24, 26) + arg.substring(15, 17) + arg.substring(18, 20);
                // An all-ones pair is skipped, so the value cached before stays in place.
                if (number.equals("ffffffff") | number.equals("FFFFFFFF")) {
                    // 全 f 时跳过
                } else {
                    df = new DecimalFormat("###################.###########");
                    double ia = Long.parseLong(ModbusUtils.hex16to10(number)) * 0.01;
                    Cache2.setFault_current_ia(df.format(ia));
                }
                number = arg.substring(33, 35) + arg.substring(36, 38) + arg.substring(27, 29) + arg.substring(30, 32);
                if (number.equals("ffffffff") | number.equals("FFFFFFFF")) {
                    // 全 f 时跳过
                } else {
                    df = new DecimalFormat("###################.###########");
                    double ib = Long.parseLong(ModbusUtils.hex16to10(number)) * 0.01;
                    Cache2.setFault_current_ib(df.format(ib));
                }
                number = arg.substring(45, 47) + arg.substring(48, 50) + arg.substring(39, 41) + arg.substring(42, 44);
                if (number.equals("ffffffff") | number.equals("FFFFFFFF")) {
                    // 全 f 时跳过
                } else {
                    df = new DecimalFormat("###################.###########");
                    double fault_ic = Long.parseLong(ModbusUtils.hex16to10(number)) * 0.01;
                    Cache2.setFault_current_ic(df.format(fault_ic));
                }
                number = arg.substring(57, 59) + arg.substring(60, 62) + arg.substring(51, 53) + arg.substring(54, 56);
                if (number.equals("ffffffff") | number.equals("FFFFFFFF")) {
                    // 全 f 时跳过
                } else {
                    df = new DecimalFormat("###################.###########");
                    double fault_in = Long.parseLong(ModbusUtils.hex16to10(number)) * 0.01;
                    Cache2.setFault_current_in(df.format(fault_in));
                }
                number = arg.substring(69, 71) + arg.substring(72, 74) + arg.substring(63, 65) + arg.substring(66, 68);
                if (number.equals("ffffffff") | number.equals("FFFFFFFF")) {
                    // 全 f 时跳过
                } else {
                    df = new DecimalFormat("###################.###########");
                    double ground = Long.parseLong(ModbusUtils.hex16to10(number)) * 0.01;
                    Cache2.setFault_current_ground(df.format(ground));
                }

                // This block answers the last request of every poll list, so these three refresh
                // messages go out once per complete poll.
                EventBus.getDefault().post(new CH34xUARTDriver.MessageEvent("Refresh_Device"));
                EventBus.getDefault().post(new CH34xUARTDriver.MessageEvent("Refresh_Fault"));
                EventBus.getDefault().post(new CH34xUARTDriver.MessageEvent("Refresh_Home"));

                break;
        }
    }

    /**
     * Reuses one dialog for every call. It must be called on a thread with a Looper, because each
     * call posts its own 10-second timeout through a new Handler.
     */
    private void showProgressDialog(final Context context, String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // When the time is up dismiss what we have
                if (dismissProgressDialog()) {
                    Toast.makeText(context, "获取数据超时！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }, 10000); // Delay in milliseconds
    }

    /**
     * Returns true only when a showing dialog was actually closed; the timeout uses this to tell
     * whether the data arrived in time.
     */
    private Boolean dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            return true;
        }
        return false;
    }


}
