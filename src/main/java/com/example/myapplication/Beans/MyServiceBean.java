/*
 * Plain holder for one service row, pairing a display name with an ImageView for its icon.
 */
package com.example.myapplication.Beans;

import android.widget.ImageView;

public class MyServiceBean {
    /**
     * Holds a view reference, not image data; Project1MyServiceFragment sets only the name, so
     * this stays null there.
     */
    private ImageView myService_icon;
    private String myService_name;

    public MyServiceBean() {
    }

    public ImageView getMyService_icon() {
        return myService_icon;
    }

    public String getMyService_name() {
        return myService_name;
    }

    public void setMyService_name(String myService_name) {
        this.myService_name = myService_name;
    }

    public void setMyService_icon(ImageView myService_icon) {
        this.myService_icon = myService_icon;
    }
}
