// Stand-in for Play's billing helper and store: one purchase of a SKU. Nothing here makes one; only tests do.
package com.android.vending.billing.util;

public class Purchase {
	final String mSku;
	final String mDeveloperPayload;

	/**
	 * Takes the SKU and payload as given, where the public class parses purchase JSON.
	 */
	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
