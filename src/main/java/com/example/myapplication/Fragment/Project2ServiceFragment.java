/*
 * Service page with support rows. Only the contact row gets a click handler: it shows a
 * confirmation dialog, and its positive button passes a fixed number to callPhone, which opens the
 * phone dialer. The other rows that are looked up have no handlers.
 */
package com.example.myapplication.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.myapplication.R;

public class Project2ServiceFragment extends Fragment {
    private LinearLayout ll_app_instructions, ll_product_description, ll_contact_us, ll_frequently_asked_questions;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view gets no parent here; the fragment manager attaches the returned root.
        View rootView = inflater.inflate(R.layout.project2_fragment_service, null);

        initView(rootView);

        return rootView;
    }

    //onResume
    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        ll_product_description = view.findViewById(R.id.ll_product_description);
        ll_contact_us = view.findViewById(R.id.ll_contact_us);
        ll_frequently_asked_questions = view.findViewById(R.id.ll_frequently_asked_questions);

        ll_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拨打电话前先弹出确认提示框
                new MaterialDialog.Builder(getContext())
                        .positiveText("确认").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callPhone("4005550100");
                    }
                })
                        .content("确定拨打电话：400-555-0100吗？")
                        .show();
            }
        });
    }

    private void callPhone(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The "tel:" scheme is what lets the dialer read the digits as a phone number.
        intent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }


}
