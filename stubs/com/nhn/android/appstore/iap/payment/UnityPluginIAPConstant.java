package com.nhn.android.appstore.iap.payment;

/**
 * Stand-in for the Naver IAP Unity plugin's constants (outside SDK, not served by a registry).
 */
public class UnityPluginIAPConstant {
	public enum InvokeMethod {
		INITIAP, GETPURCHASES, REQUESTPAYMENT, CONSUMEPURCHASE;

		/** Returns null for a name that is not a method. */
		public static InvokeMethod findBy(String name) {
			for (InvokeMethod method : values()) {
				if (method.name().equalsIgnoreCase(name)) {
					return method;
				}
			}
			return null;
		}
	}
}
