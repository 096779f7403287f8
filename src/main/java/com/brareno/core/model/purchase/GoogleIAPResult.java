/*
 * Read-only holder for one Google in-app purchase outcome. The fields are package-private and have
 * getters only, so they keep Java defaults (null, 0, false) unless code in this package sets them.
 */
package com.brareno.core.model.purchase;

public class GoogleIAPResult {
    String orderId;
    String productId;
    String developerPayload;
    String purchaseToken;
    long time;
    boolean result;
    boolean isEffected;

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public boolean getIsEffected() {
        return isEffected;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean getResult() {
        return result;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Prints every field on one line, including purchaseToken and developerPayload.
        return "GoogleIAPResult [orderId=" + orderId + ", productId="
                + productId + ", developerPayload=" + developerPayload
                + ", purchaseToken=" + purchaseToken + ", time=" + time
                + ", result=" + result + ", isEffected=" + isEffected + "]";
    }
}
