/*
 * Robolectric tests that drive GameActivity after a fast login, using ServerTestBase's helpers and
 * test server. They call the page's GooglePay JavaScript bridge object directly and act as the
 * store by returning results to the activity. They check the web view, dialogs, toasts,
 * PayInfoOrder's stored notices and which orders the server marks paid. Ordering, notifying and
 * consuming run asynchronously, so waitFor polls until a condition holds.
 */
package com.jalbetra.out.pg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalbetra.out.pg.R;
import com.jalbetra.out.pg.googleutil.IabHelper;
import com.jalbetra.out.pg.util.PayFailedService;
import com.jalbetra.out.pg.util.PayInfoOrder;
import com.jalbetra.out.pg.widget.CustomProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest extends ServerTestBase {

    private GameActivity game;

    private GameActivity startGame() throws Exception {
        // The login screen and the fast login run first, so Config holds a user before
        // GameActivity is built. setup() then takes the activity through create, start and resume.
        game = Robolectric.buildActivity(GameActivity.class, fastLogin(startLogin())).setup().get();
        return game;
    }

    private ShadowWebView webView() {
        // Relies on the web view being the first child of the activity's content view.
        return shadowOf((WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
    }

    private GameActivity.GooglePay page() {
        // The object the activity registered on the web view under the JavaScript name
        // "GooglePay".
        return (GameActivity.GooglePay) webView().getJavascriptInterface("GooglePay");
    }

    /** The page asks to pay; returns the store's purchase screen that billing starts. */
    private Intent buy(String productName) throws Exception {
        // The page's JSON carries the product name, price and extra. For "Gem Pack", the store is
        // then asked for sku "gem_pack", as the purchase test checks.
        page().doGooglePay("{\"productName\":\"" + productName + "\",\"price\":\"6\",\"extra\":\"role-1\"}");
        // The purchase screen only starts after the order request returns, so waitFor peeks until
        // it is queued, and getNextStartedActivity then takes it off the queue.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    /** Plays the store: the purchase screen answers paid. */
    private void pay(Intent purchaseScreen, String productId) {
        // The purchase screen's developerPayload is the order id, so echoing it ties this purchase
        // to the order. productId may differ from the ordered sku, and the refused-notify test
        // depends on that.
        String data = "{\"orderId\":\"GPA.0001\",\"productId\":\"" + productId + "\",\"developerPayload\":\""
                + purchaseScreen.getStringExtra("developerPayload") + "\"}";
        // RESPONSE_CODE 0 is the billing API's success code. The signature is a fixed string.
        shadowOf(game).receiveResult(purchaseScreen, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
    }

    private static boolean payFailedServiceStarted() {
        // getNextStartedService removes the queued start, so each call checks the next service
        // start only.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return service != null && service.getComponent().getClassName().equals(PayFailedService.class.getName());
    }

    @Test
    public void gameCentreLoadsGameUrlWithProgressAndBackOpensExitDialog() throws Exception {
        startGame();
        // The game URL comes from the test server's game URL reply.
        assertEquals("https://m.sdkhost.example/game/1636/index.html", webView().getLastLoadedUrl());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());
        // A page progress of 45 becomes the text "45%" in the progress dialog.
        webView().getWebChromeClient().onProgressChanged(null, 45);
        assertEquals("45%", ((TextView) progress.findViewById(R.id.loadingTv)).getText().toString());
        page().doCancelLoading();
        assertFalse(progress.isShowing());

        // The game's own links stay in the page; another site opens outside it, away from the bridge.
        WebView view = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // A link under the game's own path loads in the web view. A link to another host leaves
        // the last loaded URL unchanged and starts an activity whose data is that link.
        webView().getWebViewClient().shouldOverrideUrlLoading(view, "https://m.sdkhost.example/game/1636/news.html");
        assertEquals("https://m.sdkhost.example/game/1636/news.html", webView().getLastLoadedUrl());
        webView().getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/");
        assertEquals("https://m.sdkhost.example/game/1636/news.html", webView().getLastLoadedUrl());
        assertEquals("https://elsewhere.example/", shadowOf(game).getNextStartedActivity().getDataString());

        // Back shows the exit dialog and does not finish the activity.
        game.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameExitDialog);
    }

    @Test
    public void purchaseStartsStoreForOrderSkuAndCancelPaysNothing() throws Exception {
        startGame();
        Intent screen = buy("Gem Pack");
        assertEquals(IabHelper.ACTION_PURCHASE, screen.getAction());
        assertEquals("gem_pack", screen.getStringExtra("sku"));
        String orderId = screen.getStringExtra("developerPayload");

        // A cancelled purchase screen shows the can't-pay title and info as one toast, stores no
        // notice, and leaves the order unpaid.
        shadowOf(game).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertEquals(game.getString(R.string.gm_cant_pay_title) + game.getString(R.string.gm_cant_pay_info),
                ShadowToast.getTextOfLatestToast());
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
        assertFalse(server.isPaid(orderId));
    }

    @Test
    public void paidPurchaseIsNotifiedAndConsumed() throws Exception {
        startGame();
        Intent screen = buy("Gold Chest");
        pay(screen, "gold_chest");
        assertTrue(ShadowToast.showedToast("支付成功"));
        // Notifying and consuming are asynchronous. The order becomes paid and the notice list
        // empty once the server confirms, and then the item leaves the store's owned skus.
        waitFor(() -> server.isPaid(screen.getStringExtra("developerPayload"))
                && PayInfoOrder.doGetNotifyFailed().isEmpty());
        waitFor(() -> !ownedSkus().contains("gold_chest"));
    }

    @Test
    public void refusedNotifyKeepsNoticeAndStartsResendService() throws Exception {
        startGame();
        // The store reports "another_item" for an order of "silver_box", and the server refuses
        // that notice. The notice stays, keyed by the ordered sku, and the resend service starts.
        pay(buy("Silver Box"), "another_item");
        waitFor(GameActivityTest::payFailedServiceStarted);
        assertEquals("silver_box", PayInfoOrder.doGetNotifyFailed().get(0).getPurchaseId());
    }

    @Test
    public void refusedOrderToastsServerErrorText() throws Exception {
        startGame();
        // An empty product name makes the server refuse the order. Its error text is toasted, and
        // no purchase screen starts.
        page().doGooglePay("{\"productName\":\"\",\"price\":\"6\",\"extra\":\"x\"}");
        waitFor(() -> ShadowToast.showedToast("商品不存在"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void ownedItemResendsItsStoredNotice() throws Exception {
        startGame();
        Intent screen = buy("Iron Shield");
        String url = System.getProperty("sdk.server");
        // Pointing sdk.server at port 1 makes the notify request fail, so the notice is kept and
        // the resend service starts. The server address is restored after that.
        System.setProperty("sdk.server", "http://127.0.0.1:1");
        pay(screen, "iron_shield");
        waitFor(GameActivityTest::payFailedServiceStarted);
        System.setProperty("sdk.server", url);

        // Buying an item that is still owned posts its stored notice again and does not open the
        // store. The notice is then confirmed and removed, and the item is consumed.
        page().doGooglePay("{\"productName\":\"Iron Shield\",\"price\":\"6\",\"extra\":\"role-1\"}");
        waitFor(() -> server.isPaid(screen.getStringExtra("developerPayload"))
                && PayInfoOrder.doGetNotifyFailed().isEmpty());
        assertTrue(ShadowToast.showedToast("商品正在快马加鞭运来~~"));
        assertNull(shadowOf(game).getNextStartedActivity());
        waitFor(() -> !ownedSkus().contains("iron_shield"));
    }

    @Test
    public void spotReportsRoleToServer() throws Exception {
        startGame();
        // spotType 3, with an extra JSON string holding the role's name, server and level. The
        // server records these as role_name, server_id, game_level and status under the user's
        // token.
        page().spot("{\"spotType\":\"3\",\"extra\":\"{\\\"roleName\\\":\\\"剑士\\\",\\\"roleServer\\\":\\\"s2\\\",\\\"roleLevel\\\":\\\"12\\\"}\"}");
        final String token = com.jalbetra.out.pg.base.Config.getInstance().getmUser().getToken();
        waitFor(() -> "剑士".equals(server.role(token).get("role_name")));
        assertEquals("12", server.role(token).get("game_level"));
        assertEquals("s2", server.role(token).get("server_id"));
        assertEquals("3", server.role(token).get("status"));
    }

    @Test
    public void cantPayDialogShowsItsLayout() throws Exception {
        startGame();
        // Built directly on the game activity, to check that the dialog's layout carries the
        // can't-pay info text.
        CantPayDialog dialog = new CantPayDialog(game);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertTrue(ShadowView.innerText(dialog.getWindow().getDecorView()).contains(game.getString(R.string.gm_cant_pay_info)));
    }
}
