// Stand-in for the in-app billing helper's Inventory (Google Play In-app Billing v3 sample code): the
// purchases owned and not yet consumed.
package com.sp.sdk.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory(Map<String, Purchase> owned) {
        purchases.putAll(owned);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
