/*
 * Plain holder for one row of the device list: a label and its parameter text, both strings that
 * stay null until set. Project1DeviceFragment fills one per label and passes the list to
 * DeviceListAdapter.
 */
package com.example.myapplication.Beans;

public class DeviceBean {
    private String device_information;
    private String device_information_parameter;

    public DeviceBean() {
    }

    public String getDevice_information() {
        return device_information;
    }

    public String getDevice_information_parameter() {
        return device_information_parameter;
    }

    public void setDevice_information(String device_information) {
        this.device_information = device_information;
    }

    public void setDevice_information_parameter(String device_information_parameter) {
        this.device_information_parameter = device_information_parameter;
    }
}
