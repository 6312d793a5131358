/*
 * Sets up and tears down what every SDK screen test needs, and gives the tests helpers that drive
 * Robolectric's main looper. Before each test it starts a fresh SdkServer, points the HttpInvoker
 * stub at it through the sdk.server property, fixes the device id and launches MainActivity. After
 * each test it stops the server and consumes every purchase the billing helper holds. startLogin,
 * click and fastLogin build on one another and idle the main looper after each step, while waitFor
 * polls for work that arrives from HTTP threads.
 */
package com.jalbetra.out.pg.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.jalbetra.out.pg.R;
import com.jalbetra.out.pg.googleutil.IabHelper;
import com.jalbetra.out.pg.googleutil.IabResult;
import com.jalbetra.out.pg.googleutil.Inventory;
import com.jalbetra.out.pg.googleutil.Purchase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;
import soltalin.tmgp.tencent.com.myapplication.MainActivity;

/**
 * The app as it joins: the server stand-in on this machine (sdk.server), a device id, and
 * MainActivity started before the SDK's screens.
 */
public abstract class ServerTestBase {

    protected SdkServer server;
    protected MainActivity main;

    @Before
    public void startServerAndApp() throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back.
        server = new SdkServer(0);
        System.setProperty("sdk.server", "http://127.0.0.1:" + server.port());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the login intent that MainActivity starts at launch off the queue, so later
        // getNextStartedActivity calls see only what the tests' own steps start.
        shadowOf(main).getNextStartedActivity();
    }

    /** The billing stand-in's store lasts for the process: each test leaves it empty. */
    @After
    public void stopServerAndEmptyStore() throws Exception {
        server.stop();
        // Each consume is posted to the main looper and only runs when the looper idles. The
        // Purchase needs nothing but productId, because the store is keyed by SKU.
        for (String sku : ownedSkus()) {
            new IabHelper(main, "key").consumeAsync(new Purchase("{\"productId\":\"" + sku + "\"}"),
                    new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                        }
                    });
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected List<String> ownedSkus() throws Exception {
        final List<String> skus = new ArrayList<>();
        new IabHelper(main, "key").queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                skus.addAll(inv.getAllOwnedSkus());
            }
        });
        // The query was only posted; idling runs it, so the list is filled before it is returned,
        // and it is empty when nothing is owned.
        shadowOf(Looper.getMainLooper()).idle();
        return skus;
    }

    /** Idles the main looper until the condition holds; HTTP answers come on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline. Each round idles first, so callbacks posted from HTTP threads run,
        // then checks, and only then fails, so the condition gets one last check after the
        // deadline.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static LoginActivity startLogin() {
        // setup() runs the activity through create, start and resume; idling then runs what those
        // steps posted.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static void click(LoginActivity activity, int id) {
        // Idling after the click runs the work the click posted before the test looks at the
        // result.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fast login from the first screen; returns the started GameActivity intent. */
    protected static Intent fastLogin(final LoginActivity activity) throws Exception {
        click(activity, R.id.tv_login_by_fast);
        // The ID-card tips must be confirmed before the fast login goes out; the intent returned
        // is not checked here.
        click(activity, R.id.tv_id_card_info_tips_confirm_gm);
        waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }
}
