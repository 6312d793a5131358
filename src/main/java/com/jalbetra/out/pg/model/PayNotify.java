/*
 * A serializable record of one paid purchase whose notice the server has not confirmed yet.
 * PayInfoOrder stores lists of it, and PayFailedService posts each one again. The fixed
 * serialVersionUID keeps saved lists readable after the class is recompiled, as long as its fields
 * stay compatible.
 */
package com.jalbetra.out.pg.model;

import java.io.Serializable;

/**
 * 功能描述：服务器未确认的支付通知
 */
public class PayNotify implements Serializable {

    private static final long serialVersionUID = 1L;

    private String purchaseId;
    private int responseCode;
    private String purchaseData;
    private String dataSignature;
    private String notifyUrl;

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public void setDataSignature(String dataSignature) {
        this.dataSignature = dataSignature;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    @Override
    public String toString() {
        // Leaves out the purchase data, the signature and the notify URL, so PayFailedService's
        // failure log shows only the purchase id and the response code.
        return "PayNotify{" +
                "purchaseId='" + purchaseId + '\'' +
                ", responseCode=" + responseCode +
                '}';
    }
}
