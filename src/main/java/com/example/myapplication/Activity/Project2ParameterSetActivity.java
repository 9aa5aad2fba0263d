/*
 * Lets the user pick new protection settings and writes them to the breaker as one Modbus write.
 * onCreate fills a spinner for each setting with the dial steps Project2HomeFragment exposes,
 * preselecting the value Cache2 last holds. send reads the five choices, adds the cached tsd and
 * ip, appends the CRC, writes the frame through the shared driver, posts "show" and finishes. The
 * spinner fields are only set in onCreate, and send reads them, so a send can only follow
 * onCreate.
 */
package com.example.myapplication.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import cn.zenmerel.ch34xuartdriver.CH34xUARTDriver;

import com.clj.fastble.utils.HexUtil;
import com.example.myapplication.Cache2;
import com.example.myapplication.Fragment.Project2HomeFragment;
import com.example.myapplication.R;
import com.example.myapplication.Utils.ModbusUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 保护参数设置：Ir, tr, Isd, Ii and IrN are chosen from the steps of their dials on the home page,
 * and 下发 writes the whole block of eight registers at 0x0078 back to the breaker.
 */
public class Project2ParameterSetActivity extends AppCompatActivity {
    private Spinner sp_ir, sp_tr, sp_isd, sp_ii, sp_irn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project2_activity_parameter_set);
        ImageView iv_back_parameter_set = findViewById(R.id.iv_back_parameter_set);
        iv_back_parameter_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The same steps as the dials of Project2HomeFragment.refresh.
        sp_ir = initSpinner(R.id.sp_ir, Cache2.getMap_pointer().get(String.valueOf(Cache2.getRated_current())),
                Cache2.getProtection_parameters_ir());
        // Frame 400 has its own tr step list, and any other frame value gets TR_STEPS, as on the
        // home page dials.
        if (Cache2.getFrame() == 400) {
            sp_tr = initSpinner(R.id.sp_tr, Project2HomeFragment.TR_STEPS_400, Cache2.getProtection_parameters_tr());
        } else {
            sp_tr = initSpinner(R.id.sp_tr, Project2HomeFragment.TR_STEPS, Cache2.getProtection_parameters_tr());
        }
        sp_isd = initSpinner(R.id.sp_isd, Project2HomeFragment.ISD_STEPS, Cache2.getProtection_parameters_isd());
        sp_ii = initSpinner(R.id.sp_ii, Project2HomeFragment.II_STEPS, Cache2.getProtection_parameters_ii());
        sp_irn = initSpinner(R.id.sp_irn, Project2HomeFragment.IRN_STEPS, Cache2.getProtection_parameters_irn());

        Button btn_parameter_send = findViewById(R.id.btn_parameter_send);
        btn_parameter_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * An Android Spinner with an adapter starts on position 0.
     */
    private Spinner initSpinner(int id, List<String> steps, String value) {
        Spinner spinner = findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, steps);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // When the cached text is not one of the steps, the spinner keeps that first step, and
        // send would write the first step for this setting.
        if (steps.contains(value)) {
            spinner.setSelection(steps.indexOf(value));
        }
        return spinner;
    }

    /**
     * Function 16 to address 0x0a: eight registers from 0x0078 in hundredths, Ir as two registers
     * with the low word first, tsd and ip as cached.
     */
    private void send() {
        // Ir is kept as a long and split across two registers, so it can pass the 0xffff limit of
        // one register. For example, "90" gives 9000, written as 2328 then 0000.
        long ir = hundredths((String) sp_ir.getSelectedItem());
        // 0x10 is the byte count: Ir's two registers plus six single ones make eight registers of
        // two bytes. The order of the terms must match the register order from 0x0078.
        String frame = "0a100078000810"
                + String.format("%04x%04x", ir & 0xffff, ir >> 16)
                + register((String) sp_tr.getSelectedItem())
                + register((String) sp_isd.getSelectedItem())
                + register(Cache2.getProtection_parameters_tsd())
                + register((String) sp_ii.getSelectedItem())
                + register(Cache2.getProtection_parameters_ip())
                + register((String) sp_irn.getSelectedItem());
        // The CRC is taken over the bytes of the frame text and appended as hex before the whole
        // is converted. getCRC already gives its low byte first.
        byte[] write = HexUtil.hexStringToBytes(frame + ModbusUtils.getCRC(HexUtil.hexStringToBytes(frame)));
        MyApp.driver.WriteData(write, write.length);
        //下发后显示进度条，读回新参数后由主页取消
        EventBus.getDefault().post(new CH34xUARTDriver.MessageEvent("show"));
        // The screen closes right after the write. Showing the new values is left to the home
        // page's next read of the block.
        finish();
    }

    /**
     * Math.round instead of a cast keeps floating-point error from losing a unit: 0.29 × 100 is
     * 28.999999999999996 as a double, which rounds to 29 but would truncate to 28. Text that is
     * not a number throws NumberFormatException.
     */
    private static long hundredths(String value) {
        return Math.round(Double.parseDouble(value) * 100);
    }

    /**
     * Four hex digits fill exactly one register, which holds values up to 655.35, that is 65535
     * hundredths.
     */
    private static String register(String value) {
        return String.format("%04x", hundredths(value));
    }
}
