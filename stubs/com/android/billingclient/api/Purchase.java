package com.android.billingclient.api;

import java.util.List;

/* Stand-in for Google Play Billing (not served here): see BillingClient. */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String purchaseToken;
    private final List<String> products;
    private final int purchaseState;
    private final boolean acknowledged;
    private final String orderId;

    /**
     * Built from fields directly, whereas the library's Purchase is made from the purchase JSON
     * and its signature.
     */
    public Purchase(String purchaseToken, List<String> products, int purchaseState, boolean acknowledged, String orderId) {
        this.purchaseToken = purchaseToken;
        this.products = products;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.orderId = orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOrderId() {
        return orderId;
    }
}
