/*
 * Shows the breaker's live phase currents, two alarm lamps and its protection settings, all read
 * as strings from Cache2, using text labels and rotated dial pointers. The fragment listens on
 * EventBus only between onStart and onStop, and each "Refresh_Home" message runs refresh on the
 * main thread. On the first refresh while Cache2 is marked virgin, initData stores the Ir
 * dial-image table and the Ir step lists in Cache2, and refresh then reads them back to place the
 * Ir dial and pointer. Every refresh after the first posts a "dismiss" event.
 */
package com.example.myapplication.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.zenmerel.ch34xuartdriver.CH34xUARTDriver;

import com.example.myapplication.Activity.Project2ParameterSetActivity;
import com.example.myapplication.Cache2;
import com.example.myapplication.R;
import com.example.myapplication.Utils.ResourceMan;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面Fragment
 */
public class Project2HomeFragment extends Fragment {
    /**
     * Labels for the setting summaries and the phase currents; refresh rewrites them on every
     * update.
     */
    private TextView tv_protect_parameter1, tv_protect_parameter2,
            tv_home_ir, tv_home_tr, tv_home_isd, tv_home_ii, tv_home_irn, tv_home_ig,
            tv_Ia_value, tv_Ib_value, tv_Ic_value, tv_In_value;
    private Button btn_parameter_protect_set;

    private ImageView iv_light_overload, iv_light_alarm;
    private ImageView iv_dial_ir, iv_dial_tr, iv_dial_isd, iv_dial_ii, iv_dial_irn, iv_dial_ig,
            iv_pointer_ir, iv_pointer_tr, iv_pointer_isd, iv_pointer_ii, iv_pointer_irn, iv_pointer_ig;

    /**
     * Rated current, as the decimal string that String.valueOf(Cache2.getRated_current()) yields,
     * mapped to the drawable name of its Ir dial; filled once by initData and handed to Cache2.
     */
    private Map<String, String> map_dial = new HashMap<>();
    /**
     * Rated current mapped to its ten Ir steps in dial order; the index of a step sets the Ir
     * pointer angle in refresh.
     */
    private Map<String, List<String>> map_pointer = new HashMap<>();
    private float ir, tr, isd, ii, irn, tsd;

    /**
     * Steps of the tr dial (frame 400, other frames), Isd, Ii and IrN dials. The setting screen
     * offers the same steps.
     */
    public static final List<String> TR_STEPS_400 = Arrays.asList("0", "12", "60", "100", "150");
    /**
     * Same step count as TR_STEPS_400, so both lists share the 72-degree spacing used for the tr
     * pointer.
     */
    public static final List<String> TR_STEPS = Arrays.asList("0", "12", "60", "80", "100");
    public static final List<String> ISD_STEPS = Arrays.asList("0", "2", "3", "4", "5", "6", "7", "8", "10", "12");
    public static final List<String> II_STEPS = Arrays.asList("0", "4", "6", "7", "8", "10", "11", "12", "13", "14");
    /**
     * Three IrN steps, spaced 108 degrees apart on the pointer.
     */
    public static final List<String> IRN_STEPS = Arrays.asList("0", "0.5", "1");

    /**
     * Starts at 1, so the first refresh posts no "dismiss" and every later one does.
     */
    private int refreshCount = 1;

    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the view is not attached here; the fragment manager attaches the
        // returned root.
        View rootView = inflater.inflate(R.layout.project2_fragment_home, null);

        //初始化视图
        initView(rootView);

