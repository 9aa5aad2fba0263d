/*
 * Feeds a ListView one row per EventBean, showing its alarm time and alarm type. The list passed
 * to the constructor is kept by reference, and the count and rows read it on each call. The first
 * getView for a row inflates item_list_event and stores its TextViews in a ViewHolder tag, and
 * later calls only reset the two texts.
 */
package com.example.myapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myapplication.Beans.EventBean;
import com.example.myapplication.R;

import java.util.List;

/**
 * Lists EventBean entries as alarm time and type. Rows are recycled through ViewHolder.
 */
public class EventListAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the caller's list, not a copy, so changes to it show up on the next refresh of the
     * ListView.
     */
    private List<EventBean> eventBeans;

    public EventListAdapter(Context context, List<EventBean> eventBeans) {
        this.context = context;
        this.eventBeans = eventBeans;
    }

    @Override
    public int getCount() {
        return eventBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return eventBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow places in the list, not events.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder viewHolder;
        // Only a new row pays for inflating and findViewById. Recycled rows reuse the holder.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_list_event,null);
            viewHolder=new ViewHolder();
            viewHolder.tv_alarm_time=convertView.findViewById(R.id.tv_alarm_time);
            viewHolder.tv_alarm_type=convertView.findViewById(R.id.tv_alarm_type);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // Both fields are written every time, so a reused row never shows the previous event's
        // time or type.
        viewHolder.tv_alarm_time.setText(eventBeans.get(position).getAlarm_time());
        viewHolder.tv_alarm_type.setText(eventBeans.get(position).getAlarm_type());
        return convertView;
    }

    /**
     * Static, so a holder does not keep the adapter alive.
     */
    static class ViewHolder{
        TextView tv_alarm_time,tv_alarm_type;
    }
}
