// Stand-in for the Myket billing client, which is not served: a bought item, as the billing stand-in returns it.
package ir.myket.billingclient.util;

public class Purchase {
    private final String sku;
    private final String orderId;
    private final String token;

    /**
     * Fields are given here; the Myket class parses them from store JSON.
     */
    public Purchase(String sku, String orderId, String token) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", orderId=" + orderId + ", token=" + token + "}";
    }
}
