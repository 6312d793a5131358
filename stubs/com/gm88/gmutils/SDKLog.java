/*
 * Stand-in for SDKLog of the maker's utility library com.gm88.gmutils, which cannot be had:
 * the calls this project makes, handed on to android.util.Log.
 */
package com.gm88.gmutils;

import android.util.Log;

public class SDKLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
