/*
 * Final step of the purchase chain: receives the server's answer to registering a completed Google
 * Play order. Each reference to the activity and transaction id is reached by walking back through
 * the listener chain from PurchaseFlowListener. On success, each per-item result is reported to
 * the game and the activity closes. Timeout and request failures hand the purchase to a popup so
 * registration can be tried again, and any other failure is reported and closes the activity.
 */
package com.brareno.ui.activity;

import android.content.Intent;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.MarketFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.billing.iab.Purchase;
import com.brareno.ui.internal.JSONManager;

import java.util.List;

final class MarketRegisterCallback extends ApiCallbackAdapter {
    final PurchaseFlowListener flowListener;
    /**
     * The completed purchase; its JSON, signature and time are reused in failure reports and in
     * the retry popup.
     */
    final Purchase             purchase;

    MarketRegisterCallback(PurchaseFlowListener flowListener, Purchase purchase) {
        this.flowListener = flowListener;
        this.purchase = purchase;
    }

    @Override
    public final void onError(Throwable throwable) {
        super.onError(throwable);
        // On timeout or request failure, retry the registration from a popup
        if (throwable instanceof TimeoutException || throwable instanceof RequestFailException) {
            // The activity stays open in this branch and starts the popup under request code 101,
            // passing everything needed to register the purchase again.
            Intent intent = new Intent(flowListener.payloadCallback.inventoryListener.setupCallback.activity, PPPurchasePopActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("purchase_data", purchase.getOriginalJson());
            intent.putExtra("signature", purchase.getSignature());
            intent.putExtra("inapp_id", flowListener.payloadCallback.inventoryListener.setupCallback.activity.storeInAppId);
            intent.putExtra("time", purchase.getPurchaseTime());
            intent.putExtra("transaction_id", flowListener.payloadCallback.inventoryListener.setupCallback.transactionId);
            flowListener.payloadCallback.inventoryListener.setupCallback.activity.startActivityForResult(intent, 101);

        } else {
            PPLog.d("pplus_gg_payment", "pp registerMarketV3 error : " + throwable.toString());
            JSONManager.invokeOnPurchaseFail(flowListener.payloadCallback.inventoryListener.setupCallback.activity.storeInAppId, purchase.getPurchaseTime(), throwable);
            flowListener.payloadCallback.inventoryListener.setupCallback.activity.finish();
        }

    }

    @Override
    public final void onSuccess(Object responseObj) {
        // Assumes the response is a list of GoogleIAPResult. Each entry is reported on its own, so
        // a list with one success and one failure gives one purchase callback and one failure
        // callback. An empty list reports nothing before the activity finishes.
        List<GoogleIAPResult> resultlist = (List<GoogleIAPResult>) responseObj;
        super.onSuccess(resultlist);

        for (GoogleIAPResult r : resultlist) {
            if (r.getResult()) {
                JSONManager.invokeOnPurchase(r.getProductId(), r.getOrderId(), r.getDeveloperPayload(), r.getPurchaseToken(), r.getTime(), false);
            } else {
                PPLog.d("pplus_gg_payment", "pp registerMarketV3 result error");
                JSONManager.invokeOnPurchaseFail(flowListener.payloadCallback.inventoryListener.setupCallback.activity.storeInAppId, purchase.getPurchaseTime(), new MarketFailException(ErrorCode.API_ERR_PAY_VERIFY));
            }
        }

        flowListener.payloadCallback.inventoryListener.setupCallback.activity.finish();

    }

}
