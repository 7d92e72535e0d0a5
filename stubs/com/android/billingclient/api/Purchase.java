/*
 * Stand-in for Play billing 4.0 (the served library only binds the Play Store app, which is not
 * here): a paid product, with the JSON and token the store
 * gives it.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    final String type;
    private final String originalJson;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String type, String originalJson, String purchaseToken) {
        this.type = type;
        this.originalJson = originalJson;
        this.purchaseToken = purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
