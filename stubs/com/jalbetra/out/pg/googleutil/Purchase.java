/*
 * Part of the billing stand-in (see IabHelper): one purchase, read from the store's purchase JSON.
 */
package com.jalbetra.out.pg.googleutil;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String mOriginalJson;
    private final String mSku;
    private final String mOrderId;
    private final String mDeveloperPayload;

    /**
     * Takes only the JSON, unlike the sample's Purchase(itemType, json, signature); no purchase
     * token or signature is kept.
     */
    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mOrderId = o.optString("orderId");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
