/*
 * Shows the connected unit's details as six text values in a ListView: a fixed model name, then
 * serial number, attachment type, rated current, contact address and baud rate, all read from
 * static getters on Cache2. refresh rebuilds the shared list in place and notifies the
 * DeviceAdapter. It runs when the view is built, on each onResume, and when a
 * CH34xUARTDriver.MessageEvent with the text Refresh_Device arrives on the main thread. Events are
 * only received between onStart and onStop, matching the register and unregister calls.
 */
package com.example.myapplication.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.zenmerel.ch34xuartdriver.CH34xUARTDriver;

import com.example.myapplication.Cache2;
import com.example.myapplication.R;
import com.example.myapplication.adapter.DeviceAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Project2DeviceFragment extends Fragment {

    private DeviceAdapter deviceAdapter;
    private ListView list_device_tgm;
    /**
     * The adapter keeps this same list instance, so refresh must clear and refill it rather than
     * assign a new list, or the adapter would keep showing stale values.
     */
    private List<String> list_device_item_value = new ArrayList<>();
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project2_fragment_device, null);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("test", "onresume");
        // Picks up changes to Cache2 made while the fragment was stopped and not registered for
        // events.
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CH34xUARTDriver.MessageEvent event) {
        // Any other message text is ignored.
        if (event.message.equals("Refresh_Device")) {
            refresh();
        }
    }

    private void initView(View view) {
        list_device_tgm = view.findViewById(R.id.list_device_tgm);
        deviceAdapter = new DeviceAdapter(getContext(), list_device_item_value);
        list_device_tgm.setAdapter(deviceAdapter);
        refresh();
    }

    private void refresh() {
        list_device_item_value.clear();
        // Entries are appended in a fixed order, so each value keeps the same index on every
        // refresh; for example, the baud rate is always at index 5.
        list_device_item_value.add("TGM1NE");
        list_device_item_value.add(String.valueOf(Cache2.getSerial_number()));
        // Codes 0 to 8 map to an attachment label; any other code shows 未知附件, so the list
        // always has six entries.
        switch (Cache2.getAttachment_module_identification()) {
            case 0:
                list_device_item_value.add("无外接附件");
                break;
            case 1:
                list_device_item_value.add("通讯");
                break;
            case 2:
                list_device_item_value.add("分励");
                break;
            case 3:
                list_device_item_value.add("报警");
                break;
            case 4:
                list_device_item_value.add("通讯分励");
                break;
            case 5:
                list_device_item_value.add("通讯报警");
                break;
            case 6:
                list_device_item_value.add("分励报警");
                break;
            case 7:
                list_device_item_value.add("通讯分励报警");
                break;
            case 8:
                list_device_item_value.add("四遥");
                break;
            default:
                list_device_item_value.add("未知附件");
                break;
        }
        list_device_item_value.add(String.valueOf(Cache2.getRated_current()));
        list_device_item_value.add(String.valueOf(Cache2.getContact_address()));
        list_device_item_value.add(String.valueOf(Cache2.getBaud_rate()));
        deviceAdapter.notifyDataSetChanged();
    }
}
