/*
 * Holds app-wide state in public static fields: a selected index, the connected BLE device and
 * four bean lists. Every accessor is a single read or assignment with no copying or
 * synchronisation, so callers share the same list instances. Unset fields are null, and selected
 * starts at 0. Because the fields are public, code can also bypass the accessors.
 */
package com.example.myapplication;

import com.clj.fastble.data.BleDevice;
import com.example.myapplication.Beans.DeviceBean;
import com.example.myapplication.Beans.EventBean;
import com.example.myapplication.Beans.MyServiceBean;
import com.example.myapplication.Beans.ParameterBean;

import java.util.List;

public class Cache {
    public static int selected;
    /**
     * Set by the search screen when a connection succeeds, and null until then.
     */
    public static BleDevice currentBleDevice;
    public static List<DeviceBean> deviceBeans;
    public static List<EventBean> eventBeans;
    public static List<MyServiceBean> myServiceBeans;
    /**
     * The real-time parameter screen reads this list to build its grid adapter.
     */
    public static List<ParameterBean> parameterBeans;

    public static int getSelected() {
        return selected;
    }

    public static BleDevice getCurrentBleDevice() {
        return currentBleDevice;
    }

    public static List<DeviceBean> getDeviceBeans() {
        return deviceBeans;
    }

    public static List<EventBean> getEventBeans() {
        return eventBeans;
    }

    public static List<MyServiceBean> getMyServiceBeans() {
        return myServiceBeans;
    }

    public static List<ParameterBean> getParameterBeans() {
        return parameterBeans;
    }

    public static void setSelected(int selected) {
        Cache.selected = selected;
    }

    public static void setCurrentBleDevice(BleDevice currentBleDevice) {
        Cache.currentBleDevice = currentBleDevice;
    }

    public static void setDeviceBeans(List<DeviceBean> deviceBeans) {
        Cache.deviceBeans = deviceBeans;
    }

    public static void setEventBeans(List<EventBean> eventBeans) {
        Cache.eventBeans = eventBeans;
    }

    public static void setMyServiceBeans(List<MyServiceBean> myServiceBeans) {
        Cache.myServiceBeans = myServiceBeans;
    }

    public static void setParameterBeans(List<ParameterBean> parameterBeans) {
        Cache.parameterBeans = parameterBeans;
    }
}
