/*
 * Shows the three login choices and carries out Facebook login. The email and fast-login buttons
 * only switch to other fragments. Facebook login either reuses a valid current access token or
 * starts the Facebook flow, whose result comes back through onActivityResult, callbackManager and
 * the registered callback. Both paths store a FaceUser in Config and call doLoginVerify. That
 * method shows a loader and asks the server to verify the login. It parses the JSON reply into a
 * User kept in Config and FileUserInfoManager, then requests the game URL and opens GameActivity.
 * Every failure after the loader appears hides it by sending message 1 to mHandler.
 */
package com.jalbetra.out.pg.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.gm88.gmutils.SDKLog;
import com.jalbetra.out.pg.base.Config;
import com.jalbetra.out.pg.listenner.HttpRequestCallback;
import com.jalbetra.out.pg.manager.FileUserInfoManager;
import com.jalbetra.out.pg.manager.GmHttpManager;
import com.jalbetra.out.pg.model.FaceUser;
import com.jalbetra.out.pg.model.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = LoginFragment.class.getName();

    private TextView mFacebook;
    private TextView mFastLogin;
    private ImageView mEmail;

    CallbackManager callbackManager;

    /**
     * The switch handles only message 1, which hides the loader shown by doLoginVerify; HTTP
     * callbacks send it instead of touching the UI directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    baseActivity.dismissLoading();
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and view ids are resolved by name through Config at runtime rather than
        // through generated resource constants.
        View view = inflater.inflate(Config.getLayoutByName("gm_login_normal_view"), null, false);
        mFacebook = view.findViewById(Config.getIdByName("tv_login_by_facebook"));
        mFastLogin = view.findViewById(Config.getIdByName("tv_login_by_fast"));
        mEmail = view.findViewById(Config.getIdByName("gm_show_email"));
        mFacebook.setOnClickListener(this);
        mEmail.setOnClickListener(this);
        mFastLogin.setOnClickListener(this);

        callbackManager = CallbackManager.Factory.create();
        // Logging out clears Facebook's current access token each time the view is built, so
        // facebookLogin reuses a token only if one was obtained after this point.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "[facebook]  login..suc...loginResult:" + loginResult.toString());
                        Log.d(TAG, "[facebook]  login..suc...uid:" + loginResult.getAccessToken().getUserId());
                        Log.d(TAG, "[facebook]  login..suc...applicationId:" + loginResult.getAccessToken().getApplicationId());

                        // The token, app id and user id come from the fresh access token and are
                        // stored in Config before doLoginVerify, which takes no arguments.
                        FaceUser mFaceUser = new FaceUser();
                        mFaceUser.setToken(loginResult.getAccessToken().getToken());
                        mFaceUser.setAppid(loginResult.getAccessToken().getApplicationId());
                        mFaceUser.setUid(loginResult.getAccessToken().getUserId());

                        Config.getInstance().setmFaceUser(mFaceUser);
                        doLoginVerify();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error only log; the loader has not been shown yet, so there
                        // is nothing to hide.
                        Log.d(TAG, "[facebook]  login..cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG, "[facebook]  login..error..:" + exception);
                    }
                });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id because all three were looked up by id and share this listener.
        if (v.getId() == mFacebook.getId()) {
            SDKLog.d(TAG, "mFacebook...");
            facebookLogin();
        } else if (v.getId() == mEmail.getId()) {
            redirectFragment(BaseFragment.getFragmentByName(baseActivity, EmailFragment.class));
        } else if (v.getId() == mFastLogin.getId()) {
            redirectFragment(BaseFragment.getFragmentByName(baseActivity, FastLoginFragment.class));
        }
    }

    private void facebookLogin() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A missing or expired token starts the Facebook flow with only the public_profile
        // permission; its result arrives through onActivityResult.
        if (token == null || token.isExpired()) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        } else {
            // Unlike the callback path, the reused token carries empty strings for app id and user
            // id.
            FaceUser mFaceUser = new FaceUser();
            mFaceUser.setToken(token.getToken());
            mFaceUser.setAppid("");
            mFaceUser.setUid("");
            Config.getInstance().setmFaceUser(mFaceUser);
            doLoginVerify();
            Log.d(TAG, "facebookLogin ...   ");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the FacebookCallback registered in onCreateView never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void doLoginVerify() {
        // Every exit of the request below sends message 1 to hide this loader, except the path
        // that opens the game, which also sends it before leaving.
        baseActivity.showLoading();
        GmHttpManager.doFacebookLogin(new HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    SDKLog.d(TAG, "result：" + data);
                    JSONObject jo = new JSONObject(data);
                    // A reply without a boolean "status" throws and reaches the catch, which hides
                    // the loader; a false status hides it directly.
                    boolean status = jo.getBoolean("status");
                    if (status) {
                        User mUser = new User();
                        // getString throws JSONException if token, sid, uid or nickname is
                        // missing, so the user is saved only when all four are present.
                        mUser.setToken(jo.getString("token"));
                        mUser.setSid(jo.getString("sid"));
                        mUser.setUid(jo.getString("uid"));
                        mUser.setNickname(jo.getString("nickname"));
                        Config.getInstance().setmUser(mUser);
                        // This saved list is the one LoginActivity checks when it chooses between
                        // the normal and special login screens.
                        FileUserInfoManager.getInstance().saveUser(mUser);
                        SDKLog.e(TAG, "User : " + Config.getInstance().getmUser().toString());

                        GmHttpManager.doGetGameURL(new HttpRequestCallback() {
                            @Override
                            public void onSuccess(String data) {
                                // HTTP callbacks run off the main thread; the loader is hidden
                                // through mHandler, and the activity finishes once the game opens.
                                mHandler.sendEmptyMessage(1);
                                baseActivity.goToActivity(GameActivity.class);
                                dofinish();
                            }

                            @Override
                            public void onFail(String error) {
                                mHandler.sendEmptyMessage(1);
                            }
                        });
                        // The level event is sent without waiting for the game URL request to
                        // answer.
                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put("af_success", "login success");
                        eventValue.put("af_level", 1);
                        // An af_level_achieved event with level 1 marks a successful login.
                        AppsFlyerLib.getInstance().trackEvent(getContext(), "af_level_achieved", eventValue);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    // The catch covers JSON parsing and anything thrown while saving the user or
                    // sending the event.
                    SDKLog.e(TAG, "login verify error...", e);
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFail(String error) {
                mHandler.sendEmptyMessage(1);
            }
        });
    }
}
