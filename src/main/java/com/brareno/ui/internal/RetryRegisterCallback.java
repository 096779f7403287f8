/*
 * Handles the server's answer to registering unfinished purchases. Each result flagged successful
 * is reported as a purchase, and each other result as a payment-verification failure; then the
 * retry-end delegate fires once. An error skips the per-item reports and only fires the end
 * delegate.
 */
package com.brareno.ui.internal;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.GoogleIAPResult;

import java.util.List;

final class RetryRegisterCallback extends ApiCallbackAdapter<List<GoogleIAPResult>> {
    final RetryInventoryListener inventoryListener;

    RetryRegisterCallback(RetryInventoryListener inventoryListener) {
        this.inventoryListener = inventoryListener;
    }

    @Override
    public void onError(Throwable t) {
        super.onError(t);
        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
    }

    @Override
    public void onSuccess(List<GoogleIAPResult> results) {
        // The adapter's own handling runs before the results are dispatched.
        super.onSuccess(results);

        for (GoogleIAPResult result : results) {
            if (result.getResult()) {
                JSONManager.invokeOnPurchase(result.getProductId(), result.getOrderId(),
                        result.getDeveloperPayload(), result.getPurchaseToken(), result.getTime(),
                        false);
            } else {
                PPLog.d("pplus_gg_retry", "pp registerMarketV3 result error");
                JSONManager.invokeOnPurchaseFail(result.getProductId(), result.getTime(),
                        new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));
            }
        }

        // This runs after the loop, so listeners get every purchase event before the end signal,
        // and it still fires when the list is empty.
        Utility.callDelegateOnRetryUnfinishedPurchaseEnd();

    }
}
