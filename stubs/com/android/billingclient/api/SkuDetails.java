/*
 * Stand-in for Play billing 4.0 (the served library only binds the Play Store app, which is not
 * here): a product as the store describes it, built from the id and type asked.
 */
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
