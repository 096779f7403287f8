/*
 * Second step of the purchase chain: handles the inventory query that runs once billing setup
 * succeeds. A failed query becomes a market failure shown on the purchase activity. An item the
 * user already owns stops the flow with a need-verify error. Otherwise the server is asked for a
 * purchase payload, and the PayloadCallback keeps this listener so later steps can reach the
 * activity and transaction id.
 */
package com.brareno.ui.activity;

import com.brareno.core.exception.MarketFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.ErrorCode;
import com.brareno.ui.billing.iab.IabResult;
import com.brareno.ui.billing.iab.Inventory;
import com.brareno.ui.billing.iab.QueryInventoryFinishedListener;

final class InventoryListener implements QueryInventoryFinishedListener {
    /**
     * Link to the previous step; the activity and transaction id are read through it.
     */
    final SetupFinishedListener setupCallback;

    InventoryListener(SetupFinishedListener setupCallback) {
        this.setupCallback = setupCallback;
    }

    @Override
    public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        if (!result.isSuccess()) {
            PPLog.e("pplus_gg_payment", "queryInventoryAsync error : " + result);
            PPPurchaseGoogleplayInputActivity.showPurchaseError(setupCallback.activity, PPPurchaseGoogleplayInputActivity.toMarketFailException(result.getResponse()));
            return;
        }

        // An existing purchase of this item must be verified first
        if (inventory.getPurchase(setupCallback.activity.storeInAppId) != null) {
            PPPurchaseGoogleplayInputActivity.showPurchaseError(setupCallback.activity, new MarketFailException(ErrorCode.API_ERR_PAY_NEED_VERIFY));
        } else {
            PPCore.getInstance().getGoogleIAPRequestInfoV3(setupCallback.activity.storeInAppId, setupCallback.transactionId, new PayloadCallback(this));
        }
    }

}
