/*
 * Asks the user to confirm a fast login and, on confirm, chains two GmHttpManager requests: fast
 * login, then the game URL. The host's loading dialog covers the wait. Results reach mHandler as
 * message 1 for success or 2 for failure; both hide the dialog, and a failure also shows a toast.
 * On full success, the host opens GameActivity and finishes itself.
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
import com.jalbetra.out.pg.manager.GmHttpManager;

/**
 * 快速登陆的界面
 */
public class FastLoginFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = FastLoginFragment.class.getName();
    private TextView cancel_TV;
    private TextView confirm_TV;
    private TextView tips_TV;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(Config.getLayoutByName("fragment_fastlogin_view"), null, true);
        cancel_TV = rootView.findViewById(Config.getIdByName("tv_id_card_info_tips_cancel_gm"));
        confirm_TV = rootView.findViewById(Config.getIdByName("tv_id_card_info_tips_confirm_gm"));
        tips_TV = rootView.findViewById(Config.getIdByName("gm_toast_test_info_tips"));
        cancel_TV.setOnClickListener(this);
        confirm_TV.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        // Cancel goes through the host's back handling, which pops the back stack or shows the
        // exit dialog.
        if (v.getId() == cancel_TV.getId()) {
            baseActivity.onBackPressed();
            return;
        }
        if (v.getId() == confirm_TV.getId()) {
            /*   使用快速登录*/
            baseActivity.showLoading();
            // The URL request starts only inside the login success callback, so a failed login
            // never reaches it; a failure at either step posts message 2.
            GmHttpManager.doFastLogin( new HttpRequestCallback() {
                @Override
                public void onSuccess(String data) {
                    GmHttpManager.doGetGameURL( new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String data) {
                            //成功跳转，隐藏对话框
                            Message mMessage = new Message();
                            mMessage.what = 1;
                            // The dialog is hidden through the handler, while the switch to
                            // GameActivity and dofinish, which finishes the whole host activity,
                            // run directly in this callback.
                            mHandler.sendMessage(mMessage);
                            baseActivity.goToActivity(GameActivity.class);
                            dofinish();
                        }

                        @Override
                        public void onFail(String data) {
                            Message mMessage = new Message();
                            mMessage.what = 2;
                            mHandler.sendMessage(mMessage);
                        }
                    });
                }

                @Override
                public void onFail(String data) {
                    Message mMessage = new Message();
                    mMessage.what = 2;
                    mHandler.sendMessage(mMessage);
                }
            });
        }
    }
    /**
     * Created during field initialization, so it is bound to the Looper of the thread that
     * constructs the fragment, and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://登录成功，隐藏加载框
                    baseActivity.dismissLoading();
                    break;
                case 2://登录失败
                    baseActivity.dismissLoading();
                    // The toast takes JALBETRA.getActivity() as its context, not baseActivity.
                    ToastHelper.toast( JALBETRA.getActivity(),"登入失敗~");
                    break;
            }
        }
    };
}
