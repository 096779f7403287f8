/*
 * Final step of the consume chain started by ConsumeSetupListener. It logs whether consuming the
 * first owned purchase succeeded, and no further action follows either outcome.
 */
package com.brareno.ui.internal;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.iab.BillingResult;
import com.brareno.ui.billing.iab.ConsumeListener;

final class ConsumeResultListener implements ConsumeListener {
    final ConsumeInventoryListener inventoryListener;

    ConsumeResultListener(ConsumeInventoryListener inventoryListener) {
        this.inventoryListener = inventoryListener;
    }

    @Override
    public void onConsumeFinished(BillingResult result) {
        // A failure is logged at debug level, not error, and ends the chain.
        if (!result.isSuccess()) {
            PPLog.d("pplus_gg_finish", "consumeAsync error : " + result);
            return;
        }

        PPLog.d("pplus_gg_finish", "consumeAsync success.");
    }
}
