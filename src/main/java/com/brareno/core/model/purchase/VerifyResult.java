/*
 * Mutable holder for a purchase verification outcome: a success flag plus the purchase token and
 * developer payload. Values are written through plain setters and read through getters, and result
 * stays false until setResult is called.
 */
package com.brareno.core.model.purchase;

public class VerifyResult {

    boolean result;
    String purchaseToken;
    String developerPayload;

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isResult() {
        return result;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Prints all three fields, including the token and payload.
        return "VerifyResult [result=" + result + ", purchaseToken="
                + purchaseToken + ", developerPayload=" + developerPayload + "]";
    }

}
