/*
 * First step of a chain that consumes the owned purchase of one product. On successful billing
 * setup it starts an inventory query, and FinishInventoryListener reads helper and productId from
 * this object to pick and consume the matching purchase.
 */
package com.brareno.ui.internal;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.iab.BillingHelper;
import com.brareno.ui.billing.iab.BillingResult;
import com.brareno.ui.billing.iab.SetupFinishedListener;

final class FinishSetupListener implements SetupFinishedListener {
    final BillingHelper helper;
    final String productId;

    FinishSetupListener(BillingHelper helper, String productId) {
        this.helper = helper;
        this.productId = productId;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        PPLog.d("pplus_gg_finish", "startSetup onIabSetupFinished : " + result);
        if (!result.isSuccess()) {
            PPLog.e("pplus_gg_finish", "startSetup error : " + result);
            return;
        }

        helper.queryInventoryAsync(new FinishInventoryListener(this));
    }
}
