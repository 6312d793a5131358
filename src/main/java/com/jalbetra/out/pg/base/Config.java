/*
 * Holds one process-wide instance with the state that the SDK's screens and payment code share:
 * the game id stored by JALBETRA.initMainActivity, the logged-in user, the Facebook user, game
 * info, the server's pay info and order, and the current purchase. The getters and setters do no
 * checks, so each value stays null until it is set. The static helpers read the device's
 * ANDROID_ID and turn resource names into ids through the application's Resources. They need
 * JALBETRA.initApplication to have run first, because they call getApplication() directly.
 */
package com.jalbetra.out.pg.base;

import android.app.Application;
import android.provider.Settings;

import com.jalbetra.out.pg.JALBETRA;
import com.jalbetra.out.pg.googleutil.Purchase;
import com.jalbetra.out.pg.model.FaceUser;
import com.jalbetra.out.pg.model.Game;
import com.jalbetra.out.pg.model.OrderInfo;
import com.jalbetra.out.pg.model.Payinfo;
import com.jalbetra.out.pg.model.User;

/**
 * The SDK's values for this process (game, user, payment), and resource ids looked up by name.
 */
public class Config {

    private static Config mInstance = new Config();

    private String gameId;
    private User mUser;
    private FaceUser mFaceUser;
    private Game mGame;
    private Payinfo mPayInfo;
    private OrderInfo orderInfo;
    private Purchase mPurchase;

    private Config() {
    }

    public static Config getInstance() {
        return mInstance;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public User getmUser() {
        return mUser;
    }

    public void setmUser(User mUser) {
        this.mUser = mUser;
    }

    public FaceUser getmFaceUser() {
        return mFaceUser;
    }

    public void setmFaceUser(FaceUser mFaceUser) {
        this.mFaceUser = mFaceUser;
    }

    public Game getmGame() {
        return mGame;
    }

    public void setmGame(Game mGame) {
        this.mGame = mGame;
    }

    public Payinfo getmPayInfo() {
        return mPayInfo;
    }

    public void setmPayInfo(Payinfo mPayInfo) {
        this.mPayInfo = mPayInfo;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public Purchase getmPurchase() {
        return mPurchase;
    }

    public void setmPurchase(Purchase mPurchase) {
        this.mPurchase = mPurchase;
    }

    /**
     * This device's ANDROID_ID.
     */
    public static String getDeviceNo() {
        // JALBETRA.getApplication() returns null until initApplication has run, so calling this
        // earlier throws NullPointerException.
        return Settings.Secure.getString(JALBETRA.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    //==============get id by name========================
    private static int getIdentifier(String name, String type) {
        Application app = JALBETRA.getApplication();
        // Resources.getIdentifier returns 0 when the app package has no resource of that name and
        // type, so a misspelled name reaches the caller as id 0 and not as an exception.
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    /**
     * For example, getLayoutByName("gm_login_special_view") looks up the layout of that name in
     * the package of the application passed to initApplication.
     */
    public static int getLayoutByName(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getIdByName(String name) {
        return getIdentifier(name, "id");
    }

    public static int getStyleByName(String name) {
        return getIdentifier(name, "style");
    }

    public static int getAnimByName(String name) {
        return getIdentifier(name, "anim");
    }

    public static int getDrawableByName(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getStringByName(String name) {
        return getIdentifier(name, "string");
    }
}
