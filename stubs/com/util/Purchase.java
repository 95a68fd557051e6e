/* Stand-in for the in-app billing helper's purchase (see IabHelper): state 0 is purchased, 1 cancelled, 2 refunded. */
package com.util;

public class Purchase {
    private final String sku;
    private final int purchaseState;
    private final String developerPayload;

    public Purchase(String sku, int purchaseState, String developerPayload) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
