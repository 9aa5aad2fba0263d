/*
 * Plain holder for one event row, pairing an alarm time with an alarm type, both kept as strings;
 * Project1EventFragment builds these for EventListAdapter.
 */
package com.example.myapplication.Beans;

public class EventBean {
    private String alarm_time;
    private String alarm_type;

    public EventBean() {
    }

    public String getAlarm_time() {
        return alarm_time;
    }

    public String getAlarm_type() {
        return alarm_type;
    }

    public void setAlarm_time(String alarm_time) {
        this.alarm_time = alarm_time;
    }

    public void setAlarm_type(String alarm_type) {
        this.alarm_type = alarm_type;
    }
}
