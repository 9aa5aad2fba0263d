/*
 * Thin wrappers over android.util.Log that write debug and error messages under two fixed tags.
 */
package cn.zenmerel.ch34xuartdriver.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String msg){
        Log.d("UARTLibLOG", msg);
    }
    public static void e(String msg){
        Log.e("NoEnoughBuffer", msg);
    }
}
