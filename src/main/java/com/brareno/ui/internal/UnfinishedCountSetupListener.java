/*
 * First step of the count chain. After successful billing setup it queries inventory with
 * UnfinishedCountInventoryListener, which reports the count. A setup failure reports a count of 0
 * at once, the same value the query step uses on failure.
 */
package com.brareno.ui.internal;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.iab.BillingHelper;
import com.brareno.ui.billing.iab.BillingResult;
import com.brareno.ui.billing.iab.SetupFinishedListener;

final class UnfinishedCountSetupListener implements SetupFinishedListener {
    final BillingHelper helper;

    UnfinishedCountSetupListener(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        PPLog.d("pplus_gg_retry", "startSetup onIabSetupFinished : " + result);
        if (!result.isSuccess()) {
            PPLog.e("pplus_gg_retry", "startSetup error : " + result);
            Utility.callDelegateUnfinishedPurchaseItemCount(0l);
            return;
        }

        helper.queryInventoryAsync(new UnfinishedCountInventoryListener(this));
    }
}
