/*
 * Runs a full-screen game page in a WebView and lets the page start Google Play in-app purchases
 * through a JavaScript bridge. When the page calls doGooglePay, the activity creates an order on
 * the server and stores its details in the Config singleton. It then sets up a fresh IabHelper,
 * queries the inventory and launches the purchase flow. When the purchase returns, it is recorded
 * locally through PayInfoOrder and reported to the order's notify URL. After a successful report
 * the purchase is consumed; a report that fails and is still pending is handed to
 * PayFailedService. Config carries the order, pay info and current Purchase between these
 * asynchronous callbacks, and a null mHelper tells late callbacks that the activity has been
 * destroyed.
 */
package com.jalbetra.out.pg.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.jalbetra.out.pg.JALBETRA;
import com.jalbetra.out.pg.R;
import com.jalbetra.out.pg.base.Config;
import com.jalbetra.out.pg.googleutil.IabHelper;
import com.jalbetra.out.pg.googleutil.IabHelper.IabAsyncInProgressException;
import com.jalbetra.out.pg.googleutil.IabHelper.OnConsumeFinishedListener;
import com.jalbetra.out.pg.googleutil.IabHelper.OnIabPurchaseFinishedListener;
import com.jalbetra.out.pg.googleutil.IabHelper.QueryInventoryFinishedListener;
import com.jalbetra.out.pg.googleutil.IabResult;
import com.jalbetra.out.pg.googleutil.Inventory;
import com.jalbetra.out.pg.googleutil.Purchase;
import com.jalbetra.out.pg.listenner.HttpRequestCallback;
import com.jalbetra.out.pg.manager.CallBackManager;
import com.jalbetra.out.pg.manager.FileUserInfoManager;
import com.jalbetra.out.pg.manager.GmHttpManager;
import com.jalbetra.out.pg.model.OrderInfo;
import com.jalbetra.out.pg.model.PayNotify;
import com.jalbetra.out.pg.model.Payinfo;
import com.jalbetra.out.pg.util.PayFailedService;
import com.jalbetra.out.pg.util.PayInfoOrder;
import com.jalbetra.out.pg.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏中心 Game Center
 */
public class GameActivity extends Activity {


    private static final String TAG = "GameActivity";
    /**
     * Loading dialog shown as soon as the view is built. The page's load progress updates it, the
     * page closes it through doCancelLoading, and onDestroy dismisses it.
     */
    private CustomProgressDialog dialog;

    /**
     * Holds only the most recent exit dialog, so that onDestroy can cancel it.
     */
    GameExitDialog gameExitDialog;
    private WebView mWvGala;
    /**
     * Set to true only after billing setup succeeds; nothing in this class sets it back to false.
     */
    boolean iap_is_ok = false;

