// Stand-in for Play's billing helper and store: the purchases owned, by SKU.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/**
	 * Unlike the public class, this constructor takes the owned purchases.
	 */
	public Inventory(Purchase... owned) {
		for (Purchase p : owned)
			mPurchaseMap.put(p.getSku(), p);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
