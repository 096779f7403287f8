/*
 * First step of the purchase chain: once the billing helper finishes setup, it either shows the
 * setup failure or queries the inventory. It holds the activity and transaction id, which later
 * steps read back through their chain of listener references.
 */
package com.brareno.ui.activity;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.iab.IabResult;
import com.brareno.ui.billing.iab.OnIabSetupFinishedListener;

final class SetupFinishedListener implements OnIabSetupFinishedListener {
    final PPPurchaseGoogleplayInputActivity activity;
    /**
     * Passed on to the server payload request and to the retry popup.
     */
    final String             transactionId;

    SetupFinishedListener(PPPurchaseGoogleplayInputActivity activity, String transactionId) {
        this.activity = activity;
        this.transactionId = transactionId;
    }

    @Override
    public final void onIabSetupFinished(IabResult result) {
        PPLog.d("pplus_gg_payment", "startSetup onIabSetupFinished : " + result);

        if (!result.isSuccess()) {
            PPLog.e("pplus_gg_payment", "startSetup error : " + result);
            PPPurchaseGoogleplayInputActivity.showPurchaseError(activity, PPPurchaseGoogleplayInputActivity.toMarketFailException(result.getResponse()));
            return;
        }
        activity.iabHelper.queryInventoryAsync(new InventoryListener(this));
    }

}
