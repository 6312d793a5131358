/*
 * Shows a static tip dialog built from gm_cant_pay_tips in the gm_dialog style. It has no handlers
 * of its own and closes on an outside touch or the back key.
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

import com.jalbetra.out.pg.base.Config;

/**
 * 功能描述：温馨提示
 */

public class CantPayDialog extends Dialog {
    private static final String TAG =CantPayDialog.class.getName() ;
    private Activity activity;

    public CantPayDialog(@NonNull Activity context) {
        super(context, Config.getStyleByName("gm_dialog"));
        activity =context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Unlike GameExitDialog, this dialog is cancelled by a touch outside it.
        setCanceledOnTouchOutside(true);
        // The transparent background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {

        View inflate = LayoutInflater.from(getContext()).inflate(Config.getLayoutByName("gm_cant_pay_tips"), null, false);
        setContentView(inflate);
    }
}
