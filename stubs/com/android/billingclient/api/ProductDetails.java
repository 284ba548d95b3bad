package com.android.billingclient.api;

/* Stand-in for Google Play Billing (not served here): see BillingClient. */
public final class ProductDetails {
    private ProductDetails() {
    }
}
