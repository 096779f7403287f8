/*
 * After billing setup, collects every owned purchase from the inventory and sends their order ids
 * and purchase tokens as one JSON payload to the server registration call. The response goes to
 * RetryRegisterCallback. Each early exit (query failure, empty inventory, JSON error) calls the
 * retry-end delegate, so the caller is told the retry ended.
 */
package com.brareno.ui.internal;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.iab.BillingResult;
import com.brareno.ui.billing.iab.Inventory;
import com.brareno.ui.billing.iab.InventoryListener;
import com.brareno.ui.billing.iab.Purchase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RetryInventoryListener implements InventoryListener {
    final RetrySetupListener retryListener;

    RetryInventoryListener(RetrySetupListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void onQueryFinished(BillingResult result, Inventory inventory) {
        if (!result.isSuccess()) {
            PPLog.e("pplus_gg_retry", "queryInventoryAsync error : " + result);
            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            return;
        }

        List<Purchase> purchases = inventory.getPurchases();
        PPLog.d("pplus_gg_retry", "Purchase count : " + purchases.size());

        // purchase 갯수 0이면 callback
        if (purchases.isEmpty()) {
            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            return ;
        }

        // Starts null. Each call receives the previous return value and its result replaces it, so
        // the final array is built from all purchases in list order.
        JSONArray accArrayParams = null;
        for (Purchase p : purchases) {
            accArrayParams = Utility.getAccArrayParamsOne(accArrayParams, p.getOrderId(),
                    p.getPurchaseToken());
        }

        JSONObject json = new JSONObject();
        try {
            // The request body has the shape {"orders": <array>}.
            json.put("orders", accArrayParams);
        } catch (JSONException e) {
            PPLog.e("pplus_gg_retry", "JSONException error : " + e.toString());
            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            return;
        }

        String jsonStr = json.toString();
        PPCore.getInstance().registerProductOfGooglePlayMarketV3(jsonStr,
                new RetryRegisterCallback(this));
    }
}
