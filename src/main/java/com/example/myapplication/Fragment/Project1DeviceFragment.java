/*
 * Fills the device tab with one row per fixed label. Each entry of device_information becomes a
 * DeviceBean, and the resulting list goes to a DeviceListAdapter set on the ListView. All text
 * comes from the label array; nothing is read from a device.
 */
package com.example.myapplication.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.myapplication.Beans.DeviceBean;
import com.example.myapplication.R;
import com.example.myapplication.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Project1DeviceFragment extends Fragment {
    private ListView list_device;
    private List<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();
    /**
     * Eleven labels; their order here is the order of the beans handed to the adapter.
     */
    private String[] device_information = {"生产商：","设备名称：","产品型号：","制造日期：","产品编号：","运行模式：","额定电流：","额定工作电压：","地址码：","波特率：","软件版本号："};
    private List<String> list_device_information = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project1_fragment_device, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        list_device = view.findViewById(R.id.list_device);
        // The fragment instance, and with it this list, can outlive its view, so onCreateView may
        // run again; clearing first stops rows piling up on each rebuild.
        if(null != deviceBeans){
            deviceBeans.clear();
        }
        list_device_information = Arrays.asList(device_information);
        for(int i = 0;i<device_information.length;i++){
            DeviceBean deviceBean = new DeviceBean();
            deviceBean.setDevice_information(list_device_information.get(i));
            deviceBean.setDevice_information_parameter(list_device_information.get(i));
            deviceBeans.add(deviceBean);
        }
        DeviceListAdapter deviceListAdapter = new DeviceListAdapter(getContext(),deviceBeans);
        list_device.setAdapter(deviceListAdapter);
    }
}
