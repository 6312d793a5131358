/*
 * Keeps a single lazily created instance holding one GMCallback, and wraps a code and payload into
 * an android.os.Message that it hands to that callback on the calling thread. setCallback must run
 * first: until a callback is set, every makeCallBack logs a warning and drops the message, and a
 * later setCallback replaces the earlier callback.
 */
package com.jalbetra.out.pg.manager;

import android.os.Message;
import android.util.Log;

public class CallBackManager {

    private static final String TAG = CallBackManager.class.getName();
    private static CallBackManager mInstance;
    private GMCallback mCallBack;
    private static Object object = new Object();

    private CallBackManager() {
    }

    public static CallBackManager getInstance() {
        // Checked twice so the lock is only taken before the instance exists.
        if (mInstance == null) {
            synchronized (object) {
                if (mInstance == null)
                    mInstance = new CallBackManager();
            }
        }
        return mInstance;
    }

    public void setCallback(GMCallback callback) {
        this.mCallBack = callback;
    }

    public static boolean isCallBackSet() {
        return getInstance().mCallBack != null;
    }

    public static void makeCallBack(int code, Object obj) {

        if (!isCallBackSet()) {
            Log.w(TAG, "[ERROR] did not set callback !!!");
            return;
        }

        Message msg = new Message();
        msg.what = code;
        msg.obj = obj;

        getInstance().mCallBack.onCallBack(msg);

    }

    public static void makeCallBack(int code) {
        makeCallBack(code, null);
    }

    public static void makeCallBack(Message msg) {
        if (!isCallBackSet()) {
            Log.w(TAG, "[ERROR] did not set callback !!!");
            return;
        }
        getInstance().mCallBack.onCallBack(msg);
    }

}
