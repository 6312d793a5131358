/*
 * Part of the billing stand-in (see IabHelper): the purchases that the store holds as owned.
 */
package com.jalbetra.out.pg.googleutil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchaseMap;

    Inventory(Map<String, Purchase> purchases) {
        mPurchaseMap = purchases;
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(mPurchaseMap.keySet());
    }
}
