/*
 * Hosts the SDK screens as a fullscreen activity with one container, content_guaimao, that holds
 * fragments: subclasses place the first one with initFragment, and BaseFragment swaps in the rest.
 * It also owns a reusable loading dialog that fragments drive through showLoading and
 * dismissLoading. The back key either pops the fragment back stack or, when the stack is empty,
 * opens GameExitDialog. Resource ids are resolved by name through Config.
 */
package com.jalbetra.out.pg.ui;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.jalbetra.out.pg.base.Config;

/**
 * 功能描述： activity基类
 */

public class BaseActivity extends FragmentActivity {


    private String TAG = getClass().getName();

    private AlertDialog loadingDialog = null;
    private ImageView loadingimg = null;
    private FragmentManager fragmentManager;
    GameExitDialog gameExitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws; content
        // transitions are needed for the scene animation in goToActivity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(getLayoutByName("activity_fragment_guaimao"));
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * 显示加载中
     */
    public void showLoading() {

        // The dialog is built on the first call and reused afterwards; dismissLoading and onPause
        // only hide it.
        if (loadingDialog == null) {
            loadingDialog = new AlertDialog.Builder(this).create();
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
        // This is set after show(), since AlertDialog installs its own content when first shown
        // and would otherwise replace this layout; each call inflates the layout again and finds
        // the image anew.
        loadingDialog.getWindow().setContentView(Config.getLayoutByName("layout_my_progress_guaimao"));
        loadingimg = loadingDialog.getWindow().findViewById(Config.getIdByName("iv_my_progress_loading_guaimao"));
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, Config.getAnimByName("loading_tip_guaimao"));
        hyperspaceJumpAnimation.setInterpolator(new LinearInterpolator());
        if (hyperspaceJumpAnimation != null) {
            loadingimg.startAnimation(hyperspaceJumpAnimation);
        }
    }

    /**
     * 隐藏加载中
     */
    public void dismissLoading() {
        // The showing check makes a call with no visible dialog do nothing; the animation is
        // stopped before the dismiss.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingimg.clearAnimation();
            loadingDialog.dismiss();
        }
    }

    /**
     * 跳转到另外一个界面，带有动画
     */
    @SuppressWarnings("rawtypes")
    public void goToActivity(Class clazz) {
        Intent mIntent = new Intent(this, clazz);
        // Scene transition options exist only from API 21; older devices get a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(mIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(mIntent);
        }
    }

    /**
     * 初始化第一个界面
     */
    protected void initFragment(Fragment startFragment) {
        // The first fragment is not put on the back stack, so back on it goes straight to the exit
        // dialog; commitAllowingStateLoss lets the commit run even after state was saved.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(getIdByName("content_guaimao"), startFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    // 使APP字体大小不会随着系统字体大小改变而改变
    @Override
    public Resources getResources() {
        // Every call resets a fresh Configuration to defaults, including font scale 1.0, and
        // applies it to the shared Resources, so text sizes ignore the system font setting.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }


    @Override
    /**
     * 返回退出
     */
    public void onBackPressed() {
        // With an empty back stack, a new GameExitDialog is built on every press; otherwise the
        // latest redirectFragment transaction is undone.
        if (fragmentManager.getBackStackEntryCount() == 0) {

            gameExitDialog = new GameExitDialog(this);
            gameExitDialog.show();
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the exit dialog from outliving the destroyed activity's window.
        if (gameExitDialog != null) {
            gameExitDialog.cancel();
            gameExitDialog = null;
        }
    }

    //==============get id by name========================
    public int getLayoutByName(String name) {
        return Config.getLayoutByName(name);
    }

    public int getDrawableByName(String name) {
        return Config.getDrawableByName(name);
    }

    public int getIdByName(String name) {
        return Config.getIdByName(name);
    }

    public int getStringByName(String name) {
        return Config.getStringByName(name);
    }

    public int getStyleByName(String name) {
        return Config.getStyleByName(name);
    }


}
