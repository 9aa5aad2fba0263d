package com.example.myapplication.view;

import android.view.View;

/**
 * 用于扩展java代码以改变属性
 */
public interface IPickerViewOperation {
     /**
      * 中间选中项下标
      */
     int getSelectedItemOffset();
     /**
      * 默认可見Item个数
      */
     int getVisibleItemNumber();
     /**
      * 划线颜色
      */
     int getLineColor();
     /**
      * Item 的颜色设置
      * @param itemView  Item view
      * @param isSelected
      */
     void updateView(View itemView, boolean isSelected);
}
