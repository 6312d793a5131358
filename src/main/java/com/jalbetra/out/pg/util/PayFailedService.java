/*
 * A started service that posts every stored unconfirmed payment notice again to that notice's
 * notify URL. A success removes the notice from PayInfoOrder's file by purchase data and
 * signature. A failure is logged and leaves the notice in the file for a later start. An
 * AtomicInteger counts the answers still due, and the last one, success or failure, calls
 * stopSelf(startId).
 */
package com.jalbetra.out.pg.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gm88.gmutils.SDKLog;
import com.jalbetra.out.pg.listenner.HttpRequestCallback;
import com.jalbetra.out.pg.manager.GmHttpManager;
import com.jalbetra.out.pg.model.PayNotify;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能描述：重新发送服务器没有确认的支付通知，确认的删除，全部有结果后停止
 */
public class PayFailedService extends Service {

    private static final String TAG = PayFailedService.class.getName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        List<PayNotify> payNotifyList = PayInfoOrder.doGetNotifyFailed();
        // With nothing to send, no callback would ever bring the count to zero, so the service
        // stops here.
        if (payNotifyList.isEmpty()) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The count is atomic because the HTTP callbacks are not assumed to run on one thread.
        // With 3 notices, the service stops after the third answer, in any order.
        final AtomicInteger waiting = new AtomicInteger(payNotifyList.size());
        for (final PayNotify payNotify : payNotifyList) {
            GmHttpManager.doPostPaySucc(payNotify.getNotifyUrl(), payNotify.getResponseCode(),
                    payNotify.getPurchaseData(), payNotify.getDataSignature(), new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            PayInfoOrder.doNotifySucc(payNotify.getPurchaseData(), payNotify.getDataSignature());
                            answered();
                        }

                        @Override
                        public void onFail(String result) {
                            SDKLog.e(TAG, "notify failed: " + payNotify + " " + result);
                            answered();
                        }

                        private void answered() {
                            // stopSelf(startId) stops the service only if this is its latest
                            // start. If it was started again meanwhile, it keeps running for the
                            // newer start.
                            if (waiting.decrementAndGet() == 0) stopSelf(startId);
                        }
                    });
        }
        // If the process is killed, the system does not restart the service. Unsent notices stay
        // in the file until the next explicit start.
        return START_NOT_STICKY;
    }
}
