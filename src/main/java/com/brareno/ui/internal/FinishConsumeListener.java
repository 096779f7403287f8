/*
 * Last step of the product-specific finish chain. It logs the outcome of consuming the matched
 * purchase and marks success as the end of the purchase process, while a failure is only logged.
 */
package com.brareno.ui.internal;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.iab.BillingResult;
import com.brareno.ui.billing.iab.ConsumeListener;

final class FinishConsumeListener implements ConsumeListener {
    final FinishInventoryListener inventoryListener;

    FinishConsumeListener(FinishInventoryListener inventoryListener) {
        this.inventoryListener = inventoryListener;
    }

    @Override
    public void onConsumeFinished(BillingResult result) {
        // Neither outcome is retried.
        if (!result.isSuccess()) {
            PPLog.d("pplus_gg_finish", "consumeAsync error : " + result);
            return;
        }

        PPLog.d("pplus_gg_finish",
                "consumeAsync success. purchase process termination.");
    }

}
