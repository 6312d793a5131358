/*
 * Displays the email login layout and sends clicks on its back and email views to one handler; the
 * back view hands the press to the host activity.
 */
package com.jalbetra.out.pg.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbetra.out.pg.base.Config;

/**
 * 邮件登陆界面
 */

public class EmailFragment extends BaseFragment implements View.OnClickListener {

    private TextView mEmail;
    private ImageView mBack;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the attach flag is ignored, so the view is returned unattached and the
        // fragment manager adds it to the container.
        View rootView = inflater.inflate(Config.getLayoutByName("gm_login_email_view"), null, true);
        mBack = rootView.findViewById(Config.getIdByName("gm_email_back"));
        mEmail = rootView.findViewById(Config.getIdByName("gm_login_email"));
        mBack.setOnClickListener(this);
        mEmail.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() ==mBack.getId()){
            // The host pops the back stack, or shows the exit dialog if the stack is empty.
            baseActivity.onBackPressed();
            return;
        }
    }
}
