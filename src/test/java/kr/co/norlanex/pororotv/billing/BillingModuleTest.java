/*
 * Drives BillingModule against the billing stub and records each callback as a string in calls, so
 * a test can check both order and values. setUp attaches a newly set-up activity and this test as
 * both callbacks before each test. The stub's payNextFlow decides whether the next flow pays, and
 * without it every flow is canceled.
 */
package kr.co.norlanex.pororotv.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.norlanex.pororotv.callback.BillingModuleCallback;
import kr.co.norlanex.pororotv.callback.CheckPurchaseCallback;

@RunWith(RobolectricTestRunner.class)
public class BillingModuleTest implements BillingModuleCallback, CheckPurchaseCallback {
    private final List<String> calls = new ArrayList<>();
    private List<Purchase> subscriptions;
    private BillingModule module;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        module = BillingModule.getInstance().setActivity(activity)
                .setBillingModuleCallback(this).setPurchaseCallback(this);
    }

    private void start(BillingModule.PURCHASE_TYPE type, String... skus) {
        module.setPurchaseType(type).setContentsList(new ArrayList<>(Arrays.asList(skus))).start();
    }

    @Test
    public void unpaidFlowsAreCanceledWithToast() {
        start(BillingModule.PURCHASE_TYPE.IN_APP, "coin_100", "coin_500");

        // Two products give one connection, one product check and one canceled purchase per
        // product: responseCode 1 with empty JSON, hence the trailing space.
        assertEquals(Arrays.asList("connection 0", "product 2", "purchase 1 ", "purchase 1 "), calls);
        assertEquals("결제를 취소하였습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidInAppItemIsConsumed() {
        // Only the next flow pays, so the test uses a single product.
        BillingClient.payNextFlow();
        start(BillingModule.PURCHASE_TYPE.IN_APP, "coin_100");

        assertEquals("product 2", calls.get(1));
        // A paid in-app item reports 0 and the purchase JSON, which names the product.
        assertTrue(calls.get(2), calls.get(2).startsWith("purchase 0 {") && calls.get(2).contains("\"productId\":\"coin_100\""));
    }

    @Test
    public void paidSubscriptionIsAcknowledgedAndFoundByTheCheck() {
        BillingClient.payNextFlow();
        start(BillingModule.PURCHASE_TYPE.SUBSCRIBE, "monthly");
        // Drops the 11-character prefix "purchase 0 " to keep just the JSON.
        String json = calls.get(2).substring("purchase 0 ".length());
        assertTrue(json.contains("\"productId\":\"monthly\""));

        module.checkSubscriptionState();
        boolean found = false;
        // The stub keeps paid purchases in a static list, so earlier tests' purchases may be here
        // too; the loop searches for this one and requires it to be acknowledged.
        for (Purchase purchase : subscriptions) {
            found |= purchase.getOriginalJson().equals(json) && purchase.isAcknowledged();
        }
        assertTrue(found);
    }

    @Test
    public void startNeedsActivityAndProducts() {
        module.setContentsList(new ArrayList<>());
        // An empty or null product list and a missing activity each throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, module::start);
        module.setContentsList(null);
        assertThrows(IllegalArgumentException.class, module::start);
        module.setActivity(null).setContentsList(new ArrayList<>(Arrays.asList("coin_100")));
        assertThrows(IllegalArgumentException.class, module::start);
        // No callback ran, so each check fails before the store connection starts.
        assertTrue(calls.isEmpty());
    }

    @Override
    public void onStoreConnection(BillingModule billingModule, int responseCode) {
        calls.add("connection " + responseCode);
    }

    @Override
    public void onCheckProduct(BillingModule billingModule, int responseCode) {
        calls.add("product " + responseCode);
    }

    @Override
    public void onPurchaseResult(BillingModule billingModule, int responseCode, String purchaseJson) {
        calls.add("purchase " + responseCode + " " + purchaseJson);
    }

    @Override
    public void onSubscribe(BillingModule billingModule, List<Purchase> purchaseList) {
        // The list is kept rather than logged so a test can inspect each purchase.
        subscriptions = purchaseList;
    }

    @Override
    public void onUnstableServer() {
        calls.add("unstable");
    }
}
