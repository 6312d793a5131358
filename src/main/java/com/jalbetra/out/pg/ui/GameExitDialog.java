/*
 * Asks whether to leave the game, using the gm_login_fast_tips layout with cancel and confirm
 * buttons. BaseActivity creates it when back is pressed on an empty back stack. Confirm reports
 * code 400 through CallBackManager and finishes that activity, while cancel only closes the
 * dialog.
 */
package com.jalbetra.out.pg.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbetra.out.pg.base.Config;
import com.jalbetra.out.pg.manager.CallBackManager;

/**
 * 功能描述：退出游戏提示框
 */

public class GameExitDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = GameExitDialog.class.getName();
    private TextView cancel_TV;
    private TextView confirm_TV;
    private TextView tips_TV;
    private Activity activity;
    private RelativeLayout close_RL;

    public GameExitDialog(@NonNull Activity context) {
        super(context, Config.getStyleByName("gm_dialog"));
        activity = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Outside touches are ignored, so only the buttons or the back key close it.
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout is set here, after requestWindowFeature, because window features cannot be
        // requested once content is set.
        initView();
    }

    private void initView() {
        View inflate = LayoutInflater.from(getContext()).inflate(Config.getLayoutByName("gm_login_fast_tips"), null, false);
        cancel_TV = inflate.findViewById(Config.getIdByName("tv_id_card_info_tips_cancel_gm"));
        confirm_TV = inflate.findViewById(Config.getIdByName("tv_id_card_info_tips_confirm_gm"));
        tips_TV = inflate.findViewById(Config.getIdByName("gm_toast_test_info_tips"));
        cancel_TV.setOnClickListener(this);
        confirm_TV.setOnClickListener(this);
        setContentView(inflate);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cancel_TV.getId()) {
            dismiss();
        }
        if (v.getId() == confirm_TV.getId()) {
            // The callback runs before finish(), and the activity's onDestroy then cancels this
            // dialog.
            CallBackManager.makeCallBack(400);
            activity.finish();
        }
    }
}
