/*
 * Stand-in for Play billing 4.0 (the served library only binds the Play Store app, which is not
 * here): told whether a purchase was consumed.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
