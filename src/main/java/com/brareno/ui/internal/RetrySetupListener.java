/*
 * First step of the unfinished-purchase retry chain. Once billing setup succeeds it queries
 * inventory with a RetryInventoryListener; if setup fails, it logs and calls the retry-end
 * delegate at once so the caller is not left waiting.
 */
package com.brareno.ui.internal;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.iab.BillingHelper;
import com.brareno.ui.billing.iab.BillingResult;
import com.brareno.ui.billing.iab.SetupFinishedListener;

final class RetrySetupListener implements SetupFinishedListener {
    final BillingHelper helper;

    RetrySetupListener(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        PPLog.d("pplus_gg_retry", "startSetup onIabSetupFinished : " + result);
        if (!result.isSuccess()) {
            PPLog.e("pplus_gg_retry", "startSetup error : " + result);
            Utility.callDelegateOnRetryUnfinishedPurchaseEnd();
            return;
        }
        helper.queryInventoryAsync(new RetryInventoryListener(this));
    }
}
