/*
 * Shows the last trip reason and the fault currents of phases A, B, C, N and ground, all taken
 * from static getters on Cache2. The screen is updated only by refresh, which runs when a
 * CH34xUARTDriver.MessageEvent with the text Refresh_Fault arrives on the main thread while the
 * fragment is between onStart and onStop. There is no refresh at creation or resume, so the text
 * views keep their layout content until the first such event.
 */
package com.example.myapplication.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.zenmerel.ch34xuartdriver.CH34xUARTDriver;

import com.example.myapplication.Cache2;
import com.example.myapplication.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Project2FaultFragment extends Fragment {
    private TextView tv_fault_value, tv_current_phase_a, tv_current_phase_b, tv_current_phase_c, tv_current_phase_n, tv_current_ground;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project2_fragment_fault, null);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and dropped in onStop, so a Refresh_Fault posted while the fragment is
        // stopped is not delivered and the screen stays as it was.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CH34xUARTDriver.MessageEvent event) {
        if (event.message.equals("Refresh_Fault")) {
            refresh();
        }
    }


    private void initView(View view) {
        tv_fault_value = view.findViewById(R.id.tv_fault_value);
        tv_current_phase_a = view.findViewById(R.id.tv_current_phase_a);
        tv_current_phase_b = view.findViewById(R.id.tv_current_phase_b);
        tv_current_phase_c = view.findViewById(R.id.tv_current_phase_c);
        tv_current_phase_n = view.findViewById(R.id.tv_current_phase_n);
        tv_current_ground = view.findViewById(R.id.tv_current_ground);
    }

    private void refresh() {
        // Maps the numeric reason to a label. Any code not listed, for example 1 or 6, shows 未知状态,
        // while 11 shows B相短路短延时.
        switch (Cache2.getFault_reason()) {
            case 0:
                tv_fault_value.setText("正常运行");
                break;
            case 3:
                tv_fault_value.setText("A相过载");
                break;
            case 4:
                tv_fault_value.setText("A相短路短延时");
                break;
            case 5:
                tv_fault_value.setText("A相瞬时");
                break;
            case 10:
                tv_fault_value.setText("B相过载");
                break;
            case 11:
                tv_fault_value.setText("B相短路短延时");
                break;
            case 12:
                tv_fault_value.setText("B相瞬时");
                break;
            case 17:
                tv_fault_value.setText("C相过载");
                break;
            case 18:
                tv_fault_value.setText("C相短路短延时");
                break;
            case 19:
                tv_fault_value.setText("C相瞬时");
                break;
            case 22:
                tv_fault_value.setText("中性线过载");
                break;
            case 23:
                tv_fault_value.setText("中性线短路短延时");
                break;
            case 24:
                tv_fault_value.setText("中性线瞬时");
                break;
            case 25:
                tv_fault_value.setText("接地");
                break;
            case 32:
                tv_fault_value.setText("电流不平衡");
                break;
            case 35:
                tv_fault_value.setText("远程");
                break;
            case 39:
                tv_fault_value.setText("手柄");
                break;
            case 47:
                tv_fault_value.setText("外控分闸");
                break;
            default:
                tv_fault_value.setText("未知状态");
                break;
        }
        // Each current arrives as text. An empty string skips the update and leaves the previous
        // value on screen; otherwise it is parsed to float and rounded to two decimals, so "3.1"
        // shows as 3.10 and "12.346" as 12.35.
        if (!Cache2.getFault_current_ia().equals("")){
            // String.format without a Locale uses the device default, so some locales show a comma
            // as the decimal separator, for example 3,10.
            tv_current_phase_a.setText(String.format("%.2f",Float.parseFloat(Cache2.getFault_current_ia())));
        }
        if (!Cache2.getFault_current_ib().equals("")){
            tv_current_phase_b.setText(String.format("%.2f",Float.parseFloat(Cache2.getFault_current_ib())));
        }
        if (!Cache2.getFault_current_ic().equals("")){
            tv_current_phase_c.setText(String.format("%.2f",Float.parseFloat(Cache2.getFault_current_ic())));
        }
        if (!Cache2.getFault_current_in().equals("")){
            tv_current_phase_n.setText(String.format("%.2f",Float.parseFloat(Cache2.getFault_current_in())));
        }
        if (!Cache2.getFault_current_ground().equals("")){
            tv_current_ground.setText(String.format("%.2f",Float.parseFloat(Cache2.getFault_current_ground())));
        }
    }
}
