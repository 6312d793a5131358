/*
 * Checks that PayFailedService resends a stored payment notice and drops it only after the server
 * takes it. The test logs in, creates an order through GmHttpManager and records a paid purchase
 * for it with PayInfoOrder. It then runs the service twice: once with sdk.server aimed at a port
 * where nothing should answer, and once at the test server.
 */
package com.jalbetra.out.pg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jalbetra.out.pg.base.Config;
import com.jalbetra.out.pg.listenner.HttpRequestCallback;
import com.jalbetra.out.pg.manager.GmHttpManager;
import com.jalbetra.out.pg.model.Payinfo;
import com.jalbetra.out.pg.ui.ServerTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PayFailedServiceTest extends ServerTestBase {

    private void resend() throws Exception {
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1; the wait ends only
        // when the service stops itself.
        final PayFailedService service = Robolectric.buildService(PayFailedService.class).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void resendRemovesNoticeOnlyOnceTheServerAcceptsIt() throws Exception {
        fastLogin(startLogin());
        // The order answer comes through an HTTP callback, so it is handed over in an
        // AtomicReference.
        final AtomicReference<JSONObject> order = new AtomicReference<>();
        GmHttpManager.doCreatOrder("Ruby", "6", "x", new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    order.set(new JSONObject(result));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        waitFor(() -> order.get() != null);
        String orderId = order.get().getString("order_id");
        Payinfo payinfo = new Payinfo();
        payinfo.setNotify_url(order.get().getJSONObject("channel_order_info").getString("notify_url"));
        Config.getInstance().setmPayInfo(payinfo);
        // The purchase JSON names the new order as developerPayload, which ties the notice to that
        // order.
        PayInfoOrder.doPaySucc(0, "{\"productId\":\"ruby\",\"developerPayload\":\"" + orderId + "\"}", "sig", "ruby", null);

        String url = System.getProperty("sdk.server");
        // Port 1 on this machine is expected to refuse the connection, so the resend fails; the
        // server's address is kept so it can be restored.
        System.setProperty("sdk.server", "http://127.0.0.1:1");
        resend();
        assertEquals(1, PayInfoOrder.doGetNotifyFailed().size());
        assertFalse(server.isPaid(orderId));

        System.setProperty("sdk.server", url);
        resend();
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
        assertTrue(server.isPaid(orderId));
    }
}
