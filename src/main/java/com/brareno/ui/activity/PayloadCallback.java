/*
 * Third step of the purchase chain: receives the developer payload the server issues for this
 * purchase and starts the Google Play purchase flow with it.
 */
package com.brareno.ui.activity;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.ui.internal.JSONManager;

final class PayloadCallback extends ApiCallbackAdapter {
    final InventoryListener inventoryListener;

    PayloadCallback(InventoryListener inventoryListener) {
        this.inventoryListener = inventoryListener;
    }

    @Override
    public final void onError(Throwable throwable) {
        super.onError(throwable);
        PPLog.e("pplus_gg_payment", "pp payload error : " + throwable.toString());
        // No purchase exists yet, so the failure is reported with a purchase time of 0.
        JSONManager.invokeOnPurchaseFail(inventoryListener.setupCallback.activity.storeInAppId, 0L, throwable);
        inventoryListener.setupCallback.activity.finish();
    }

    @Override
    public final void onSuccess(Object responseObj) {
        GoogleIAPRequest g = (GoogleIAPRequest) responseObj;
        super.onSuccess(g);
        String payload = g.getDeveloperPayload();
        PPLog.d("pplus_gg_payment", "payload : " + payload);
        // Launches an "inapp" purchase of the activity's item with the payload attached. The
        // result arrives at a PurchaseFlowListener, which keeps this callback so it can reach the
        // activity later.
        inventoryListener.setupCallback.activity.iabHelper.launchPurchaseFlow( inventoryListener.setupCallback.activity,
                                                     inventoryListener.setupCallback.activity.storeInAppId,
                                                     "inapp",
                                                     new PurchaseFlowListener(this),
                                                     payload);

    }

}
