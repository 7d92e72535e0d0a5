/*
 * Stand-in for Play billing 4.0 (the served library only binds the Play Store app, which is not
 * here): told the products that a query found.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
