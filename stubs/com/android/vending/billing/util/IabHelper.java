// Stand-in for Play's billing helper and the store behind it: not the billing service.
// It answers at once and unpaid: nothing is owned, and no purchase flow is paid.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	static final String TAG = "IabHelper";
	boolean mDebugLog;
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * Both arguments are ignored here, unlike the public helper, which keeps the context and key
	 * to reach the billing service and check signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("setup");
		listener.onIabSetupFinished(new IabResult(0));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		logDebug("queryInventory");
		listener.onQueryInventoryFinished(new IabResult(0), new Inventory());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		logDebug("launchPurchaseFlow(" + sku + ")");
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
				.putExtra("sku", sku), requestCode);
	}

	/**
	 * The data Intent is never read here, unlike the public helper, which takes the response code
	 * and purchase from it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		logDebug("handleActivityResult(" + resultCode + ")");
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// Cancelled by the user, or else not paid (6: error)
		listener.onIabPurchaseFinished(new IabResult(
				resultCode == Activity.RESULT_CANCELED ? -1005 : 6), null);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		logDebug("consume(" + purchase.getSku() + ")");
		listener.onConsumeFinished(purchase, new IabResult(0));
	}

	public void dispose() {
		logDebug("dispose");
		mPurchaseListener = null;
	}
}
