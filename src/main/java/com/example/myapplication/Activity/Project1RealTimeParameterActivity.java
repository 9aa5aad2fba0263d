/*
 * Shows the cached parameter list in a grid and closes when the user taps the close icon or when
 * an EventBus message arrives. The grid is filled once in onCreate with the list instance that
 * Cache holds at that moment. The EventBus subscription lasts only from onStart to onStop, so a
 * finish message posted while the screen is stopped is not received here.
 */
package com.example.myapplication.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import cn.zenmerel.ch34xuartdriver.CH34xUARTDriver;

import com.example.myapplication.Cache;
import com.example.myapplication.R;
import com.example.myapplication.adapter.ParameterAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Project1RealTimeParameterActivity extends Activity {

    private ImageView iv_activity_real_time_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project1_activity_real_time_parameter);
        initView();
    }

    private void initView() {
        iv_activity_real_time_close = findViewById(R.id.iv_activity_real_time_close);
        iv_activity_real_time_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GridView grid_parameter = findViewById(R.id.grid_parameter);

        //设置适配器
        try {
            // Any exception while building or attaching the adapter is caught and logged. The grid
            // is then left without an adapter, while the close icon keeps working.
            ParameterAdapter adapter = new ParameterAdapter(this, Cache.getParameterBeans());
            grid_parameter.setAdapter(adapter);
        } catch (Exception e) {
            Log.e("error", e.getLocalizedMessage());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    //接收EventBus的信息
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(CH34xUARTDriver.MessageEvent messageEvent) {
        // Only "HOME_ACTIVITY_FINISH" closes this screen, and other messages are ignored. The
        // search screen posts that message when its BLE connection drops.
        if (messageEvent.message.equals("HOME_ACTIVITY_FINISH")) {
            finish();
        }
    }
}
