package com.brareno.ui.billing.iab;

/**
 * Told when the owned items are read. The inventory is null when the query failed.
 */
public interface InventoryListener {
	void onQueryFinished(BillingResult result, Inventory inventory);
}
