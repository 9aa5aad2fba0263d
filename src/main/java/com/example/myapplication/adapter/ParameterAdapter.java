/*
 * Displays measurement parameters in a grid. Each ParameterBean supplies a name and a value held
 * as a hexadecimal string, which getView converts to decimal and labels with a unit chosen purely
 * by the row's position. The constructor logs every value once, and getView logs each value it
 * parses. Rows are recycled through a ViewHolder tag that holds the name, value and unit views.
 */
package com.example.myapplication.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.myapplication.Beans.ParameterBean;
import com.example.myapplication.R;

import java.math.BigInteger;
import java.util.List;

public class ParameterAdapter extends BaseAdapter {
    private Context mContext;
    private List<ParameterBean> parameterBeans;

    public ParameterAdapter(Context context, List<ParameterBean> parameterBeans) {
        this.mContext = context;
        this.parameterBeans = parameterBeans;
        for(ParameterBean parameterBean:parameterBeans){
            Log.e("parameterBean",parameterBean.getParameter_value());
        }
    }

    @Override
    public int getCount() {
        return parameterBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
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
            convertView = inflater.inflate(R.layout.item_grid_parameter, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_parameter_name = convertView.findViewById(R.id.tv_parameter_name);
            viewHolder.tv_parameter_value = convertView.findViewById(R.id.tv_paramerter_value);
            viewHolder.tv_parameter_unit = convertView.findViewById(R.id.tv_paramerter_unit);
            convertView.setTag(viewHolder);//给converView设置tag viewHolder
        } else {
            viewHolder = (ViewHolder) convertView.getTag();//取出tag,这个holder有cell的所有控件
        }
        viewHolder.tv_parameter_name.setText(parameterBeans.get(position).getParameter_name());

        // Only the exact string "0000" is shown as a dash with no unit; other spellings of zero,
        // such as "0" or "00", go through the hex parse below and display as 0.
        if(parameterBeans.get(position).getParameter_value().equals("0000")){
            viewHolder.tv_parameter_value.setText("-");
            viewHolder.tv_parameter_unit.setText("");
        }else {
            Log.e("bigInteger","value:"+parameterBeans.get(position).getParameter_value());
            // Parses the value as base 16 at any length, for example "00FA" gives 250 and "1388"
            // gives 5000; a string with non-hex characters throws NumberFormatException here.
            BigInteger bigInteger=new BigInteger(parameterBeans.get(position).getParameter_value(),16);
            String value=bigInteger.toString();
            viewHolder.tv_parameter_value.setText(value);
            // Units follow fixed position ranges: 0-2 A, 3-5 V, 6-8 ℃, 9-10 A, 11 kW, 12 kvar, 13
            // none, 14 Hz, 15 kWh, 16 kvarh, 17 none, and 18 onward ℃. The bean list must
            // therefore keep this order.
            if(position<3){
                viewHolder.tv_parameter_unit.setText("A");
            }else if(position<6){
                viewHolder.tv_parameter_unit.setText("V");
            }else if(position<9){
                viewHolder.tv_parameter_unit.setText("℃");
            }else if(position<11){
                viewHolder.tv_parameter_unit.setText("A");
            }else if(position<12){
                viewHolder.tv_parameter_unit.setText("kW");
            }else if(position<13){
                viewHolder.tv_parameter_unit.setText("kvar");
            }else if(position<14) {
                viewHolder.tv_parameter_unit.setText("");
                // Position 13 is divided by 100 and shown with two decimals, for example hex
                // "005F" parses to 95 and displays as 0.95. Integer.parseInt throws if the decimal
                // value exceeds int range.
                double fvalue= Integer.parseInt(value)/(double)100;
                viewHolder.tv_parameter_value.setText(String.format("%.2f", fvalue));
            }else if(position<15){
                viewHolder.tv_parameter_unit.setText("Hz");
            }else if(position<16){
                viewHolder.tv_parameter_unit.setText("kWh");
            }else if(position<17){
                viewHolder.tv_parameter_unit.setText("kvarh");
            }else if(position<18){
                viewHolder.tv_parameter_unit.setText("");
            }else viewHolder.tv_parameter_unit.setText("℃");
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tv_parameter_name,tv_parameter_value, tv_parameter_unit;
    }
}
