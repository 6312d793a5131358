/*
 * Shown instead of LoginFragment when an account is saved: it offers the latest saved account and,
 * on login, chains two GmHttpManager requests: token login, then the game URL. The host's loading
 * dialog covers the wait; a failure hides it and shows a toast. The other button leads to
 * LoginFragment.
 */
package com.jalbetra.out.pg.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gm88.gmutils.ToastHelper;
import com.jalbetra.out.pg.JALBETRA;
import com.jalbetra.out.pg.base.Config;
import com.jalbetra.out.pg.listenner.HttpRequestCallback;
import com.jalbetra.out.pg.manager.FileUserInfoManager;
import com.jalbetra.out.pg.manager.GmHttpManager;
import com.jalbetra.out.pg.model.User;

/**
 * 已保存账号的登陆界面
 */
public class SpecialLoginFragment extends BaseFragment implements View.OnClickListener {

    private TextView nickname_TV;
    private TextView login_TV;
    private TextView other_TV;
    private User mUser;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(Config.getLayoutByName("gm_login_special_view"), null, false);
        nickname_TV = rootView.findViewById(Config.getIdByName("gm_special_nickname"));
        login_TV = rootView.findViewById(Config.getIdByName("gm_special_login"));
        other_TV = rootView.findViewById(Config.getIdByName("gm_special_other"));
        // getUserList returns null when nothing has been saved, so this line needs at least one
        // saved account. Index 0 is the most recently saved account.
        mUser = FileUserInfoManager.getInstance().getUserList().get(0);
        nickname_TV.setText(mUser.getNickname());
        login_TV.setOnClickListener(this);
        other_TV.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The buttons are matched by view id, so the two ids in the layout must differ.
        if (v.getId() == other_TV.getId()) {
            redirectFragment(BaseFragment.getFragmentByName(baseActivity, LoginFragment.class));
            return;
        }
        if (v.getId() == login_TV.getId()) {
            // The loading dialog stays up through both requests. Every success or failure path
            // then sends a message to mHandler, which dismisses it.
            baseActivity.showLoading();
            GmHttpManager.doTokenLogin(mUser.getToken(), new HttpRequestCallback() {
                @Override
                public void onSuccess(String data) {
                    // The game URL is requested only after token login succeeds. A failure at
                    // either step sends what=2.
                    GmHttpManager.doGetGameURL(new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String data) {
                            // The message only dismisses the loading dialog. goToActivity and
                            // dofinish are called directly from this callback, not through the
                            // handler.
                            mHandler.sendEmptyMessage(1);
                            baseActivity.goToActivity(GameActivity.class);
                            dofinish();
                        }

                        @Override
                        public void onFail(String data) {
                            mHandler.sendEmptyMessage(2);
                        }
                    });
                }

                @Override
                public void onFail(String data) {
                    mHandler.sendEmptyMessage(2);
                }
            });
        }
    }

    /**
     * A Handler made without a Looper binds to the looper of the thread that constructs this
     * fragment, and dismissLoading and the toast run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            baseActivity.dismissLoading();
            // what=1 (success) only dismisses the dialog; what=2 (failure) also shows the failure
            // toast.
            if (msg.what == 2) {
                ToastHelper.toast(JALBETRA.getActivity(), "登入失敗~");
            }
        }
    };
}