        return rootView;
    }

    //初始化视图
    private void initView(View view) {
        //上排文本
        tv_protect_parameter1 = view.findViewById(R.id.tv_protect_parameter1);
        tv_protect_parameter2 = view.findViewById(R.id.tv_protect_parameter2);
        tv_home_ir = view.findViewById(R.id.tv_home_ir);
        tv_home_tr = view.findViewById(R.id.tv_home_tr);
        tv_home_isd = view.findViewById(R.id.tv_home_isd);
        tv_home_ii = view.findViewById(R.id.tv_home_ii);
        tv_home_irn = view.findViewById(R.id.tv_home_irn);
        tv_home_ig = view.findViewById(R.id.tv_home_ig);
        tv_Ia_value = view.findViewById(R.id.tv_Ia_value);
        tv_Ib_value = view.findViewById(R.id.tv_Ib_value);
        tv_Ic_value = view.findViewById(R.id.tv_Ic_value);
        tv_In_value = view.findViewById(R.id.tv_In_value);
        btn_parameter_protect_set = view.findViewById(R.id.btn_parameter_protect_set);

        //下排报警灯
        iv_light_overload = view.findViewById(R.id.iv_light_overload);
        iv_light_alarm = view.findViewById(R.id.iv_light_alarm);

        //下排表盘
        iv_dial_ir = view.findViewById(R.id.iv_dial_ir);
        iv_dial_tr = view.findViewById(R.id.iv_dial_tr);
        iv_dial_isd = view.findViewById(R.id.iv_dial_isd);
        iv_dial_ii = view.findViewById(R.id.iv_dial_irn);
        iv_dial_irn = view.findViewById(R.id.iv_dial_irn);
        iv_dial_ig = view.findViewById(R.id.iv_dial_ig);

        //下排表针
        iv_pointer_ir = view.findViewById(R.id.iv_pointer_ir);
        iv_pointer_tr = view.findViewById(R.id.iv_pointer_tr);
        iv_pointer_isd = view.findViewById(R.id.iv_pointer_isd);
        iv_pointer_ii = view.findViewById(R.id.iv_pointer_ii);
        iv_pointer_irn = view.findViewById(R.id.iv_pointer_irn);
        iv_pointer_ig = view.findViewById(R.id.iv_pointer_ig);

        // Opens the settings screen. For knob-type models, refresh later swaps this listener for
        // one that only shows a toast.
        btn_parameter_protect_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入保护参数设置页面
                startActivity(new Intent(getActivity(), Project2ParameterSetActivity.class));
            }
        });

    }

    //初始化数据
    private void initData() {

        //标记已初始化，以后不再初始化数据
        Cache2.setVirgin(false);

        //额定电流对应的Ir表盘图片
        map_dial.put("32", "ir_125_100_32");
        map_dial.put("63", "ir_125_100_63");
        map_dial.put("100", "ir_125_100_100");
        map_dial.put("125", "ir_125_125_125");
        map_dial.put("160", "ir_125_160_160");
        map_dial.put("200", "ir_250_250_200");
        map_dial.put("250", "ir_250_250_250");
        map_dial.put("320", "ir_250_320_320");
        map_dial.put("300", "ir_400_400_300");
        map_dial.put("315", "ir_400_400_315");
        map_dial.put("400", "ir_400_630_400");
        map_dial.put("500", "ir_400_630_500");
        map_dial.put("630", "ir_400_800_630");
        map_dial.put("800", "ir_400_800_800");
        map_dial.put("1000", "ir_400_1250_1000");
        map_dial.put("1250", "ir_400_1250_1250");
        map_dial.put("1600", "ir_400_1600_1600");
        Cache2.setMap_dial(map_dial);

        //生成表针档位数据
        map_pointer.put("32", Arrays.asList("12.5", "14", "16", "18", "20", "22", "25", "28", "30", "32"));
        map_pointer.put("63", Arrays.asList("25", "28", "32", "36", "40", "45", "50", "56", "60", "63"));
        map_pointer.put("100", Arrays.asList("40", "45", "50", "56", "63", "70", "75", "80", "90", "100"));
        map_pointer.put("125", Arrays.asList("50", "56", "63", "70", "75", "80", "90", "100", "110", "125"));
        map_pointer.put("160", Arrays.asList("63", "70", "80", "90", "100", "110", "125", "140", "150", "160"));
        map_pointer.put("200", Arrays.asList("80", "90", "100", "110", "125", "140", "150", "160", "180", "200"));
        map_pointer.put("250", Arrays.asList("100", "110", "125", "140", "150", "160", "180", "200", "225", "250"));
        map_pointer.put("320", Arrays.asList("125", "140", "160", "180", "200", "225", "250", "280", "300", "320"));
        map_pointer.put("300", Arrays.asList("120", "125", "140", "160", "180", "200", "225", "250", "280", "300"));
        map_pointer.put("315", Arrays.asList("125", "140", "160", "180", "200", "225", "250", "280", "300", "315"));
        map_pointer.put("400", Arrays.asList("160", "180", "200", "225", "250", "280", "315", "350", "375", "400"));
        map_pointer.put("500", Arrays.asList("200", "225", "250", "280", "315", "350", "375", "400", "450", "500"));
        map_pointer.put("630", Arrays.asList("250", "280", "315", "350", "375", "400", "450", "500", "560", "630"));
        map_pointer.put("800", Arrays.asList("315", "350", "400", "450", "500", "560", "630", "700", "760", "800"));
        map_pointer.put("1000", Arrays.asList("400", "450", "500", "560", "630", "700", "760", "800", "900", "1000"));
        map_pointer.put("1250", Arrays.asList("500", "560", "630", "700", "800", "900", "1000", "1100", "1200", "1250"));
        map_pointer.put("1600", Arrays.asList("630", "700", "800", "900", "1000", "1100", "1250", "1400", "1500", "1600"));
        Cache2.setMap_pointer(map_pointer);
    }


    //注册EventBus（实时刷新UI读写线程）
    @Override
    public void onStart() {
        // The register and unregister calls are paired, so refresh never touches the views while
        // the fragment is stopped.
        super.onStart();
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    //注册EventBus（实时刷新UI读写线程）-- 注销
    @Override
    public void onStop() {
        super.onStop();
        //注销EventBus
        EventBus.getDefault().unregister(this);
    }

    //注册EventBus（实时刷新UI读写线程）-- 消息事件定义
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CH34xUARTDriver.MessageEvent event) {
        // ThreadMode.MAIN delivers this on the UI thread, so refresh may set views even if the
        // event was posted from another thread. Any other message text is ignored.
        if (event.message.equals("Refresh_Home")) {
            //刷新内容
            refresh();
        }
    }


    //刷新内容
    public void refresh() {
        // Currents that are missing stay 0, so they can never trip a lamp.
        float currentPhase = 0;
        float ratio = 0;
        float Ia = 0, Ib = 0, Ic = 0, In = 0;
        // An empty current leaves the previous label text as it is, instead of showing a blank
        // value.
        if (!Cache2.getRunning_current_ia().equals(""))
            tv_Ia_value.setText(Cache2.getRunning_current_ia() + " A");
        if (!Cache2.getRunning_current_ib().equals(""))
            tv_Ib_value.setText(Cache2.getRunning_current_ib() + " A");
        if (!Cache2.getRunning_current_ic().equals(""))
            tv_Ic_value.setText(Cache2.getRunning_current_ic() + " A");
        // Both lamps go off first and are relit only if this pass finds a reason, so a lamp clears
        // once the current falls back.
        iv_light_alarm.setImageResource(R.drawable.alarm_light_off);
        iv_light_overload.setImageResource(R.drawable.alarm_light_off);

        // Ir may be a decimal step such as 12.5, or empty before the settings are read (taken as 0).
        float Ir = 0;
        if (Cache2.getProtection_parameters_ir().length() != 0) {
            Ir = Float.parseFloat(Cache2.getProtection_parameters_ir());
        }
        //判断相电流是否大于过载长延参数Ir的105%，如大于就进行报警
        if (Cache2.getRunning_current_ia().length() != 0) {
            Ia = Float.parseFloat(Cache2.getRunning_current_ia());
        }
        if (Cache2.getRunning_current_ib().length() != 0) {
            Ib = Float.parseFloat(Cache2.getRunning_current_ib());
        }
        if (Cache2.getRunning_current_ic().length() != 0) {
            Ic = Float.parseFloat(Cache2.getRunning_current_ic());
        }
        if (Cache2.getRunning_current_in().length() != 0) {
            In = Float.parseFloat(Cache2.getRunning_current_in());
        }
        float IrN = 0;
        if (Cache2.getProtection_parameters_irn().length() != 0) {
            IrN = Float.parseFloat(Cache2.getProtection_parameters_irn());
        }
        float ip = 0;
        if (Cache2.getProtection_parameters_ip().length() != 0) {
            ip = Float.parseFloat(Cache2.getProtection_parameters_ip());
        }
        //currentPhase为三相里面的最大值，ratio为整定的过载参数
        currentPhase = Math.max(Ia, Ib);
        currentPhase = Math.max(currentPhase, Ic);
        // The overload threshold is ip × Ir, while the alarm threshold below is 1.05 × Ir. With Ir
        // 100 and ip 1.2, a highest phase current of 110 A lights the alarm lamp but not the
        // overload lamp.
        ratio = ip * Ir;
        if (currentPhase > ratio) {
            iv_light_overload.setImageResource(R.drawable.alarm_light_on);
        }
        if (currentPhase > 1.05 * Ir) {
            iv_light_alarm.setImageResource(R.drawable.alarm_light_on);
        }

        //按型号显示N相电流
        switch (Cache2.getKnob_quantity()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
            case 9:
            case 10:
            case 11:
                tv_In_value.setText(" - A");
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 12:
            case 13:
            case 14:
            case 15:
                if (!Cache2.getRunning_current_in().equals(""))
                    tv_In_value.setText(Cache2.getRunning_current_in() + " A");
                // The neutral current alone is weighed, and only while IrN is on. With ratio 110
                // and IrN 0.5, overload lights above 55 A. The alarm below uses 100 × 0.5 × 1.05 =
                // 52.5 A.
                if (IrN > 0 && In > ratio * IrN) {
                    iv_light_overload.setImageResource(R.drawable.alarm_light_on);
                }
                if (IrN > 0 && In > (Ir * IrN) * 1.05) {
                    iv_light_alarm.setImageResource(R.drawable.alarm_light_on);
                }
                break;
        }

        // Each label first shows the raw cached string, and a value that parses to zero is then
        // replaced by "off". tr, Isd and Ii are parsed as integers, while IrN and Ig are parsed as
        // floats because their steps are decimals. A value that fails to parse, such as an empty
        // string, is caught, and the raw label stays.
        tv_home_ir.setText("Ir: " + Cache2.getProtection_parameters_ir() + " A");
        tv_home_tr.setText("tr: " + Cache2.getProtection_parameters_tr() + " s");
        try {
            if (Integer.parseInt(Cache2.getProtection_parameters_tr()) == 0) {
                tv_home_tr.setText("tr: off");
            }
        } catch (Exception e) {
            e.toString();
        }
        tv_home_isd.setText("Isd: " + Cache2.getProtection_parameters_isd() + " xIr");
        try {
            if (Integer.parseInt(Cache2.getProtection_parameters_isd()) == 0) {
                tv_home_isd.setText("Isd: off");
            }
        } catch (Exception e) {
            e.toString();
        }
        tv_home_ii.setText("Ii: " + Cache2.getProtection_parameters_ii() + " xIr");
        try {
            if (Integer.parseInt(Cache2.getProtection_parameters_ii()) == 0) {
                tv_home_ii.setText("Ii: off");
            }
        } catch (Exception e) {
            e.toString();
        }
        tv_home_irn.setText("IrN: " + Cache2.getProtection_parameters_irn() + " xIr");
        try {
            if (Float.parseFloat(Cache2.getProtection_parameters_irn()) == 0) {
                tv_home_irn.setText("IrN: off");
            }
        } catch (Exception e) {
            e.toString();
        }
        tv_home_ig.setText("Ig: " + Cache2.getProtection_parameters_ig() + " xIn");
        try {
            if (Float.parseFloat(Cache2.getProtection_parameters_ig()) == 0) {
                tv_home_ig.setText("Ig: off");
            }
        } catch (Exception e) {
            e.toString();
        }

        // Placed before the map lookups below, so the first refresh reads filled tables.
        if (Cache2.isVirgin()) {
            initData();
        }
        // A rated current that has no entry leaves the Ir dial image unchanged.
        if (Cache2.getMap_dial().get(String.valueOf(Cache2.getRated_current())) != null) {
            int resourceId = ResourceMan.getImageId(Cache2.getMap_dial().get(String.valueOf(Cache2.getRated_current())));
            //初始化Ir表盘
            iv_dial_ir.setImageResource(resourceId);
        }
        //初始化tr表盘
        if (Cache2.getFrame() == 400) {
            iv_dial_tr.setImageResource(R.drawable.tr_400);
        } else {
            iv_dial_tr.setImageResource(R.drawable.tr_125_250);
        }

        // Steps of the Ir dial. A rated current outside the table (0 before the device data) has none.
        List<String> mList = Cache2.getMap_pointer().getOrDefault(String.valueOf(Cache2.getRated_current()), Collections.emptyList());
        //适配档位：偶数为旋钮型，奇数为通讯型
        switch (Cache2.getKnob_quantity()) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 14:
                // This listener is set again on every refresh. The odd-numbered branch sets no
                // listener, so the initView listener stays unless an even value replaced it
                // earlier.
                Cache2.setRemote(false);
                btn_parameter_protect_set.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //该型号暂不支持设置
                        Toast.makeText(getContext(), "该型号暂不支持设置!", Toast.LENGTH_SHORT).show();
                    }
                });
                //确定IrPosition
                //初始化Ir表针
                int IrPosition = mList.indexOf(Cache2.getProtection_parameters_ir());
                iv_pointer_ir.setRotation(216 + 36 * IrPosition);

                tv_protect_parameter2.setText("(旋钮型)");
                break;
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15:
                Cache2.setRemote(true);
                //判断mList是否存在当前Ir，如存在可直接定位
                if (mList.contains(Cache2.getProtection_parameters_ir())) {
                    iv_pointer_ir.setRotation(216 + 36 * mList.indexOf(Cache2.getProtection_parameters_ir()));
                } else {
                    //如不存在，手动确定Ir表针位置
                    for (int i = 0; i < mList.size() - 1; i++) {
                        if (Ir < Float.parseFloat(mList.get(0))) {
                            iv_pointer_ir.setRotation(216);
                        } else if (Float.parseFloat(mList.get(i)) < Ir & Ir < Float.parseFloat(mList.get(i + 1))) {
                            iv_pointer_ir.setRotation(216 + 36 * i);
                        }
                    }
                }
                tv_protect_parameter2.setText("(通讯型)");
                break;
        }
        //初始化Tr表针
        if (Cache2.getFrame() == 400) {
            // Steps are 72 degrees apart from 198. On frame 400, tr "60" is index 2, giving 342
            // degrees; a value not in the list gives -1 and 126 degrees.
            int TrPosition = TR_STEPS_400.indexOf(Cache2.getProtection_parameters_tr());
            iv_pointer_tr.setRotation(198 + 72 * TrPosition);
        } else {
            int TrPosition = TR_STEPS.indexOf(Cache2.getProtection_parameters_tr());
            iv_pointer_tr.setRotation(198 + 72 * TrPosition);
        }

        //初始化Isd表针
        // Matches the exact string, so "4.0" does not find "4". For example, "4" is index 3,
        // giving 288 degrees.
        int IsdPosition = ISD_STEPS.indexOf(Cache2.getProtection_parameters_isd());
        iv_pointer_isd.setRotation(180 + 36 * IsdPosition);

        //初始化Ii表针
        int IiPosition = II_STEPS.indexOf(Cache2.getProtection_parameters_ii());
        // Uses the same spacing as Isd. For example, "10" is index 5, giving 360 degrees.
        iv_pointer_ii.setRotation(180 + 36 * IiPosition);

        //初始化IrN表针
        int IrNPosition = IRN_STEPS.indexOf(Cache2.getProtection_parameters_irn());
        // "0" gives 216 degrees, "0.5" gives 324 and "1" gives 432. A string not in the list gives
        // 108.
        iv_pointer_irn.setRotation(216 + 108 * IrNPosition);

        //初始化Ig表针
        int IgPosition = Arrays.asList("0", "0.7", "0.75", "0.8", "0.85", "0.9", "0.95", "1").indexOf(Cache2.getProtection_parameters_ig());
        if (IgPosition > 0) {
            iv_pointer_ig.setRotation(216 + 36 * IgPosition + 36);
        } else {
            iv_pointer_ig.setRotation(216);
        }

        //下发数据完毕，通知取消进度条dialog
        if (refreshCount > 1) {
            // This fragment also receives this post while it is registered, but onMessageEvent
            // ignores it because the text is not "Refresh_Home".
            EventBus.getDefault().post(new CH34xUARTDriver.MessageEvent("dismiss"));
        }
        refreshCount++;
    }


}
