/*
 * Drives the SDK's LoginActivity through Robolectric against the local SdkServer that
 * ServerTestBase starts for each test. It covers fast login, Facebook login, the email screen and
 * logging in again with a saved account. Each test builds the screen with startLogin and taps
 * views with click. Because answers arrive on HTTP threads, it then waits with waitFor until a
 * finish, toast or dialog change shows up. Results are read from the intents started through the
 * activity's shadow, from the Config singleton and from the users FileUserInfoManager has saved.
 */
package com.jalbetra.out.pg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.jalbetra.out.pg.R;
import com.jalbetra.out.pg.base.Config;
import com.jalbetra.out.pg.manager.FileUserInfoManager;
import com.jalbetra.out.pg.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowsTest extends ServerTestBase {

    @Test
    public void fastLoginSavesAccountAndOpensGame() throws Exception {
        Intent game = fastLogin(startLogin());
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        List<User> users = FileUserInfoManager.getInstance().getUserList();
        assertEquals(1, users.size());
        // The one saved account must be the account Config now holds, compared by token.
        assertEquals(Config.getInstance().getmUser().getToken(), users.get(0).getToken());
        // After the login, Config also holds the game's page address, here the one for game 1636,
        // the id the Facebook test checks as well.
        assertEquals("https://m.sdkhost.example/game/1636/index.html", Config.getInstance().getmGame().getDown_url());
    }

    @Test
    public void fastLoginWithServerDownToastsAndCancelGoesBack() throws Exception {
        // Stopping the server before the screen opens makes every request fail to connect, so the
        // HttpInvoker stub hands back its failure text instead of a body.
        server.stop();
        final LoginActivity activity = startLogin();
        click(activity, R.id.tv_login_by_fast);
        click(activity, R.id.tv_id_card_info_tips_confirm_gm);
        waitFor(() -> ShadowToast.showedToast("登入失敗~"));
        // After the failure, the last AlertDialog shown is closed again, yet the screen stays open
        // rather than finishing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());

        // The cancel button of the ID-card tips is found through the activity, so it lies in the
        // activity's own layout and not in a dialog; it leads back to the first screen.
        click(activity, R.id.tv_id_card_info_tips_cancel_gm);
        assertTrue(activity.findViewById(R.id.tv_login_by_fast).isShown());
    }

    /** Facebook login from the first screen, the Facebook app answering with a token. */
    private static void facebookLogin(LoginActivity activity) throws Exception {
        click(activity, R.id.tv_login_by_facebook);
        // The Facebook SDK starts its FacebookActivity for a result; taking that intent from the
        // queue both checks it and keeps the exact intent that receiveResult must answer.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());

        // The SDK's login request travels parcelled in the intent's bundle, and the answer has to
        // carry that same request object.
        Object request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token", "1234567890", "fb-user-7",
                Collections.singleton("public_profile"), null, null, null, null, null);
        // createTokenResult is not public, so reflection builds the result FacebookActivity would
        // send back for a granted token; this rests on the SDK's internal class name and extra
        // keys.
        Method create = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (android.os.Parcelable) create.invoke(null, request, token));
        // receiveResult calls the activity's onActivityResult with RESULT_OK and this intent, as
        // if the Facebook screen had returned.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
    }

    @Test
    public void facebookLoginConnectsAccountAndOpensGame() throws Exception {
        LoginActivity activity = startLogin();
        facebookLogin(activity);
        // The game screen is started from a callback after the HTTP answer, so the test waits
        // until an intent appears before taking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("1636", Config.getInstance().getGameId());
        assertEquals(1, FileUserInfoManager.getInstance().getUserList().size());
        // No answer's thread is left held in the login screen's callbacks.
        waitFor(() -> !Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().startsWith(LoginFragment.class.getName())));
    }

    @Test
    public void facebookLoginWithoutGameUrlStaysOnLogin() throws Exception {
        // The game id is set before the screen opens, so the whole login runs with it.
        Config.getInstance().setGameId("9999");
        LoginActivity activity = startLogin();
        facebookLogin(activity);
        // The closing of the last AlertDialog marks the end of the flow; getLatestAlertDialog must
        // have a dialog by then, or the condition throws.
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
        // facebookLogin already took FacebookActivity off the queue, so null here means that
        // nothing else, the game screen included, was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emailIconShowsEmailScreenAndBackReturns() {
        LoginActivity activity = startLogin();
        click(activity, R.id.gm_show_email);
        // isShown is true only when the view and all its parents are visible, so these checks tell
        // which of the two screens is in front.
        assertTrue(activity.findViewById(R.id.gm_login_email).isShown());
        assertFalse(activity.findViewById(R.id.tv_login_by_fast).isShown());
        click(activity, R.id.gm_email_back);
        assertTrue(activity.findViewById(R.id.tv_login_by_fast).isShown());
    }

    @Test
    public void savedAccountLogsInByTokenOrLeadsToOtherLogin() throws Exception {
        // The first fast login saves the account that the next two screens offer.
        fastLogin(startLogin());
        LoginActivity again = startLogin();
        // A login screen opened while an account is saved shows that account's nickname on the
        // quick-login view.
        assertEquals(Config.getInstance().getmUser().getNickname(),
                ((TextView) again.findViewById(R.id.gm_special_nickname)).getText().toString());
        // Logging in with the saved account also ends with the screen finishing and the game
        // opening, as fast login does.
        click(again, R.id.gm_special_login);
        waitFor(again::isFinishing);
        assertEquals(GameActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        LoginActivity other = startLogin();
        // Choosing another login leads to the first screen with the fast-login button.
        click(other, R.id.gm_special_other);
        assertTrue(other.findViewById(R.id.tv_login_by_fast).isShown());
    }

    @Test
    public void unknownSavedTokenToasts() throws Exception {
        // An account saved by hand, whose token the server never issued, so the quick login with
        // it is refused.
        User stale = new User();
        stale.setUid("1");
        stale.setToken("unknown");
        stale.setNickname("旧账号");
        FileUserInfoManager.getInstance().saveUser(stale);
        LoginActivity activity = startLogin();
        click(activity, R.id.gm_special_login);
        waitFor(() -> ShadowToast.showedToast("登入失敗~"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlyANewAccountAsksForItsLoginType() throws Exception {
        fastLogin(startLogin());
        // The login-type request is sent after the game opens, so the test waits for it; the list
        // holds the token each such request carried.
        waitFor(() -> server.loginTypeAsked.size() == 1);
        assertEquals(Config.getInstance().getmUser().getToken(), server.loginTypeAsked.get(0));

        LoginActivity again = startLogin();
        click(again, R.id.gm_special_other);
        fastLogin(again);
        // The second fast login runs with the same device id. A fixed sleep gives any late
        // login-type request time to arrive, because waitFor cannot wait for something that should
        // not happen.
        Thread.sleep(300);
        assertEquals(1, server.loginTypeAsked.size());
    }
}
