/*
 * Base for SDK fragments that live in a BaseActivity's content_guaimao container. It keeps a typed
 * reference to the host from onAttach. It switches screens by hiding itself and then adding or
 * showing the next fragment, with or without a back-stack entry.
 */
package com.jalbetra.out.pg.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

/**
 * 功能描述：fragment碎片基类
 */

public class BaseFragment extends Fragment {

    protected BaseActivity baseActivity;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        baseActivity = (BaseActivity) activity;
    }

    /**
     * 动态加载Fragment
     *
     * @param context
     * @param clazz
     * @return
     */

    public static <T> T getFragmentByName(Context context, Class<T> clazz) {
        // Fragment.instantiate creates the fragment through its public no-argument constructor;
        // the result is cast to T unchecked.
        return (T) Fragment.instantiate(context, clazz.getName());
    }

    protected void onBackPressed() {
        Log.d("TAG", "[onBackPressed]");
        baseActivity.onBackPressed();
    }

    /**
     * Same as redirectFragment but without addToBackStack, so back never returns to this fragment.
     */
    protected void redirectFragmentCantGoBack(Fragment fragment) {
        FragmentTransaction fragmentTrasaction = baseActivity.getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            fragmentTrasaction.hide(BaseFragment.this);
            fragmentTrasaction.add(baseActivity.getIdByName("content_guaimao"), fragment);

        } else {
            fragmentTrasaction.hide(BaseFragment.this);
            fragmentTrasaction.show(fragment);
        }
        fragmentTrasaction.commitAllowingStateLoss();
    }

    /**
     * 跳转另外一个Fragment
     *
     * @param fragment
     */
    protected void redirectFragment(Fragment fragment) {
        FragmentTransaction fragmentTrasaction = baseActivity.getSupportFragmentManager().beginTransaction();
        // A fragment that is already added is only shown again and no back-stack entry is made, so
        // back will not reverse that switch.
        if (!fragment.isAdded()) {
            fragmentTrasaction.hide(BaseFragment.this);
            fragmentTrasaction.add(baseActivity.getIdByName("content_guaimao"), fragment);
            fragmentTrasaction.addToBackStack(null);
        } else {
            fragmentTrasaction.hide(BaseFragment.this);
            fragmentTrasaction.show(fragment);
        }
        fragmentTrasaction.commitAllowingStateLoss();
    }

    /**
     * 取消当前界面
     */
    public void dofinish() {
        baseActivity.finish();
    }


}
