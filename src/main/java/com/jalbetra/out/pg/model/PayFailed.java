/*
 * Keeps the purchase data and signature of a failed payment as two plain string properties; unlike
 * the other models, it is not Serializable.
 */
package com.jalbetra.out.pg.model;

/**
 * 功能描述：支付失败的实体
 */

public class PayFailed {

    private String failPurchaseData;
    private String failSignature;

    public String getFailPurchaseData() {
        return failPurchaseData;
    }

    public void setFailPurchaseData(String failPurchaseData) {
        this.failPurchaseData = failPurchaseData;
    }

    public String getFailSignature() {
        return failSignature;
    }

    public void setFailSignature(String failSignature) {
        this.failSignature = failSignature;
    }
}
