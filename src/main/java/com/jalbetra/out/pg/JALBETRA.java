package com.jalbetra.out.pg;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.jalbetra.out.pg.base.Config;
import com.jalbetra.out.pg.manager.CallBackManager;
import com.jalbetra.out.pg.manager.GMCallback;
import com.jalbetra.out.pg.ui.LoginActivity;

/**
 * The SDK's entry point for the game: it keeps the application and the game's main activity,
 * hands the game's callback on, and opens the login screen.
 */
public class JALBETRA {

    private static JALBETRA mInstance = new JALBETRA();
    private static Application mApplication;
    private static Activity mActivity;

    private JALBETRA() {
    }

    public static JALBETRA getInstance() {
        return mInstance;
    }

    public static void initApplication(Application application) {
        mApplication = application;
        FacebookSdk.sdkInitialize(application);
    }

    public static Application getApplication() {
        return mApplication;
    }

    public static void setCallBack(GMCallback callback) {
        CallBackManager.getInstance().setCallback(callback);
    }

    /**
     * Keeps the game's activity and id, then sends code 100 so that the game starts its login.
     */
    public static void initMainActivity(Activity activity, String gameId) {
        mActivity = activity;
        Config.getInstance().setGameId(gameId);
        CallBackManager.makeCallBack(100);
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public void dologin() {
        mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
    }
}
