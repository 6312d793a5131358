/*
 * Receiver for the messages CallBackManager builds and forwards.
 */
package com.jalbetra.out.pg.manager;

import android.os.Message;

public interface GMCallback {
    public void onCallBack(Message msg);
}
