/*
 * Stand-in for Play billing 4.0 (the served library only binds the Play Store app, which is not
 * here): the response code of a billing call.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
