/*
 * Robolectric tests of how LoginActivity starts, using ServerTestBase. They cover the plain login
 * fragment when no account is saved, the saved-account screen, the reconciling of stored payment
 * notices with the store's owned items, and the exit dialog. own() plays a purchase through
 * IabHelper, so the store holds an owned item before the login screen starts.
 */
package com.jalbetra.out.pg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalbetra.out.pg.R;
import com.jalbetra.out.pg.base.Config;
import com.jalbetra.out.pg.googleutil.IabHelper;
import com.jalbetra.out.pg.googleutil.IabResult;
import com.jalbetra.out.pg.googleutil.Purchase;
import com.jalbetra.out.pg.manager.FileUserInfoManager;
import com.jalbetra.out.pg.model.PayNotify;
import com.jalbetra.out.pg.model.Payinfo;
import com.jalbetra.out.pg.model.User;
import com.jalbetra.out.pg.util.PayFailedService;
import com.jalbetra.out.pg.util.PayInfoOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

    @Test
    public void withoutSavedAccountShowsLoginFragment() {
        LoginActivity activity = startLogin();
        // With no saved account, the Facebook, fast and email login options are all shown.
        for (int id : new int[]{R.id.tv_login_by_facebook, R.id.tv_login_by_fast, R.id.gm_show_email}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void savedAccountsKeepLatestFirstOnePerUidAndShowSpecialLogin() {
        FileUserInfoManager.getInstance().saveUser(user("1", "old"));
        FileUserInfoManager.getInstance().saveUser(user("2", "second"));
        // Trace: uid 1 "old", then uid 2, then uid 1 "玩家一" leaves two entries, with uid 1 "玩家一"
        // first, because saveUser drops the older uid 1 entry.
        FileUserInfoManager.getInstance().saveUser(user("1", "玩家一"));
        List<User> users = FileUserInfoManager.getInstance().getUserList();
        assertEquals(2, users.size());
        assertEquals("玩家一", users.get(0).getNickname());

        LoginActivity activity = startLogin();
        // The saved-account screen shows the nickname of the most recently saved account.
        assertEquals("玩家一", ((TextView) activity.findViewById(R.id.gm_special_nickname)).getText().toString());
    }

    @Test
    public void storedNoticesAreReconciledWithTheStore() throws Exception {
        own("sku_kept");
        own("sku_orphan");
        Payinfo payinfo = new Payinfo();
        payinfo.setNotify_url("https://m.sdkhost.example/notify");
        // doPaySucc reads the notify URL from Config's pay info, so that has to be set first. The
        // Purchase argument can be null because it is not stored.
        Config.getInstance().setmPayInfo(payinfo);
        PayInfoOrder.doPaySucc(0, "{\"productId\":\"sku_gone\"}", "s1", "sku_gone", null);
        PayInfoOrder.doPaySucc(0, "{\"productId\":\"sku_kept\"}", "s2", "sku_kept", null);

        startLogin();
        List<PayNotify> left = PayInfoOrder.doGetNotifyFailed();
        // On start, the notice for "sku_gone", which the store no longer owns, is dropped. The one
        // for the owned "sku_kept" stays and is handed to the resend service.
        assertEquals(1, left.size());
        assertEquals("sku_kept", left.get(0).getPurchaseId());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PayFailedService.class.getName(), service.getComponent().getClassName());
        // An owned item with no stored notice is consumed.
        assertEquals(1, ownedSkus().size());
        assertEquals("sku_kept", ownedSkus().get(0));
    }

    @Test
    public void backOpensExitDialogWhoseConfirmClosesTheGame() {
        LoginActivity activity = startLogin();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GameExitDialog);
        // Cancel only closes the dialog. Confirm finishes both the game's main activity and the
        // login activity.
        dialog.findViewById(R.id.tv_id_card_info_tips_cancel_gm).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_id_card_info_tips_confirm_gm).performClick();
        assertTrue(main.isFinishing());
        assertTrue(activity.isFinishing());
    }

    private static User user(String uid, String nickname) {
        User user = new User();
        user.setUid(uid);
        user.setToken("token" + uid);
        user.setNickname(nickname);
        return user;
    }

    /** Plays the store: the purchase screen answers paid for this sku. */
    private void own(String sku) throws Exception {
        // Request code 5 must be the same in launchPurchaseFlow and handleActivityResult for the
        // result to reach this purchase.
        IabHelper helper = new IabHelper(main, "key");
        helper.launchPurchaseFlow(main, sku, 5, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
            }
        }, "payload");
        // RESPONSE_CODE 0 means paid. The purchase data carries only the productId.
        helper.handleActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig"));
    }
}
