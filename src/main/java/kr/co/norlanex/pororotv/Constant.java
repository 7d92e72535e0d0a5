/*
 * Result codes BillingModule passes to its callback: product query outcomes and store connection
 * states.
 */
package kr.co.norlanex.pororotv;

public class Constant {
    public interface BILLING_PRODUCT {
        int PRODUCT_NULL = 0;
        int PRODUCT_EMPTY = 1;
        int PRODUCT_GET = 2;
        int CONNECTION_FAIL = 3;
    }

    public interface BILLING_CONNECTION {
        int OK = 0;
        int FAILED = 1;
        int CANCEL = 2;
    }
}
