/*
 * Keeps payment notices that the server has not confirmed as a serialized List<PayNotify> in a
 * file, through FileUserInfoManager's readFile and writeFile. Each public method is static
 * synchronized on this class, and each mutating one reads the whole list, changes it and writes it
 * all back, so these updates never interleave. doPaySucc adds a notice, the two doNotifySucc
 * overloads remove notices by data and signature or by purchase ids, and doDeleteAll empties the
 * file.
 */
package com.jalbetra.out.pg.util;

import com.jalbetra.out.pg.base.Config;
import com.jalbetra.out.pg.googleutil.Purchase;
import com.jalbetra.out.pg.manager.FileUserInfoManager;
import com.jalbetra.out.pg.model.PayNotify;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能描述：服务器还没有确认的支付通知，保存在文件中
 */
public class PayInfoOrder {

    private static final String FILE_NAME = "gm_pay_notify";

    /**
     * Stores the notice of a paid purchase, with the current order's notify url.
     */
    public static synchronized void doPaySucc(int responseCode, String purchaseData, String dataSignature,
                                              String purchaseId, Purchase purchase) {
        List<PayNotify> list = doGetNotifyFailed();
        PayNotify payNotify = new PayNotify();
        payNotify.setResponseCode(responseCode);
        payNotify.setPurchaseData(purchaseData);
        payNotify.setDataSignature(dataSignature);
        payNotify.setPurchaseId(purchaseId);
        // Requires Config's pay info to be set; a null Payinfo throws here before anything is
        // saved. The purchase argument is not stored, and a second call for the same purchase adds
        // a second notice.
        payNotify.setNotifyUrl(Config.getInstance().getmPayInfo().getNotify_url());
        list.add(payNotify);
        save(list);
    }

    public static synchronized List<PayNotify> doGetNotifyFailed() {
        List<PayNotify> list = FileUserInfoManager.readFile(FILE_NAME);
        // A missing or unreadable file reads as an empty, writable list, so callers never get
        // null.
        return list == null ? new ArrayList<PayNotify>() : list;
    }

    public static synchronized void doNotifySucc(String purchaseData, String dataSignature) {
        List<PayNotify> list = doGetNotifyFailed();
        for (Iterator<PayNotify> it = list.iterator(); it.hasNext(); ) {
            PayNotify payNotify = it.next();
            // Both purchase data and signature must match, and every match is removed, including
            // duplicates.
            if (payNotify.getPurchaseData().equals(purchaseData) && payNotify.getDataSignature().equals(dataSignature))
                it.remove();
        }
        save(list);
    }

    public static synchronized void doNotifySucc(List<String> purchaseIds) {
        List<PayNotify> list = doGetNotifyFailed();
        for (Iterator<PayNotify> it = list.iterator(); it.hasNext(); ) {
            // Every notice whose purchase id is in the list is removed. Ids with no notice are
            // ignored.
            if (purchaseIds.contains(it.next().getPurchaseId())) it.remove();
        }
        save(list);
    }

    public static synchronized void doDeleteAll() {
        save(new ArrayList<PayNotify>());
    }

    /**
     * The index of the stored notice for this purchase id, or -1.
     */
    public static synchronized int dogetNotifyFailedPosition(String purchaseId) {
        List<PayNotify> list = doGetNotifyFailed();
        for (int i = 0; i < list.size(); i++) {
            // Returns the first match. The index refers to the list as read now and can shift
            // after later removals.
            if (list.get(i).getPurchaseId().equals(purchaseId)) return i;
        }
        return -1;
    }

    private static void save(List<PayNotify> list) {
        FileUserInfoManager.writeFile(FILE_NAME, (Serializable) list);
    }
}
