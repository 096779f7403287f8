package com.brareno.ui.billing.iab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-app items that the user owns, by product id, in the order the service listed them.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getProductId(), purchase);
	}

	/**
	 * The owned purchase of this product, or null when it isn't owned.
	 */
	public Purchase getPurchase(String productId) {
		return purchases.get(productId);
	}

	public List<Purchase> getPurchases() {
		return new ArrayList<Purchase>(purchases.values());
	}
}
