/*
 * Callbacks for an HTTP request's failure, success, error and raw response.
 */
package com.jalbetra.out.pg.listenner;

public interface IHttpRequestCallback {

    void onFail(String errMsg);

    void onSuccess(String json);

    void onError(String errMsg);

    void onResponse(String result);
}