    // (arbitrary) request code for the purchase flow
    // 请求码（任意）购买流程
    static final int RC_REQUEST = 1001;
    int notify_code = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flags are set before initView calls setContentView, so the window is laid
        // out without the status bar from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        initView();
        // Must run after initView, because it configures the mWvGala and dialog that initView
        // creates.
        initWebView();
    }


    /**
     * Builds the WebView in code and uses it as the whole content view. The progress dialog starts
     * at once and stays up until the page or onDestroy closes it.
     */
    private void initView() {
        mWvGala = new WebView(this);
        this.setContentView(mWvGala);
        dialog = new CustomProgressDialog(this, R.drawable.frame);
        dialog.show();

    }

    @SuppressLint("JavascriptInterface")
    @SuppressWarnings("deprecation")
    private void initWebView() {
        // setMediaPlaybackRequiresUserGesture exists only from API 17, so the call is guarded;
        // below that level, media autoplay keeps the platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWvGala.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Together with LOAD_NO_CACHE below, this makes the game page load fresh from the network
        // on every launch instead of from a stored copy.
        mWvGala.clearCache(true);
        mWvGala.clearHistory();

        // 如果访问的页面中要与Javascript交互，则webView必须设置支持Javascript
        mWvGala.getSettings().setJavaScriptEnabled(true);
        mWvGala.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWvGala.getSettings().setUseWideViewPort(true);
        mWvGala.getSettings().setDomStorageEnabled(true);
        mWvGala.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWvGala.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 把页面视图变成结合屏幕自动调整为一列自适应屏幕。
        mWvGala.getSettings().setLoadWithOverviewMode(false);

        mWvGala.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // File-scheme access is turned off, so page scripts cannot read local files through file
        // URLs.
        mWvGala.getSettings().setAllowFileAccess(false);
        mWvGala.getSettings().setAllowFileAccessFromFileURLs(false);
        mWvGala.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // 进入WebView的Page 重载URL
        mWvGala.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                // Only the game's own host loads here, where the GooglePay bridge is exposed;
                // other sites open outside the game.
                Uri uri = Uri.parse(url);
                // Compares only hosts, so any path or query on the configured game host stays in
                // the WebView. TextUtils.equals treats two nulls as equal: a URL with no host,
                // such as a mailto link, stays inside only if the configured download URL also has
                // no host.
                if (TextUtils.equals(uri.getHost(), Uri.parse(Config.getInstance().getmGame().getDown_url()).getHost())) {
                    v.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                // Returning true tells the WebView that navigation has been handled here,
                // whichever branch ran.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        mWvGala.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Passes the 0 to 100 load percentage straight to the loading dialog.
                dialog.setContent(newProgress);
            }
        });
        SDKLog.e(TAG, "URL : " + Config.getInstance().getmGame().getDown_url());
        mWvGala.loadUrl(Config.getInstance().getmGame().getDown_url());
        // Registers the bridge under the name GooglePay, so page scripts call
        // GooglePay.doGooglePay, GooglePay.spot and GooglePay.doCancelLoading.
        mWvGala.addJavascriptInterface(new GooglePay(), "GooglePay");
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; each press builds and shows a new exit
        // dialog.
        gameExitDialog = new GameExitDialog(this);
        gameExitDialog.show();
    }


    /**
     * 程序运行 判断当前是哪个订单在消耗
     *
     * @param inventory
     */
    private void dopaybegin(Inventory inventory) {
        // Reconciles payments saved locally as not yet reported with the SKUs that Google reports
        // as owned. Example: saved {a,b}, owned {b,c}. needDeleteInGoogle gives [a], which is
        // passed to doNotifySucc. The saved list is then read again, so the second comparison sees
        // that change. needDeleteInFile then gives the owned SKUs missing from it, such as c, and
        // those are consumed.
        List<String> allOwnedSkus = inventory.getAllOwnedSkus();
        List<PayNotify> payNotifyList = PayInfoOrder.doGetNotifyFailed();
        SDKLog.e(TAG, "payNotifyList --->    " + payNotifyList.toString());
        SDKLog.e(TAG, "allOwnedSkus --->    " + allOwnedSkus.toString());
        List<String> fileSkulist = findSkuFromFile(payNotifyList);
        if (allOwnedSkus == null) {
            // If the inventory has no owned list, every local payment record is deleted.
            PayInfoOrder.doDeleteAll();
        } else {
            List<String> googleList = needDeleteInGoogle(fileSkulist, allOwnedSkus);
            if (googleList != null)
                PayInfoOrder.doNotifySucc(googleList);
        }
        List<String> inthegoogle = findSkuFromFile(PayInfoOrder.doGetNotifyFailed());
        List<String> aList = needDeleteInFile(inthegoogle, allOwnedSkus);
        // One consume request is posted for each owned SKU that has no local pending record.
        for (int i = 0; i < aList.size(); i++) {
            Purchase purchase = inventory.getPurchase(aList.get(i));
            doConsumeFinish(purchase, mConsumeFinishedListener);
        }
        List<PayNotify> newpayNotifyList = PayInfoOrder.doGetNotifyFailed();
        SDKLog.e(TAG, "newpayNotifyList --->    " + newpayNotifyList.toString());
        // If any saved record is still pending after reconciliation, PayFailedService is started
        // to keep retrying the report.
        if (newpayNotifyList == null || newpayNotifyList.size() == 0) {
        } else {
            Intent intent = new Intent(JALBETRA.getActivity(), PayFailedService.class);
            startService(intent);
        }
        SDKLog.d(TAG, FileUserInfoManager.getInstance().getUserList().size() + "");
    }


    // 触发(提交)支付行为
    public void toBuyGooglepay() {
        SDKLog.i(TAG, "开始购买");
        // 读取订单号
        String orderId = Config.getInstance().getmPayInfo().getOrderId();
        try {
            // 以订单号作为 developer payload 发起购买
            mHelper.launchPurchaseFlow(this, Config.getInstance().getmPayInfo().getPurchaseId(), RC_REQUEST,
                    mPurchaseFinishedListener, orderId);
        } catch (Exception e) {
            // Any failure to launch the flow, such as another async billing operation still
            // running, becomes message 1. mHandler turns it into a toast on the main thread.
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mHelper is null before any purchase has started and after onDestroy; either way there is
        // no billing result to process.
        if (mHelper == null)
            return;
        if (requestCode == RC_REQUEST && resultCode == 0 && data == null) {
            // 用户点返回取消支付时，resultCode＝0,intent为空，如果不处理就会闪退，google提供的iabUtil也没有处理
            Toast.makeText(this, getResources().getString(Config.getStringByName("gm_cant_pay_title"))
                    + getResources().getString(Config.getStringByName("gm_cant_pay_info")), Toast.LENGTH_LONG
            ).show();
            return;
        }

        // Pass on the activity result to the helper for handling
        try {
            // The helper returns false for request codes it did not start. When it handles one, it
            // calls mPurchaseFinishedListener. Exceptions are swallowed here so that the raw-data
            // handling below still runs.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to
                // in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                SDKLog.i("MyLog1", "onActivityResult handled by IABUtil.");
            }
        } catch (Exception e) {
            e.printStackTrace();
		}



        // The purchase result is handled a second time here from the raw intent extras,
        // independently of the listener. RESPONSE_CODE defaults to 0 when absent.
        if (requestCode == RC_REQUEST) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            SDKLog.i(TAG, "responseCode：： " + responseCode);
            SDKLog.i(TAG, "purchaseData：： " + purchaseData);
            SDKLog.i(TAG, "dataSignature：： " + dataSignature);
            if (resultCode == Activity.RESULT_OK) {
                // 支付成功调用此方法
                try {
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    // The analytics values come from the OrderInfo that doGooglePay saved before
                    // the server order was created.
                    eventValue.put(AFInAppEventParameterName.PRICE, Config.getInstance().getOrderInfo().getCoins());
                    eventValue.put(AFInAppEventParameterName.CONTENT, Config.getInstance().getOrderInfo().getProductName());
                    eventValue.put(AFInAppEventParameterName.RECEIPT_ID, Config.getInstance().getOrderInfo().getDeveloperinfo());
                    AppsFlyerLib.getInstance().trackEvent(JALBETRA.getActivity(), AFInAppEventType.PURCHASE, eventValue);


                    // The purchase is written to the local store before the network report, so a
                    // report that fails can later be resent by PayFailedService from this record.
                    PayInfoOrder.doPaySucc(responseCode, purchaseData, dataSignature, Config.getInstance().getmPayInfo().getPurchaseId(), Config.getInstance().getmPurchase());
                    SDKLog.e(TAG, "doPaySucc... " + PayInfoOrder.doGetNotifyFailed().toString());
                    // Parsed before the report is sent. If purchaseData is not valid JSON, the
                    // report is skipped and the game gets callback 202. The local record from
                    // doPaySucc has already been written by then.
                    JSONObject jo = new JSONObject(purchaseData);
                    GmHttpManager.doPostPaySucc(Config.getInstance().getmPayInfo().getNotify_url(), responseCode,
                            purchaseData, dataSignature, new HttpRequestCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    SDKLog.e(TAG, "ResultonSuccess    " + result);
                                    // Marks the record as reported, then consumes the Purchase
                                    // held in Config, which was set from the inventory query or
                                    // the purchase listener.
                                    PayInfoOrder.doNotifySucc(purchaseData, dataSignature);
                                    SDKLog.e(TAG, "getmPurchase + " + Config.getInstance().getmPurchase().toString());
                                    doConsumeFinish(Config.getInstance().getmPurchase(), mConsumeFinishedListener);
                                }

                                @Override
                                public void onFail(String result) {
                                    SDKLog.e(TAG, "ResultononFail    " + result);
                                    // A record still pending for this SKU (position other than -1)
                                    // goes to the retry service. If none is pending, the payment
                                    // is treated as reported and consumed.
                                    if (PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()) != -1) {
                                        Intent intent = new Intent(JALBETRA.getActivity(), PayFailedService.class);
                                        startService(intent);
                                    } else {
                                        PayInfoOrder.doNotifySucc(purchaseData, dataSignature);
                                        doConsumeFinish(Config.getInstance().getmPurchase(), mConsumeFinishedListener);
                                    }
                                }
                            });
                    // The report above is asynchronous, so this log may appear before either
                    // callback runs.
                    SDKLog.i(TAG, "You have bought the " + jo.getString("productId") + ". Excellent choice,adventurer!");
                } catch (JSONException e) {
                    CallBackManager.makeCallBack(202, "pay failed");
                    SDKLog.i(TAG, "Failed to parse purchase data.");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts through a Handler on the main looper, so consumeAsync always starts on the main
     * thread, whatever thread calls this. mHelper is read only when the runnable runs.
     */
    private void doConsumeFinish(final Purchase purchase, final OnConsumeFinishedListener oncon) {
        Handler handle = new Handler(getMainLooper());
        handle.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mHelper.consumeAsync(purchase, oncon);
                } catch (IabAsyncInProgressException e) {
                    e.printStackTrace();
                    // When another async operation is in progress, the consume is not started, and
                    // it is not retried here.
                    Log.e(TAG, "Error consuming gas. Another async operation in progress.");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Closes the dialogs and destroys the WebView before disposing the billing helper.
        super.onDestroy();
        if (gameExitDialog != null) {
            gameExitDialog.cancel();
            gameExitDialog = null;
        }
        dialog.dismiss();
        mWvGala.destroy();
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (Exception e) {
                e.printStackTrace();
			}
		}
        // Cleared even when dispose throws; every billing listener checks this null and returns
        // early.
        mHelper = null;
    }

    /**
     * Runs once for each server order. Each call builds a new helper, and the chain is setup, then
     * inventory query, then mGotInventoryListener, then toBuyGooglepay. A failed setup only logs,
     * so no purchase flow opens.
     */
    public void initBilling() {
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.i(TAG, "初始化完成.");
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing:初始化失败 " + result);
                    return;
                }
                // The flag is set before the null check, so it stays true even when the activity
                // has already been destroyed.
                iap_is_ok = true;

                if (mHelper == null) {
                    return;
                }
                // IAB is fully set up. Now, let's get an inventory of stuff we
                // own.
                Log.i(TAG, "Google初始化成功.");
                if (iap_is_ok) {
                    try {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
                }
            }
        });
    }

    // Listener that's called when we finish querying the items and
    // subscriptions we
    // own
    QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryFinishedListener() {
        // The only caller of toBuyGooglepay in this class. A failed query only logs, so the player
        // sees no purchase screen.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            SDKLog.i(TAG, "查询库存完成.");
            // Have we been disposed of in the meantime? If so, quit.
            // 已经被处置的手段?如果是这样,退出。
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                SDKLog.e(TAG, "查询库存失败: " + result);
                SDKLog.e(TAG, "查询库存失败: getPurchaseId" + Config.getInstance().getmPayInfo().getPurchaseId());
                return;
            }

            SDKLog.i(TAG, "查询库存成功." + result);
            // 成功设置  mPurchase
            // 传入 库存对象
            Config.getInstance().setmPurchase(inventory.getPurchase(Config.getInstance().getmPayInfo().getPurchaseId()));
            SDKLog.i(TAG, "初始库存查询完成；启用主用户界面.");
            // 正式调起 商品
            toBuyGooglepay();
        }
    };


    // Callback for when a purchase is finished
    // 回调的时候一个采购是结束了
    OnIabPurchaseFinishedListener mPurchaseFinishedListener = new OnIabPurchaseFinishedListener() {
        // Invoked by the helper from handleActivityResult, before the raw-data handling in
        // onActivityResult.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            SDKLog.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // if we were disposed of in the meantime, quit.
            // 如果mhelper对象是空的 直接return
            if (mHelper == null)
                return;

            // On failure with response 7 and no purchase object, a stored record for this SKU
            // decides the path. With no record, the owned purchase from the inventory query is
            // consumed. With a record, its saved data is posted to the notify URL again, and on
            // success the record is marked and the purchase consumed.
            if (result.isFailure()) {
                // 7: 商品已拥有（未消耗）
                if (result.getResponse() == 7) {
                    ToastHelper.toast(GameActivity.this, "商品正在快马加鞭运来~~");
                    SDKLog.d(TAG, "商品未消耗");
                    if (purchase == null) {
                        List<PayNotify> payNotifyList = PayInfoOrder.doGetNotifyFailed();
                        SDKLog.d(TAG, "payNotifyList.size :   " + payNotifyList.size());
                        if (PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()) == -1) {
                            doConsumeFinish(Config.getInstance().getmPurchase(), mConsumeFinishedListener);
                        } else {
                            final PayNotify payNotify = payNotifyList.get(PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()));
                            // Extra guard that the record found by position really belongs to the
                            // SKU being bought before its data is resent.
                            if (payNotify.getPurchaseId().equals(Config.getInstance().getmPayInfo().getPurchaseId())) {
                                GmHttpManager.doPostPaySucc(Config.getInstance().getmPayInfo().getNotify_url(),
                                        payNotify.getResponseCode(), payNotify.getPurchaseData(), payNotify.getDataSignature(), new HttpRequestCallback() {

                                            @Override
                                            public void onSuccess(String result) {
                                                SDKLog.e(TAG, "购买完成onSuccess    " + result);
                                                PayInfoOrder.doNotifySucc(payNotify.getPurchaseData(), payNotify.getDataSignature());
                                                doConsumeFinish(Config.getInstance().getmPurchase(), mConsumeFinishedListener);
                                            }

                                            @Override
                                            public void onFail(String result) {
                                                SDKLog.e(TAG, "购买完成onFail    " + result);
                                                // As in onActivityResult, a record that is still
                                                // pending goes to the retry service; otherwise the
                                                // purchase is consumed.
                                                if (PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()) != -1) {
                                                    Intent intent = new Intent(JALBETRA.getActivity(), PayFailedService.class);
                                                    startService(intent);
                                                } else {
                                                    doConsumeFinish(Config.getInstance().getmPurchase(), mConsumeFinishedListener);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                    // This toast is shown for every response-7 case, whichever branch ran above.
                    ToastHelper.toast(JALBETRA.getActivity(), "商品未消耗~");
                } else if (result.getResponse() == -1003) {
                    SDKLog.i("MyLog1", "购买完成.");
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put(AFInAppEventParameterName.REVENUE, Config.getInstance().getmPayInfo().getPurchaseId());
                    // ( 2 ) String 类型 , 用于存放游戏内的商品详情描述
                    eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "category_a");
                    eventValue.put(AFInAppEventParameterName.CONTENT_ID, purchase.getOrderId());
                    // ( 4 ) String 类型 , 用于存放购买交易的币种 (CNY、USD 等 )
                    eventValue.put(AFInAppEventParameterName.CURRENCY, "CNY");
                    AppsFlyerLib.getInstance().trackEvent(GameActivity.this, AFInAppEventType.PURCHASE, eventValue);
                    CallBackManager.makeCallBack(200, purchase.getDeveloperPayload());
                    SDKLog.e(TAG, purchase.getOriginalJson());
                    if (purchase.getSku().equals(Config.getInstance().getmPayInfo().getPurchaseId())) {
                        SDKLog.i(TAG, "购买的是:" + purchase.getSku());
                        SDKLog.e(TAG, "setmPurchase + " + purchase);
                        Config.getInstance().setmPurchase(purchase);

                    }
                }
                // Every failure path, including the 7 and -1003 cases, ends here with a log and a
                // return.
                Log.e(TAG, "Error purchasing: " + result);
                return;
            } else if (result.getResponse() == -1003) {
                SDKLog.i("MyLog1", "购买完成.");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.REVENUE, Config.getInstance().getmPayInfo().getPurchaseId());
                // ( 2 ) String 类型 , 用于存放游戏内的商品详情描述
                eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "category_a");
                eventValue.put(AFInAppEventParameterName.CONTENT_ID, purchase.getOrderId());
                // ( 4 ) String 类型 , 用于存放购买交易的币种 (CNY、USD 等 )
                eventValue.put(AFInAppEventParameterName.CURRENCY, "CNY");
                AppsFlyerLib.getInstance().trackEvent(GameActivity.this, AFInAppEventType.PURCHASE, eventValue);
                CallBackManager.makeCallBack(200, purchase.getDeveloperPayload());
                SDKLog.e(TAG, purchase.getOriginalJson());
                if (purchase.getSku().equals(Config.getInstance().getmPayInfo().getPurchaseId())) {
                    SDKLog.i(TAG, "购买的是" + purchase.getSku());
                    Config.getInstance().setmPurchase(purchase);

                }
            }
        }
    };


    // Called when consumption is complete
    OnConsumeFinishedListener mConsumeFinishedListener = new OnConsumeFinishedListener() {
        // Only logs the outcome; a failed consume is not retried from here.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            SDKLog.i(TAG, "消耗完。购买（Purchase）： " + purchase + ", result: " + result);
            // If we were disposed of in the meantime, quit.
            //如果我们在这期间被处置，退出。
            if (mHelper == null)
                return;

            if (result.isSuccess()) {
                SDKLog.i(TAG, "消费成功。Provisioning.");
            } else {
                SDKLog.e(TAG, "Error while consuming: " + result);
            }
        }
    };

    /**
     * Created during activity construction on the main thread, so messages from background
     * callbacks show their toasts on the UI thread. what 1 is a launch failure with a fixed text;
     * what 2 carries the server's order-creation error string in obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(GameActivity.this, "无法完成谷歌支付", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    String error = (String) msg.obj;
                    ToastHelper.toast(JALBETRA.getActivity(), error);
                    break;
                default:
                    break;
            }

        }
    };

    // Google支付验证公钥
    String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiMnvd8r8tgm46vzpoivSEW4qbxoMn779BiWewstCw1m6PSrq/uOMf8S+RFSxqaPdxUuPvCIT5bLYCt6mmVsAjfVbpiWgSYgufrgqYmLWhi9SD7eEDrrhPx7fvAuQEgQN3qFD96hQFH36WhbJE7vy9FxKw5TOzKjN76GCAhUQSacAmqoBkXqmzdP1gth9eBPTq7T9mPkJfsz66pw/G95ikhp7nJMOoIZoydhjI1oIU/z+4qySFrdSMnpnh4MfXOJiljpuJv1ttWu47FFuIN4ey6b/aLJXnZE3lmLWu2Zyp0uhp5OGfmlVpX3sGi2l2VXxXdynPV7jNE1y9Kex3oOneQIDAQAB";

    /**
     * The helper object
     */
    private IabHelper mHelper;

    /**
     * Returns the entries of the first list that are missing from the second, in order and keeping
     * duplicates. Example: file [a,b,a], google [b] gives [a,a]. Each contains call scans the
     * whole list.
     */
    public static List<String> needDeleteInGoogle(List<String> fileskulist, List<String> googleskulist) {
        List<String> payNotifyList = new ArrayList<String>();
        for (String googles : fileskulist) {
            if (!googleskulist.contains(googles)) {
                payNotifyList.add(googles);
                SDKLog.e(TAG, "googleskulist里没有的是==>" + googles);
            }
        }
        return payNotifyList;
    }

    /**
     * The reverse comparison: returns the entries of the second list that are missing from the
     * first. Example: file [b], google [b,c] gives [c].
     */
    public static List<String> needDeleteInFile(List<String> fileskulist, List<String> googleskulist) {
        List<String> payNotifyList = new ArrayList<String>();
        for (String googles : googleskulist) {
            if (!fileskulist.contains(googles)) {
                payNotifyList.add(googles);
                SDKLog.e(TAG, "fileskulist里没有的是==>" + googles);
            }
        }
        return payNotifyList;
    }

    /**
     * 发现本地文件内skulist
     *
     * @param payNotifyList
     */
    private List<String> findSkuFromFile(List<PayNotify> payNotifyList) {
        List<String> skuList = new ArrayList<String>();
        for (int i = 0; i < payNotifyList.size(); i++) {
            skuList.add(payNotifyList.get(i).getPurchaseId());
        }
        return skuList;
    }

    /**
     * 删除掉本地文件内skuList
     */

    private List<Integer> deleteSkuFromFile(List<String> payNotifyList, List<String> skuList) {
        // Collects, for each SKU, every index in payNotifyList that holds it, grouped by SKU.
        // Example: payNotifyList [a,b,a], skuList [a] gives [0,2].
        List<Integer> deleteList = new ArrayList<Integer>();
        for (int i = 0; i < skuList.size(); i++) {
            String sku = skuList.get(i);
            for (int j = 0; j < payNotifyList.size(); j++) {
                if (sku.equals(payNotifyList.get(j)))
                    deleteList.add(j);
            }
        }
        return deleteList;
    }

    /**
     * Collects the indices in googleskulist of each entry of payNotifyList, then reads them back
     * in reverse. Example: payNotifyList [a,b], google [b,a,c] gives indices [1,0], so the result
     * is [b,a].
     */
    private List<String> xiaofeiSkuFromGoogle(List<String> payNotifyList, List<String> googleskulist) {
        List<String> cacheOrderId = new ArrayList<String>();
        List<Integer> xiaofeiList = new ArrayList<Integer>();
        for (int i = 0; i < payNotifyList.size(); i++) {
            String temp = payNotifyList.get(i);
            for (int j = 0; j < googleskulist.size(); j++) {
                if (temp.equals(googleskulist.get(j))) {
                    xiaofeiList.add(j);
                }
            }
        }
        for (int x = xiaofeiList.size() - 1; x >= 0; x--) {
            cacheOrderId.add(googleskulist.get(xiaofeiList.get(x)));
        }
        return cacheOrderId;
    }


    /**
     * Methods called by page scripts through the bridge registered as GooglePay; WebView runs them
     * on a background thread, not the UI thread.
     */
    public class GooglePay {

        @JavascriptInterface
        public void doGooglePay(String orderJson) {
            SDKLog.d(TAG, "GooglePay" + orderJson);
            try {
                JSONObject googlepay = new JSONObject(orderJson);
                String productName = googlepay.getString("productName");
                String price = googlepay.getString("price");
                String extra = googlepay.getString("extra");
                OrderInfo order = new OrderInfo();
                order.setCoins(price);
                order.setDeveloperinfo(extra);
                order.setProductName(productName);
                Config.getInstance().setOrderInfo(order);
                GmHttpManager.doCreatOrder(productName, price, extra, new HttpRequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            Payinfo pay = new Payinfo();
                            // The order response must hold order_id at the top level and a
                            // channel_order_info object with notify_url and productId. That
                            // productId becomes the SKU sent to Google.
                            pay.setNotify_url(jo.getJSONObject("channel_order_info").getString("notify_url"));
                            pay.setOrderId(jo.getString("order_id"));
                            pay.setPurchaseId(jo.getJSONObject("channel_order_info").getString("productId"));
                            Config.getInstance().setmPayInfo(pay);
                            // Billing starts only after Payinfo is stored, because the inventory
                            // listener and toBuyGooglepay read it from Config.
                            initBilling();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String result) {
                        // The server's failure text goes to mHandler as message 2 to be shown as a
                        // toast.
                        Message message = new Message();
                        message.what = 2;
                        message.obj = result;
                        mHandler.sendMessage(message);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void spot(String extra) {
            SDKLog.d(TAG, "spot :  " + extra);
            try {
                JSONObject spotjo = new JSONObject(extra);
                String spotType = spotjo.getString("spotType");
                // The nested string is parsed once per field; if any of the three fields is
                // missing, the whole call stops before any event or role update.
                String roleName = new JSONObject(spotjo.getString("extra")).getString("roleName");
                String roleServer = new JSONObject(spotjo.getString("extra")).getString("roleServer");
                String roleLevel = new JSONObject(spotjo.getString("extra")).getString("roleLevel");
                if (spotType.equals("2")) {
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put(AFInAppEventParameterName.SUCCESS, "TUTORIAL_COMPLETION");
                    AppsFlyerLib.getInstance().trackEvent(GameActivity.this, "af_tutorial_completion", eventValue);
                } else if (spotType.equals("3")) {
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put(AFInAppEventParameterName.LEVEL, roleLevel);
                    AppsFlyerLib.getInstance().trackEvent(GameActivity.this, "af_level_achieved", eventValue);
                }
                GmHttpManager.doUpadateRole(spotType, roleLevel, roleName, roleServer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void doCancelLoading() {
            SDKLog.d(TAG, "doCancelLoading ");

            dialog.cancel();
        }
    }
}
