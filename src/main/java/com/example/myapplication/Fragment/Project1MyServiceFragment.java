/*
 * Fills the service tab with ten sample rows named "0" to "9", wrapped in MyServiceBeans without
 * an icon, and shows them through a MyServiceAdapter.
 */
package com.example.myapplication.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.myapplication.Beans.MyServiceBean;
import com.example.myapplication.R;
import com.example.myapplication.adapter.MyServiceAdapter;

import java.util.ArrayList;
import java.util.List;

public class Project1MyServiceFragment extends Fragment {
    private List<MyServiceBean> myServiceBeans = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project1_fragment_service, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ListView list_service = view.findViewById(R.id.list_service);
        // Emptied first so that rebuilding the view of a retained fragment still yields exactly
        // ten rows.
        if(null != myServiceBeans){
            myServiceBeans.clear();
        }
        for (int i=0;i<10;i++){
            MyServiceBean myServiceBean = new MyServiceBean();
            myServiceBean.setMyService_name(String.valueOf(i));
            myServiceBeans.add(myServiceBean);
        }
        // Any exception from building or attaching the adapter is logged under the tag Exception
        // and swallowed, so the screen stays open while the list shows no rows.
        try {
            MyServiceAdapter myServiceAdapter = new MyServiceAdapter(getContext(),myServiceBeans);
            list_service.setAdapter(myServiceAdapter);
        }catch (Exception e){
            Log.e("Exception",e.getLocalizedMessage());
        }

    }
}
