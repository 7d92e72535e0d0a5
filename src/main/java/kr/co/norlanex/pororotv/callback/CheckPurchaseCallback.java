package kr.co.norlanex.pororotv.callback;

import com.android.billingclient.api.Purchase;

import java.util.List;

import kr.co.norlanex.pororotv.billing.BillingModule;

/**
 * 구독 정보 확인 콜백.
 *
 * 결제한 상품 정보 확인의 결과를 처리한다.
 *
 */
public interface CheckPurchaseCallback {
    /**
     * Receives the module that checked and the purchases it found.
     */
    void onSubscribe(BillingModule billingModule, List<Purchase> purchaseList);
    void onUnstableServer();
}
