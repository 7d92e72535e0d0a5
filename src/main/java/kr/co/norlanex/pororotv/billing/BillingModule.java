/*
 * Wraps the Play Billing client as one shared object, set up through chained setters and then run
 * with start. start checks the activity and product list, builds the client once and connects. A
 * successful connection queries product details, and each returned product launches a purchase
 * flow. Results arrive in _purchaseUpdateListener and are routed by PRODUCT_TYPE: one-time items
 * are consumed, subscriptions acknowledged, and outcomes reported through BillingModuleCallback
 * and CheckPurchaseCallback. checkSubscriptionState separately connects and reports owned
 * subscriptions. Every caller gets the same instance, so settings left by one caller stay in
 * effect for the next.
 */
package kr.co.norlanex.pororotv.billing;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import kr.co.norlanex.pororotv.Constant;
import kr.co.norlanex.pororotv.callback.BillingModuleCallback;
import kr.co.norlanex.pororotv.callback.CheckPurchaseCallback;

/*************************************************************
 * 구글 인앱결제 클래스
 *************************************************************/
public class BillingModule {
    public enum PURCHASE_TYPE {
        IN_APP, SUBSCRIBE
    }

    private static final String TAG = "ContentValues";

    /**
     * PRODUCT_TYPE decides both which SKU type getProduct queries and which branch handlePurchase
     * takes; it starts as one-time items.
     */
    private String PRODUCT_TYPE = BillingClient.SkuType.INAPP;
    private Activity _activity;
    private List<String> _skuProductList;
    private BillingClient _billingClient;
    private BillingModuleCallback _billingModuleCallback;
    private CheckPurchaseCallback _checkPurchaseCallback;
    /**
     * subsResultJson holds the JSON of the last subscription seen as purchased, or an empty string
     * after a pending or other state; resultData holds the purchase last sent for consumption.
     * Both are read later by the async listeners.
     */
    private String subsResultJson = "";
    private Purchase resultData;

    /**
     * 싱글톤 패턴 적용
     */
    private BillingModule() {}
    private BillingModule(Activity activity) {
        this._activity = activity;
    }
    /**
     * The holder class is initialized on the first call, so the JVM creates INSTANCE once, lazily,
     * with no explicit locking.
     */
    public static BillingModule getInstance() {
        return BillingPlaceHolder.INSTANCE;
    }

    private static class BillingPlaceHolder {
        private static final BillingModule INSTANCE = new BillingModule();
    }

    public BillingModule setActivity(Activity activity) {
        this._activity = activity;
        return this;
    }

    /**
     * The earlier list object is emptied in place before the field is repointed, so the list a
     * previous caller passed in is cleared as well.
     */
    public BillingModule setContentsList(List<String> productList) {
        // 기존 인앱결제 데이터가 남아 있을 경우 새 데이터를 담기 위해 기존 데이터를 리셋한다.
        if(_skuProductList != null && _skuProductList.size() > 0) {
            _skuProductList.clear();
        }

        _skuProductList = productList;
        return this;
    }

    /**
     * Any value other than SUBSCRIBE, including null, selects one-time items.
     */
    public BillingModule setPurchaseType(PURCHASE_TYPE type) {
        if(type == PURCHASE_TYPE.SUBSCRIBE)
            PRODUCT_TYPE = BillingClient.SkuType.SUBS;
        else
            PRODUCT_TYPE = BillingClient.SkuType.INAPP;

        return this;
    }

    public BillingModule setBillingModuleCallback(BillingModuleCallback callback) {
        this._billingModuleCallback = callback;
        return this;
    }

    public BillingModule setPurchaseCallback(CheckPurchaseCallback callback) {
        this._checkPurchaseCallback = callback;
        return this;
    }

    /**
     * 정의된 데이터를 바탕으로 결제 모듈을 실행한다.
     */
    public BillingModule start() {
        // Throws IllegalArgumentException when the activity is unset or the product list is null
        // or empty.
        if(_activity == null) {
            throw new IllegalArgumentException("ERROR : activity must be 'Not Null'");
        } else if(_skuProductList == null) {
            throw new IllegalArgumentException("ERROR: sku product list must be 'not Null'");
        } else if(_skuProductList.size() == 0) {
            throw new IllegalArgumentException("ERROR : sku product list size greater than '0'");
        }

        // The client is built once and reused, so later calls only reconnect; the builder keeps
        // the activity current at that first build, while showBilling and the toasts use whatever
        // _activity is set now.
        if(_billingClient == null) {
            _billingClient = BillingClient.newBuilder(_activity)
                    .setListener(_purchaseUpdateListener).enablePendingPurchases()
                    .build();
        }

        getBillingConnection();
        return this;
    }

