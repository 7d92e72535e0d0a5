package kr.co.norlanex.pororotv.callback;

import kr.co.norlanex.pororotv.billing.BillingModule;

/**
 * 결제 모듈 콜백.
 *
 * 결제 모듈 작업의 결과를 처리한다.
 *
 */
public interface BillingModuleCallback {
    /**
     * Each callback receives the module that did the work and its result code.
     */
    void onStoreConnection(BillingModule billingModule, int responseCode);
    void onCheckProduct(BillingModule billingModule, int responseCode);
    void onPurchaseResult(BillingModule billingModule, int responseCode, String purchaseJson);
}
