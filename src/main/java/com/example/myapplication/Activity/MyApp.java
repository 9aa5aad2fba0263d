/*
 * Application subclass exposing one public static CH34xUARTDriver field that any code in the app
 * can read or set.
 */
package com.example.myapplication.Activity;

import android.app.Application;

import cn.zenmerel.ch34xuartdriver.CH34xUARTDriver;

class MyApp extends Application{
    public static CH34xUARTDriver driver;

}
