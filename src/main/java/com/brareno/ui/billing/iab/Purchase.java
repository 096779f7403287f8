package com.brareno.ui.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play signed it: the purchase data JSON, its signature, and the fields read
 * from the JSON. The server checks the signature, so both are kept as they came.
 */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String productId;
	private final long purchaseTime;
	private final String purchaseToken;

	/**
	 * A purchase without a product id or purchase token can't be matched or consumed, so it is
	 * refused.
	 */
	Purchase(String originalJson, String signature) throws JSONException {
		JSONObject data = new JSONObject(originalJson);
		this.originalJson = originalJson;
		this.signature = signature;
		this.orderId = data.optString("orderId");
		this.productId = data.getString("productId");
		this.purchaseTime = data.optLong("purchaseTime");
		this.purchaseToken = data.getString("purchaseToken");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
