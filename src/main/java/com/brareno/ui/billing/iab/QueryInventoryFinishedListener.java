package com.brareno.ui.billing.iab;

/**
 * Told when the owned items are read, with the response code. The inventory is null when the
 * query failed.
 */
public interface QueryInventoryFinishedListener {
	void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
