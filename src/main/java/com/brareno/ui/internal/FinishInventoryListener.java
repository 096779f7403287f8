/*
 * Middle step of the finish chain. From the inventory returned after setup, it finds the first
 * purchase whose product id equals the one held by FinishSetupListener. It consumes that purchase
 * through the same BillingHelper and reports to FinishConsumeListener. A failed query or a missing
 * match is only logged.
 */
package com.brareno.ui.internal;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.iab.BillingResult;
import com.brareno.ui.billing.iab.Inventory;
import com.brareno.ui.billing.iab.InventoryListener;
import com.brareno.ui.billing.iab.Purchase;

final class FinishInventoryListener implements InventoryListener {
    final FinishSetupListener setupListener;

    FinishInventoryListener(FinishSetupListener setupListener) {
        this.setupListener = setupListener;
    }

    @Override
    public void onQueryFinished(BillingResult result, Inventory inventory) {
        if (!result.isSuccess()) {
            PPLog.e("pplus_gg_finish", "queryInventoryAsync error : " + result);
            return;
        }

        PPLog.d("pplus_gg_finish",
                "queryInventoryAsync size : " + inventory.getPurchases().size());

        boolean changed = false;
        for (Purchase purchase : inventory.getPurchases()) {
            // The comparison is exact and case-sensitive, and the break limits consumption to one
            // purchase even when several share the id.
            if (setupListener.productId.equals(purchase.getProductId())) {
                changed = true;
                setupListener.helper.consumeAsync(purchase, new FinishConsumeListener(this));
                break;
            }
        }

        if (!changed) {
            PPLog.d("pplus_gg_finish", "queryInventoryAsync not find.");
        }
    }
}
