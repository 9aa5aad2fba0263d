/*
 * Fills the event tab with placeholder rows: initView builds 100 EventBeans whose time and type
 * are both the row index as text, from "0" to "99", and hands the list to an EventListAdapter.
 */
package com.example.myapplication.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.myapplication.Beans.EventBean;
import com.example.myapplication.R;
import com.example.myapplication.adapter.EventListAdapter;

import java.util.ArrayList;
import java.util.List;

public class Project1EventFragment extends Fragment {
    private List<EventBean> eventBeans = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project1_fragment_event,null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        ListView list_event = view.findViewById(R.id.list_event);
        // Cleared before refilling because the list is a field that survives view re-creation;
        // without this a second onCreateView would show 200 rows.
        if(null != eventBeans){
            eventBeans.clear();
        }
        for(int i=0;i<100;i++){
            EventBean eventBean = new EventBean();
            eventBean.setAlarm_time(String.valueOf(i));
            eventBean.setAlarm_type(String.valueOf(i));
            eventBeans.add(eventBean);
        }
        EventListAdapter eventListAdapter = new EventListAdapter(getContext(),eventBeans);
        list_event.setAdapter(eventListAdapter);

    }
}
