/*
 * Read-only result of a payment-limit check. It holds flags for cert requirement, whether payment
 * is possible and whether this is a first payment, plus the total and remaining limits and the
 * product type. Fields are package-private with no setters, so they are filled from inside this
 * package or by field access.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

public class PayLimitResult {

    YN requireCert;
    YN isPossiblePay;
    long remainingLimit;
    long payLimit;
    YN isFirstPay;
    String productType;

    /**
     * Returns the payLimit field, which has a different name.
     */
    public long getPayLimitAmount() {
        return payLimit;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Returns the remainingLimit field.
     */
    public long getRemainingAmount() {
        return remainingLimit;
    }

    /**
     * Returns YN rather than boolean, and null if the field was never filled.
     */
    public YN isFirstPay() {
        return isFirstPay;
    }

    public YN isPossiblePay() {
        return isPossiblePay;
    }

    public YN isRequireCert() {
        return requireCert;
    }

    @Override
    public String toString() {
        return "PayLimitResult [requireCert=" + requireCert + ", isPossiblePay=" + isPossiblePay + ", remainingLimit=" + remainingLimit
                + ", payLimit=" + payLimit + ", isFirstPay=" + isFirstPay + ", productType=" + productType + "]";
    }

}
