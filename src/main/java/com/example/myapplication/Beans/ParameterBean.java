/*
 * Plain holder for one parameter entry: a name, a value and a unit, each kept as a string with no
 * parsing or checks, and each null until its setter is called.
 */
package com.example.myapplication.Beans;

public class ParameterBean {
    private String parameter_name;
    private String parameter_value;
    private String parameter_unit;

    public ParameterBean() {
    }

    public String getParameter_name() {
        return parameter_name;
    }

    public String getParameter_unit() {
        return parameter_unit;
    }

    public String getParameter_value() {
        return parameter_value;
    }

    public void setParameter_name(String parameter_name) {
        this.parameter_name = parameter_name;
    }

    public void setParameter_unit(String parameter_unit) {
        this.parameter_unit = parameter_unit;
    }

    public void setParameter_value(String parameter_value) {
        this.parameter_value = parameter_value;
    }
}
