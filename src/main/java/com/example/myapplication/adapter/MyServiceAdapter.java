/*
 * Binds a caller-supplied list of MyServiceBean objects to list rows that show an icon and the
 * bean's service name. The constructor keeps the list reference itself, so count and items follow
 * later changes to that list once the view is refreshed. getView inflates a row only when none is
 * recycled, and keeps the icon and name views in a ViewHolder tag for reuse.
 */
package com.example.myapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.myapplication.Beans.MyServiceBean;
import com.example.myapplication.R;

import java.util.List;

public class MyServiceAdapter extends BaseAdapter {
    private Context context;
    private List<MyServiceBean> myServiceBeans;

    public MyServiceAdapter(Context context, List<MyServiceBean> myServiceBeans) {
        this.context = context;
        this.myServiceBeans = myServiceBeans;
    }

    @Override
    public int getCount() {
        return myServiceBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return myServiceBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder viewHolder;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_list_myservice,null);
            viewHolder=new ViewHolder();
            viewHolder.iv_myService_icon=convertView.findViewById(R.id.iv_myService_icon);
            viewHolder.tv_myService_name=convertView.findViewById(R.id.tv_myService_name);
            convertView.setTag(viewHolder);
        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        viewHolder.tv_myService_name.setText(myServiceBeans.get(position).getMyService_name());
        // Every row gets the same launcher icon whatever the bean holds, so only the name varies
        // between rows.
        viewHolder.iv_myService_icon.setImageResource(R.mipmap.ic_launcher);//使用本地图标

        return convertView;
    }

    static class ViewHolder{
        ImageView iv_myService_icon;
        TextView tv_myService_name;
    }
}
