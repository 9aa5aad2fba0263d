/*
 * Feeds a list view with one row per BleDevice from a caller-supplied list, showing each device's
 * MAC and name. getCount and getItem read that list directly, so changes the caller makes to it
 * appear once the list view is refreshed. getView inflates a row only when no recycled row is
 * passed in, and caches its two TextViews in a ViewHolder tag so reused rows skip the lookups.
 */
package com.example.myapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.example.myapplication.R;

import java.util.List;

public class BLEListAdapter extends BaseAdapter {
    private Context mContext;
    private List<BleDevice> bleDevices;

    public BLEListAdapter(Context context, List<BleDevice> bleDevices) {
        this.mContext = context;
        this.bleDevices = bleDevices;
    }

    @Override
    public int getCount() {
        return bleDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return bleDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_ble, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_mac = convertView.findViewById(R.id.tv_BLE_mac);
            viewHolder.tv_name = convertView.findViewById(R.id.tv_BLE_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_mac.setText(bleDevices.get(position).getMac());
        // A null name is replaced by fixed placeholder text; both branches set the text because a
        // recycled row would otherwise keep the previous device's name.
        if(bleDevices.get(position).getName() != null) {
            viewHolder.tv_name.setText(bleDevices.get(position).getName());
        }else
            viewHolder.tv_name.setText("未知设备");
        return convertView;
    }

    static class ViewHolder{
        TextView tv_mac,tv_name;
    }
}
