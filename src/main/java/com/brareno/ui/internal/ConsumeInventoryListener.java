/*
 * Second step of a chain that consumes one owned purchase. It receives the inventory query result
 * after billing setup, takes the first purchase, and consumes it through the BillingHelper held by
 * the setup listener. The consume outcome goes to a ConsumeResultListener. A failed query is
 * logged, and an empty inventory ends the chain quietly.
 */
package com.brareno.ui.internal;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.iab.BillingResult;
import com.brareno.ui.billing.iab.Inventory;
import com.brareno.ui.billing.iab.InventoryListener;
import com.brareno.ui.billing.iab.Purchase;

final class ConsumeInventoryListener implements InventoryListener {
    final ConsumeSetupListener setupListener;

    ConsumeInventoryListener(ConsumeSetupListener setupListener) {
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
        if (inventory.getPurchases().size() <= 0) {
            return;
        }

        // Only the first purchase in the list is consumed per query, and any others are left alone
        // here.
        Purchase purchase = inventory.getPurchases().get(0);
        PPLog.e("pplus_gg_finish", "consumeAsync!!!!!!!!!!!!!!!!!!");
        setupListener.helper.consumeAsync(purchase, new ConsumeResultListener(this));
    }
}
