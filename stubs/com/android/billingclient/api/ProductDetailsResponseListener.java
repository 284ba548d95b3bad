package com.android.billingclient.api;

import java.util.List;

/* Stand-in for Google Play Billing (not served here): see BillingClient. */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
