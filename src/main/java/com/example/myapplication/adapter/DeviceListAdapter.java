/*
 * Feeds a ListView one row per DeviceBean in the list given to the constructor, showing its
 * information text and parameter text. The adapter keeps that list reference rather than a copy,
 * so the count and rows follow what the caller puts in it.
 */
package com.example.myapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myapplication.Beans.DeviceBean;
import com.example.myapplication.R;

import java.util.List;

/**
 * Lists DeviceBean entries as label and value. Rows are recycled through ViewHolder.
 */
public class DeviceListAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the caller's list itself. getCount and getView read it on every call.
     */
    private List<DeviceBean> deviceBeans;

    public DeviceListAdapter(Context context, List<DeviceBean> deviceBeans) {
        this.context = context;
        this.deviceBeans = deviceBeans;
    }

    @Override
    public int getCount() {
        return deviceBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not stay with its item if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its two
        // TextViews are looked up once.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_list_device,null);
            viewHolder=new ViewHolder();
            viewHolder.tv_device_information=convertView.findViewById(R.id.tv_device_information);
            viewHolder.tv_device_information_parameter=convertView.findViewById(R.id.tv_device_information_parameter);
            convertView.setTag(viewHolder);
        }else {
            // Recycled rows come from this method, so their tag is the ViewHolder stored when the
            // row was first made.
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Both texts are set on every call, so a recycled row does not keep the values of the item
        // it showed before.
        viewHolder.tv_device_information.setText(deviceBeans.get(position).getDevice_information());
        viewHolder.tv_device_information_parameter.setText(deviceBeans.get(position).getDevice_information_parameter());
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder{
        TextView tv_device_information,tv_device_information_parameter;
    }
}
