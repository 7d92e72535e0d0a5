/*
 * Stand-in for Play billing 4.0 (the served library only binds the Play Store app, which is not
 * here): told how a billing flow ended.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
