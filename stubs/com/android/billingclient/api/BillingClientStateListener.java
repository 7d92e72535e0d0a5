/*
 * Stand-in for Play billing 4.0 (the served library only binds the Play Store app, which is not
 * here): told when the store connection is set up or lost.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
