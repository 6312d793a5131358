/*
 * Sets up Google Play in-app billing when the activity is created, then uses the list of owned
 * purchases to reconcile locally stored payment records before choosing a login screen. A
 * successful setup starts an asynchronous inventory query, and its listener calls dopaybegin
 * whether or not the query succeeded. dopaybegin hands stored purchase ids that Google no longer
 * reports to PayInfoOrder.doNotifySucc and consumes owned SKUs that have no stored record. It then
 * starts PayFailedService if records remain and shows LoginFragment or SpecialLoginFragment. All
 * callbacks share mHelper, which onDestroy clears; every listener checks it before acting.
 */
package com.jalbetra.out.pg.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.jalbetra.out.pg.JALBETRA;
import com.jalbetra.out.pg.base.Config;
import com.jalbetra.out.pg.googleutil.IabHelper;
import com.jalbetra.out.pg.googleutil.IabResult;
import com.jalbetra.out.pg.googleutil.Inventory;
import com.jalbetra.out.pg.googleutil.Purchase;
import com.jalbetra.out.pg.manager.FileUserInfoManager;
import com.jalbetra.out.pg.model.PayNotify;
import com.jalbetra.out.pg.util.PayFailedService;
import com.jalbetra.out.pg.util.PayInfoOrder;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Becomes true only inside the setup callback, after setup has reported success.
     */
    boolean iap_is_ok = false;
    int notify_code = 0;
    private IabHelper mHelper;
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    // request code for the purchase flow
    static final int RC_REQUEST = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login fragment is not shown here; it appears only once the inventory query answers
        // and dopaybegin runs.
        initBilling();
    }

    public void initBilling() {
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);
        // startSetup answers later through the listener, so onDestroy may already have cleared
        // mHelper by then, which is why the callback checks it for null.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.e(TAG, "Problem setting up in-app billing:初始化失败 " + result);
                    // On setup failure the method returns before querying inventory, so dopaybegin
                    // does not run and no login fragment is added.
                    ToastHelper.toast(LoginActivity.this,"请安装谷歌相关插件后再进入游戏~");
                    return;
                }
                iap_is_ok = true;
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.i(TAG, "Google初始化成功.");
                if (iap_is_ok) {
                    try {
                        // If another asynchronous billing operation is running, the exception is
                        // only printed and mGotInventoryListener is not called.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
                }
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            SDKLog.i(TAG, "查询库存完成.");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // Even on failure, dopaybegin runs with the inventory the listener received, so
            // reconciliation and screen choice happen in both branches.
            if (result.isFailure()) {
                SDKLog.e(TAG, "查询库存失败: " + result);
                dopaybegin(inventory);
                SDKLog.e(TAG, "查询库存失败: getPurchaseId" + Config.getInstance().getmPayInfo().getPurchaseId());
                return;
            }
            SDKLog.i(TAG, "查询库存成功." + result);
            dopaybegin(inventory);
            SDKLog.i(TAG, "初始库存查询完成；启用主用户界面.");
        }
    };
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            SDKLog.i(TAG, "消耗完。购买（Purchase）： " + purchase + ", result: " + result);
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            if (result.isSuccess()) {

                SDKLog.i(TAG, "消费成功。Provisioning.");
            } else {
                SDKLog.e(TAG, "Error while consuming: " + result);
            }
        }
    };

    /**
     * Worked example: stored ids [a, b] and Google-owned [b, c]. needDeleteInGoogle yields [a] for
     * doNotifySucc; the re-read records are compared again and needDeleteInFile yields [c], which
     * is consumed. If records such as b remain, PayFailedService starts.
     */
    private void dopaybegin(Inventory inventory) {
        List<String> googleskulist = inventory.getAllOwnedSkus();
        List<PayNotify> payNotifyList = PayInfoOrder.doGetNotifyFailed();
        SDKLog.e(TAG, "payNotifyList --->    " + payNotifyList.toString());
        SDKLog.e(TAG, "allOwnedSkus --->    " + googleskulist.toString());
        List<String> fileskulist = findSkuFromFile(payNotifyList);
        //google中没有已购sku时，直接删除全部记录.
        if (googleskulist == null) {
            PayInfoOrder.doDeleteAll();
        } else {
            List<String> needdeletelist = needDeleteInGoogle(fileskulist, googleskulist);
            //应该在google中没有在file中有的才能进行删除。
            if (needdeletelist != null) {
                PayInfoOrder.doNotifySucc(needdeletelist);
            }
        }
        //重新获取，因为前面已经删除了部分记录。
        List<String> needConsumeList = needDeleteInFile(findSkuFromFile(PayInfoOrder.doGetNotifyFailed()), googleskulist);
        // Each owned SKU missing from the records is looked up in the inventory and consumed, with
        // mConsumeFinishedListener only logging the outcome.
        for (int i = 0; i < needConsumeList.size(); i++) {
            doConsumeFinish(inventory.getPurchase(needConsumeList.get(i)), mConsumeFinishedListener);
        }
        List<PayNotify> newpayNotifyList = PayInfoOrder.doGetNotifyFailed();
        SDKLog.e(TAG, "newpayNotifyList --->    " + newpayNotifyList.toString());
        if (newpayNotifyList != null && newpayNotifyList.size() != 0) {
            startService(new Intent(JALBETRA.getActivity(), PayFailedService.class));
        }
        SDKLog.d(TAG, FileUserInfoManager.getInstance().getUserList() + "");
        // A null saved-user list leads to the normal login screen; any list, even an empty one,
        // leads to SpecialLoginFragment.
        if (FileUserInfoManager.getInstance().getUserList() == null) {
            initFragment(new LoginFragment());
        } else {
            initFragment(new SpecialLoginFragment());
        }
    }

    /**
     * Returns the items of outlist that are absent from inlist, keeping outlist's order and
     * duplicates. For example, out [a, b] and in [b, c] give [a]. The result is never null, only
     * possibly empty.
     */
    public static List<String> needDeleteInGoogle(List<String> outlist, List<String> inlist) {
        List<String> needdelete = new ArrayList<String>();
        for (String str : outlist) {
            if (!inlist.contains(str)) {
                needdelete.add(str);
                SDKLog.e(TAG, "googleskulist里没有的是==>" + str);
            }
        }
        return needdelete;
    }

    /**
     * This is the reverse of needDeleteInGoogle: it returns the items of inlist that are absent
     * from outlist. With out [a, b] and in [b, c] the result is [c]; it is never null.
     */
    public static List<String> needDeleteInFile(List<String> outlist, List<String> inlist) {
        List<String> needdelete = new ArrayList<String>();
        for (String str : inlist) {
            if (!outlist.contains(str)) {
                needdelete.add(str);
                SDKLog.e(TAG, "fileskulist里没有的是==>" + str);
            }
        }
        return needdelete;
    }

    /**
     * 从pay file中获取sku信息，存储到List<String></>当中。
     *
     * @param list
     * @return payList
     */
    private List<String> findSkuFromFile(List<PayNotify> list) {
        // It yields one id per record, in record order, with duplicates kept.
        List<String> payList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            payList.add(list.get(i).getPurchaseId());
        }
        return payList;
    }

    /**
     * 进行消耗
     *
     * @param purchase
     * @param finish
     */
    private void doConsumeFinish(final Purchase purchase, final IabHelper.OnConsumeFinishedListener finish) {
        // The consume call is posted to the main looper, so consumeAsync runs on the UI thread
        // whichever thread dopaybegin was called from.
        Handler mHandler = new Handler(getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // consumeAsync throws if an earlier consume is still in progress; that
                    // purchase is then only logged and stays unconsumed.
                    mHelper.consumeAsync(purchase, finish);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error consuming gas. Another async operation in progress.");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dispose may throw; the catch lets onDestroy finish, and mHelper is nulled afterwards so
        // listeners still pending return early.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }
}
