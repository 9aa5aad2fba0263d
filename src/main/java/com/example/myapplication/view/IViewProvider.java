/*
 * Contract for supplying a layout resource, binding an item of type T to it, and restyling the
 * view when it is selected.
 */
package com.example.myapplication.view;

import android.view.View;

/**
 * 布局接口
 */
public interface IViewProvider<T> {

        /**
         * 布局
         */
        public abstract int resLayout();

        public abstract void onBindView(View view, T item);

        public abstract void updateView(View view, boolean isSelect);
}
