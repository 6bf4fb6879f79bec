// Stand-in for Play's billing helper and store: the result of one step, 0 for success.
package com.android.vending.billing.util;

public class IabResult {
	final int mResponse;

	/**
	 * Takes no message, unlike the public class.
	 */
	public IabResult(int response) {
		mResponse = response;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
