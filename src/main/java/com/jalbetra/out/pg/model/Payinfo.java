/*
 * The payment details the server returns when an order is placed. Config keeps the current one,
 * and PayInfoOrder.doPaySucc copies its notify_url into each stored notice, so it must be set
 * before a payment completes.
 */
package com.jalbetra.out.pg.model;

/**
 * 服务器下单返回的支付信息
 */
public class Payinfo {

    private String notify_url;
    private String orderId;
    private String purchaseId;

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }
}
