/*
 * Shows a fixed two-column table: six labels from device_item_name on the left, and on the right
 * the value at the same index of a caller-supplied list of strings. The row count comes from the
 * label array, not the value list, so the value list is read by position and needs at least six
 * entries whenever it has more than one. getView recycles rows through a ViewHolder tag.
 */
package com.example.myapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myapplication.R;

import java.util.Arrays;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    private String device_item_name[] = {"产品规格","序列号","通信类型（附件）","额定电流（A）","通讯地址","波特率"};
    private List<String> list_device_item_name;//列表展示
    private List<String> list_device_item_value;
    Context context;

    public DeviceAdapter(Context context, List<String> list_device_name) {
        this.context = context;
        this.list_device_item_name = Arrays.asList(device_item_name);
        this.list_device_item_value=list_device_name;
    }

    @Override
    public int getCount() {
        return list_device_item_name.size();
    }

    @Override
    public Object getItem(int position) {
        return list_device_item_value.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder viewHolder;
        if(convertView==null) {
            convertView = inflater.inflate(R.layout.item_list_device_project2,null);
            viewHolder = new ViewHolder();
            viewHolder.tv_device_item=convertView.findViewById(R.id.tv_device_item);
            viewHolder.tv_device_value=convertView.findViewById(R.id.tv_device_value);
            convertView.setTag(viewHolder);
        } else
            viewHolder=(ViewHolder)convertView.getTag();

        viewHolder.tv_device_item.setText(list_device_item_name.get(position));
        // The value cell is cleared first so a recycled row never shows a stale value; it is
        // filled only when the value list holds more than one entry, so an empty or single-entry
        // list leaves every value blank.
        viewHolder.tv_device_value.setText("");
        if(list_device_item_value.size()>1){
            viewHolder.tv_device_value.setText(list_device_item_value.get(position));
        }


        return convertView;
    }

    static class ViewHolder{
        TextView tv_device_item,tv_device_value;
    }
}
