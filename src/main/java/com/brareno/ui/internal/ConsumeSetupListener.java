/*
 * First step of a chain that consumes one owned purchase. When billing setup succeeds, it queries
 * inventory asynchronously and passes itself to ConsumeInventoryListener so later steps can reach
 * the same BillingHelper.
 */
package com.brareno.ui.internal;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.iab.BillingHelper;
import com.brareno.ui.billing.iab.BillingResult;
import com.brareno.ui.billing.iab.SetupFinishedListener;

final class ConsumeSetupListener implements SetupFinishedListener {
    /**
     * The inventory step reads this as setupListener.helper.
     */
    final BillingHelper helper;

    ConsumeSetupListener(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        PPLog.d("pplus_gg_finish", "startSetup onIabSetupFinished : " + result);
        if (!result.isSuccess()) {
            PPLog.e("pplus_gg_finish", "startSetup error : " + result);
            return;
        }

        helper.queryInventoryAsync(new ConsumeInventoryListener(this));
    }
}
