/*
 * Stand-in for ToastHelper of the maker's utility library com.gm88.gmutils, which cannot be had:
 * shows a short toast on the main thread, whatever thread calls it.
 */
package com.gm88.gmutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastHelper {

    public static void toast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
