/*
 * Dialog that shows a percentage in a progress bar and a text label. The views are bound in
 * onCreate, so before the dialog is created the bar and label fields are still null. Touches
 * outside the dialog do not cancel it.
 */
package com.jalbetra.out.pg.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbetra.out.pg.R;
import com.jalbetra.out.pg.base.Config;

public class CustomProgressDialog extends Dialog {
    private Context mContext;
    private int mResid;
    private TextView mLoadingTv;
    private LinearLayout mLoadingLL;
    private ImageView mImageView;
    private ProgressBar numberProgressBar;
    private AnimationDrawable mAnimation;
    private String mLoadingTip;
    private String oldLoadingTip;
    private int count=0;

    public CustomProgressDialog(Context context, int resid) {
        // The theme id comes from Config by the name sdk_dialog, not from a style constant in R.
        super(context, Config.getStyleByName("sdk_dialog"));
        mContext = context;
        mResid = resid;
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Shows the given progress percentage in the bar and the label.
     */
    public void setContent(int progress) {
        numberProgressBar.setProgress(progress);
        // The label is the raw number with a percent sign appended, so 45 shows as 45%. The value
        // is not clamped here.
        mLoadingTv.setText(progress + "%");
    }

    private void initData() {
    }

    private void initView() {
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.progress_dialog);

        mLoadingTv = findViewById(R.id.loadingTv);
        mLoadingLL = findViewById(R.id.progress_dialog_ll);
        mImageView = findViewById(R.id.loadingIv);
        numberProgressBar=findViewById(R.id.progress_bar);
    }

}
