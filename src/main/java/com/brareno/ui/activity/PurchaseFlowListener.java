/*
 * Fourth step of the purchase chain: handles the result of the Google Play purchase flow. A failed
 * flow is shown as a market failure. A completed purchase is converted into an order string and
 * registered with the server, and the server's answer goes to MarketRegisterCallback.
 */
package com.brareno.ui.activity;

import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.billing.iab.IabResult;
import com.brareno.ui.billing.iab.OnIabPurchaseFinishedListener;
import com.brareno.ui.billing.iab.Purchase;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

final class PurchaseFlowListener implements OnIabPurchaseFinishedListener {
    final PayloadCallback payloadCallback;

    PurchaseFlowListener(PayloadCallback payloadCallback) {
        this.payloadCallback = payloadCallback;
    }

    @Override
    public final void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (!result.isSuccess()) {
            PPLog.e("pplus_gg_payment", "launchPurchaseFlow error : " + result);
            PPPurchaseGoogleplayInputActivity.showPurchaseError(payloadCallback.inventoryListener.setupCallback.activity,
                    PPPurchaseGoogleplayInputActivity.toMarketFailException(result.getResponse()));
            return;
        }
        PPLog.d("pplus_gg_payment", "launchPurchaseFlow success.");

        String orderResult = Utility.convertToGoogleOrder(purchase.getOriginalJson(), purchase.getSignature());
        // An empty string from the conversion counts as failure: the game gets an unknown-error
        // failure with the purchase time, and the activity closes without contacting the server.
        if (orderResult.length() == 0) {
            PPLog.e("pplus_gg_payment", "convertToGoogleOrder error.");
            JSONManager.invokeOnPurchaseFail(payloadCallback.inventoryListener.setupCallback.activity.storeInAppId,
                            purchase.getPurchaseTime(),
                            new MarketFailException(ErrorCode.API_ERR_UNKNOWN));
            payloadCallback.inventoryListener.setupCallback.activity.finish();
            return;
        }

        // The purchase is passed along so a failed registration can be retried or reported with
        // its data.
        PPCore.getInstance().registerProductOfGooglePlayMarketV3(orderResult, new MarketRegisterCallback(this, purchase));
    }

}
