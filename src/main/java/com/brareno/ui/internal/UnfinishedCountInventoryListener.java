/*
 * Reports how many owned purchases remain in the inventory through the unfinished-purchase-count
 * delegate, without consuming or registering any of them. A failed query reports 0, so the caller
 * cannot tell a failure from an empty inventory.
 */
package com.brareno.ui.internal;

import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.billing.iab.BillingResult;
import com.brareno.ui.billing.iab.Inventory;
import com.brareno.ui.billing.iab.InventoryListener;
import com.brareno.ui.billing.iab.Purchase;

import java.util.List;

final class UnfinishedCountInventoryListener implements InventoryListener {
    final UnfinishedCountSetupListener setupListener;

    UnfinishedCountInventoryListener(UnfinishedCountSetupListener setupListener) {
        this.setupListener = setupListener;
    }

    @Override
    public void onQueryFinished(BillingResult result, Inventory inventory) {
        if (!result.isSuccess()) {
            PPLog.e("pplus_gg_retry", "queryInventoryAsync error : " + result);
            Utility.callDelegateUnfinishedPurchaseItemCount(0l);
            return;
        }

        List<Purchase> purchases = inventory.getPurchases();
        PPLog.d("pplus_gg_retry", "Purchase count : " + purchases.size());

        // purchase 갯수만 callback 으로 노출
        Utility.callDelegateUnfinishedPurchaseItemCount(purchases.size());
    }
}
