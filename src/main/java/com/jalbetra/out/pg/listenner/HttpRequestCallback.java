/*
 * Base IHttpRequestCallback: onFail logs non-null messages, onSuccess and onError do nothing, and
 * onResponse forwards to onSuccess, so overriding onSuccess also covers onResponse.
 */
package com.jalbetra.out.pg.listenner;

import android.util.Log;

public class HttpRequestCallback implements IHttpRequestCallback {
    private static final String TAG = HttpRequestCallback.class.getName();

    @Override
    public void onFail(String errMsg) {
        if (errMsg == null) return;
        Log.d(TAG, "[onFail...]" + errMsg);
    }

    @Override
    public void onSuccess(String json) {

    }

    @Override
    public void onError(String errMsg) {
    }

    @Override
    public void onResponse(String result) {
        onSuccess(result);
    }
}
