/*
 * Billing stand-in for the Google Play in-app billing helper (googleutil): no store can be
 * reached here, so it answers unpaid. Setup succeeds; the store is one list of owned, unconsumed
 * purchases for the whole process. A purchase flow starts the store's purchase screen with
 * startActivityForResult and waits: nothing in the app answers it, so nothing is paid. Only a
 * result handed back to the activity (handleActivityResult) makes a purchase owned; its signature
 * is checked against the public key. Listeners are called on the main thread.
 */
package com.jalbetra.out.pg.googleutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {
    private static final String TAG = "IabHelper";
    /** The store's purchase screen that launchPurchaseFlow starts. */
    public static final String ACTION_PURCHASE = "com.jalbetra.out.pg.googleutil.PURCHASE";
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();

    private final String mPublicKey;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private String mAsyncOperation;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Always reports success, posted to the main thread; the Play billing sample's IabHelper binds
     * to the billing service and can report it unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    /**
     * No check that setup has finished, so a query works without startSetup; the sample throws
     * IllegalStateException then.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("queryInventory");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory;
                synchronized (OWNED) {
                    inventory = new Inventory(new LinkedHashMap<>(OWNED));
                }
                flagEndAsync();
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        synchronized (OWNED) {
            if (OWNED.containsKey(sku)) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(7, "Item already owned"), null);
                return;
            }
        }
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        // Starts an Activity for result with this action, where the sample gets a buy intent from
        // the billing service and uses startIntentSenderForResult.
        act.startActivityForResult(new Intent(ACTION_PURCHASE)
                .putExtra("sku", sku).putExtra("developerPayload", extraData), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // A cancel, other result codes and missing data all give -1005 here; the sample keeps
        // -1005 for a cancel and gives -1006 or -1002 for the others.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(-1005, "Purchase canceled or failed."), null);
            return true;
        }
        int response = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (response != 0 || purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(response != 0 ? response : -1008, "Purchase failed."), null);
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(purchaseData);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(-1002, "Bad purchase data."), null);
            return true;
        }
        synchronized (OWNED) {
            OWNED.put(purchase.getSku(), purchase);
        }
        if (verify(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(-1003, "Signature verification failed for sku " + purchase.getSku()), purchase);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean consumed;
                synchronized (OWNED) {
                    consumed = purchase != null && OWNED.remove(purchase.getSku()) != null;
                }
                flagEndAsync();
                listener.onConsumeFinished(purchase, consumed
                        ? new IabResult(0, "Successful consume")
                        : new IabResult(8, "Item not owned"));
            }
        });
    }

    /**
     * Only drops the purchase listener; the sample also unbinds from the billing service.
     */
    public void dispose() {
        mPurchaseListener = null;
    }

    private boolean verify(String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            if (mDebugLog) Log.d(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        if (mDebugLog) Log.d(TAG, "Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }
}