    /**
     * 스토어 연결
     */
    private void getBillingConnection() {
        // The connection outcome is reported as OK, FAILED or CANCEL through the module callback
        // when one is set; only OK goes on to getProduct.
        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) { // 정상 연결
                    if(_billingModuleCallback != null) {
                        _billingModuleCallback.onStoreConnection(BillingModule.this, Constant.BILLING_CONNECTION.OK);
                    }
                    getProduct();
                } else {
                    if(_billingModuleCallback != null) {
                        _billingModuleCallback.onStoreConnection(BillingModule.this, Constant.BILLING_CONNECTION.FAILED);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if(_billingModuleCallback != null) {
                    _billingModuleCallback.onStoreConnection(BillingModule.this, Constant.BILLING_CONNECTION.CANCEL);
                }
            }
        });
    }

    /**
     * Needs setActivity first if no client exists yet. It needs no product list, and it queries
     * SUBS purchases whatever PRODUCT_TYPE is set to.
     */
    public void checkSubscriptionState() {
        if(_billingClient == null) {
            _billingClient = BillingClient.newBuilder(_activity)
                    .setListener(_purchaseUpdateListener).enablePendingPurchases()
                    .build();
        }

        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) { // 정상 연결
                    if(_billingModuleCallback != null) {
                        _billingModuleCallback.onStoreConnection(BillingModule.this, Constant.BILLING_CONNECTION.OK);
                    }

                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The resulting purchase list reaches onSubscribe only if a purchase
                        // callback has been set.
                        Purchase.PurchasesResult purchasesResult = _billingClient.queryPurchases(BillingClient.SkuType.SUBS);

                        List<Purchase> itemList = purchasesResult.getPurchasesList();
                        if(_checkPurchaseCallback != null) {
                            _checkPurchaseCallback.onSubscribe(BillingModule.this, itemList);
                        }
                    } else {
                        _checkPurchaseCallback.onUnstableServer();
                    }
                } else {
                    if(_billingModuleCallback != null) {
                        _billingModuleCallback.onStoreConnection(BillingModule.this, Constant.BILLING_CONNECTION.FAILED);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if(_billingModuleCallback != null) {
                    _billingModuleCallback.onStoreConnection(BillingModule.this, Constant.BILLING_CONNECTION.CANCEL);
                }
            }
        });
    }

    /**
     * A null list reports PRODUCT_NULL, an empty one PRODUCT_EMPTY and a failed query
     * CONNECTION_FAIL. Otherwise PRODUCT_GET is reported and a purchase flow is launched for each
     * returned SKU, so two products open two flows in turn. Inside this lambda, this is the
     * enclosing BillingModule, the same as BillingModule.this.
     */
    private SkuDetailsResponseListener getProductCallback = (billingResult, skuDetailsList) -> {
        Log.d(TAG, "_____ Product Result :: " + billingResult.getResponseCode() + " AND Product Size :: " + (skuDetailsList != null ? skuDetailsList.size() : 0));

        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if(skuDetailsList == null) {
                if(_billingModuleCallback != null) {
                    _billingModuleCallback.onCheckProduct(BillingModule.this, Constant.BILLING_PRODUCT.PRODUCT_NULL);
                }
            } else if(skuDetailsList.size() == 0) {
                if (_billingModuleCallback != null) {
                    _billingModuleCallback.onCheckProduct(this, Constant.BILLING_PRODUCT.PRODUCT_EMPTY);
                }
            } else {
                if (_billingModuleCallback != null) {
                    _billingModuleCallback.onCheckProduct(this, Constant.BILLING_PRODUCT.PRODUCT_GET);
                }

                for (SkuDetails skuDetail : skuDetailsList) {
                    showBilling(skuDetail);
                }
            }
        } else {
            if(_billingModuleCallback != null) {
                _billingModuleCallback.onCheckProduct(this, Constant.BILLING_PRODUCT.CONNECTION_FAIL);
            }
        }
    };

    /**
     * 상품정보를 가져온다.
     * 상품정보를 가져오는 도중 에러, 상품정보가 없음, 상품정보가 있음 세 단계로 나뉜다.
     */
    private void getProduct() {
        if(_skuProductList != null && _skuProductList.size() != 0) {
            SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
            skuDetailsParams.setSkusList(_skuProductList).setType(PRODUCT_TYPE);
            _billingClient.querySkuDetailsAsync(skuDetailsParams.build(), getProductCallback);
        }
    }

    /**
     * 결제를 실행한다.
     */
    private void showBilling(SkuDetails skuDetails) {
        // Opens the purchase screen on _activity; the outcome comes back through
        // _purchaseUpdateListener, not as a return value.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        _billingClient.launchBillingFlow(_activity, billingFlowParams);

    }

    /**
     * 결제정보 리스너
     */
    private PurchasesUpdatedListener _purchaseUpdateListener = (billingResult, list) -> {
        // Purchases are handled only for an OK code with a non-null list; OK with a null list
        // falls to the last branch and reports code OK with empty JSON. The cancel and error
        // branches call _billingModuleCallback without a null check, so that callback must be set
        // before a flow starts.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list!= null) {
            for (Purchase purchase : list) {
                // 결제 정보 확인 및 진행
                handlePurchase(purchase);
            }
        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            showToastMessage("결제를 취소하였습니다.");
            _billingModuleCallback.onPurchaseResult(BillingModule.this, billingResult.getResponseCode(), "");
        } else { // 오류일 경우 처리
            _billingModuleCallback.onPurchaseResult(BillingModule.this, billingResult.getResponseCode(), "");
        }
    };

    // 결제 오류 발생 메세지
    private void showToastMessage(String message) {
        Toast.makeText(_activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 결재 유형에 따라 진행방법을 구분한다.
     */
    private void handlePurchase(Purchase purchase) {
        // PRODUCT_TYPE is read when the result arrives, so changing it with setPurchaseType during
        // a flow changes how that purchase is handled.
        switch(PRODUCT_TYPE) {
            case BillingClient.SkuType.SUBS :
                handlePurchaseSUBS(purchase);
                break;
            case BillingClient.SkuType.INAPP :
                handlePurchaseINAPP(purchase);
                break;
            default :
                throw new IllegalArgumentException("Undefined purchase type!");
        }
    }

    /**
     * 1회성 아이템 결제를 진행한다.
     */
    private void handlePurchaseINAPP(Purchase purchase) {
        // resultData is overwritten by each purchase in turn, and consumeResponseListener reads it
        // when its result arrives, so it reports whichever purchase was stored last.
        resultData = purchase;

        // Consuming lets the same one-time item be bought again; the outcome goes to
        // consumeResponseListener.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        _billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * 구독아이템을 결제한다.
     */
    private void handlePurchaseSUBS(Purchase purchase) {
        // This one-element list is what onSubscribe receives for pending and other states.
        List<Purchase> purchaseList = new ArrayList<>();
        purchaseList.add(purchase);
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) { // 결제 성공
            Log.d(TAG, "_____ Purchase Info Result :: " + purchase.getOriginalJson());
            subsResultJson = purchase.getOriginalJson();

            // An already acknowledged purchase makes no acknowledge call, so this method then
            // produces no onPurchaseResult.
            if(!purchase.isAcknowledged()) { // 구독형 결제 진행 (acknowledgePurchase 함수를 호출한다.)
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                _billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        } else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) { // 결제의 중간 상태
            subsResultJson = "";
            showToastMessage("결제 진행 중 오류가 발생하였습니다.\nError State  :" + purchase.getPurchaseState());

            _checkPurchaseCallback.onSubscribe(BillingModule.this, purchaseList);
        } else { // 잘못된 상태
            subsResultJson = "";
            showToastMessage("결제 진행 중 오류가 발생하였습니다.\nError State  :" + purchase.getPurchaseState());

            _checkPurchaseCallback.onSubscribe(BillingModule.this, purchaseList);
        }
    }

    /**
     * 1회성 아이템 결제 정보 처리
     */
    private ConsumeResponseListener consumeResponseListener = (billingResult, s) -> {
        // Reports the consume response code with the JSON of resultData, whether or not the
        // consume succeeded.
        _billingModuleCallback.onPurchaseResult(BillingModule.this, billingResult.getResponseCode(), resultData.getOriginalJson());
    };

    /**
     * 구독형 결제 정보 처리
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
        // Both branches report the code with subsResultJson; only a non-OK code also shows a toast
        // carrying that code.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            _billingModuleCallback.onPurchaseResult(BillingModule.this, billingResult.getResponseCode(), subsResultJson);
        } else {
            _billingModuleCallback.onPurchaseResult(BillingModule.this, billingResult.getResponseCode(), subsResultJson);
            showToastMessage("결제를 진행하는 도중 에러가 발생하였습니다.\nError Code : " + billingResult.getResponseCode());
        }
    };
}
