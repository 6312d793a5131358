package com.jalbetra.out.pg;

import android.os.Handler;
import android.os.Looper;

import com.jalbetra.out.pg.manager.CallBackManager;

/**
 * Sends a code and its text to the game's callback, on the main thread.
 */
public class UserControl {

    public static void sendMsg(final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CallBackManager.makeCallBack(code, msg);
            }
        });
    }
}
