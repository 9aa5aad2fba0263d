/*
 * Start screen that lets the user pick one of two projects by tapping an image. On API 21 and
 * above it first adjusts window insets and the status bar colour. It then wires two click
 * listeners, each of which stores a project number through Cache.setSelected and opens that
 * project's next screen: 1 leads to Project1SearchActivity and 2 leads to HomeActivity.
 */
package com.example.myapplication.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.example.myapplication.Cache;
import com.example.myapplication.R;

import java.io.IOException;

public class ProjectSelectActivity extends AppCompatActivity {

    private ImageView iv_tem5,iv_tew5;
    private Button btn_log;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_project_new);
        // The decor-view insets listener and setStatusBarColor need API 21, so older devices skip
        // this whole block and keep the theme's defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                    return defaultInsets.replaceSystemWindowInsets(
                            defaultInsets.getSystemWindowInsetLeft(),
                            defaultInsets.getSystemWindowInsetTop(),
                            defaultInsets.getSystemWindowInsetRight(),
                            defaultInsets.getSystemWindowInsetBottom());
                }
            });
            // Asks the framework to dispatch insets again, so the listener just installed runs for
            // the current window.
            ViewCompat.requestApplyInsets(decorView);
            //状态栏设为浅灰色，并使用深色状态栏图标
            window.setStatusBarColor(getResources().getColor(R.color.light_gray));
            getWindow().getDecorView().setSystemUiVisibility(View
                    .SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // initView declares IOException, so the call has to be caught here; a failure is only
        // printed and onCreate carries on.
        try {
            initView();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initView()throws IOException {
        iv_tew5 = findViewById(R.id.iv_tew5);
        iv_tem5 = findViewById(R.id.iv_tem5);
        iv_tew5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored before the activity is started, so it is already set
                // when the next screen is created.
                Cache.setSelected(1);
                startActivity(new Intent(ProjectSelectActivity.this,Project1SearchActivity.class));
            }
        });
        iv_tem5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cache.setSelected(2);
                startActivity(new Intent(ProjectSelectActivity.this,HomeActivity.class));
            }
        });
    }
}
