/*
 * Hosts a Unity player view and connects it to in-app billing. On creation it unpacks a bundled
 * zip, starts the player, then sets up the billing helper and, once that is ready, queries owned
 * items so a leftover purchase gets consumed. buyItem stores the chosen product id in the static
 * SKU, and the purchase listener reports cancel, error or completion to the Unity object
 * "nativeManager" with that same id before consuming the item. Pause, resume and key events are
 * forwarded to the player, and the helper is disposed on destroy.
 */
package com.allatec.brickfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends Activity {
	
	Activity act = this;
	
	private UnityPlayer mUnityPlayer; // Don't add 'final' modifier - this
										// cannot be cleared in onDestroy()
	// The helper object
	static IabHelper mHelper;
	/**
	 * Shared by buyItem and every static listener; it holds the last requested product id and
	 * stays "" until buyItem matches an index, so a setup failure before any purchase reports an
	 * empty id.
	 */
	protected static String SKU = "";

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extraction runs synchronously before the player is constructed, so the unpacked files
		// exist when it starts.
		extractAssets();
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;
		mUnityPlayer.init(glesMode, trueColor8888);
		View playerView = mUnityPlayer.getView();
		setContentView(playerView);
		playerView.requestFocus();
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		// Setup completes asynchronously; the inventory query only starts on success, and failure
		// is reported with whatever SKU holds at that moment.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					UnityPlayer.UnitySendMessage("nativeManager",
							"onPuchasesError", SKU);
				} else {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	// Unpacks the zipped "data" asset into the app's data directory,
	// skipping entries that already exist.
	private void extractAssets() {
		String PATH_DATA = "data";
		String packageName = this.getPackageName();
		AssetManager assetManager = getAssets();
		// For package "x.y" this gives "/data/data/x.y/", and each entry name is appended to it,
		// e.g. "a/b.bin" becomes "/data/data/x.y/a/b.bin".
		String pathFile = "/" + PATH_DATA + "/" + PATH_DATA + "/"
				+ packageName + "/";
		try (InputStream inputStream = assetManager.open(PATH_DATA);
				ZipInputStream zipInput = new ZipInputStream(inputStream)) {
			ZipEntry entry;
			while ((entry = zipInput.getNextEntry()) != null) {
				int BUFFER = 2048;
				int count;
				byte[] data = new byte[BUFFER];
				File destFile = new File(pathFile + entry.getName());
				// Files already on disk are never overwritten, so a changed asset zip does not
				// replace earlier extracted copies.
				if (!destFile.exists()) {
					if (entry.isDirectory()) {
						if (!destFile.exists()) {
							destFile.mkdirs();
						}
					} else {
						// Parent directories are created here because a file entry may come before
						// its directory entry, or with none at all.
						destFile.getParentFile().mkdirs();
						FileOutputStream fileOutputStream = new FileOutputStream(
								destFile);
						try (BufferedOutputStream dest = new BufferedOutputStream(
								fileOutputStream, BUFFER)) {
							// read returns -1 at the end of the current entry, not the whole
							// archive, so this loop copies exactly one entry.
							while ((count = zipInput.read(data, 0, BUFFER)) != -1) {
								dest.write(data, 0, count);
							}
							dest.flush();
						} catch (Exception e) {
							// a partial file would stand as unpacked at the next start
							destFile.delete();
							throw e;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure stops extraction at that entry; entries already written stay, and the
			// activity goes on starting.
			e.printStackTrace();
		}
	}

	/** Accepts every purchase; the developer payload is read but not checked. */
	static boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}
	protected static final String SKU_1 = "ruby_20";
	protected static final String SKU_2 = "ruby_55";
	protected static final String SKU_3 = "ruby_120";
	protected static final String SKU_4 = "ruby_400";
	protected static final String SKU_5 = "ruby_750";
	/**
	 * Index 0 to 4 selects SKU_1 to SKU_5; any other index leaves SKU at its previous value and
	 * the flow is launched with that.
	 */
	public void buyItem(int index) {

		String payload = "";
		if (index == 0) {
			SKU = SKU_1;
		}
		if (index == 1) {
			SKU = SKU_2;
		}
		if (index == 2) {
			SKU = SKU_3;
		}
		if (index == 3) {
			SKU = SKU_4;
		}
		if (index == 4) {
			SKU = SKU_5;
		}
		
		// The result comes back through onActivityResult, which must hand it to the helper for
		// this listener to run.
		mHelper.launchPurchaseFlow(this, SKU, RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}


	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				// These two response codes are reported as a cancel and every other failure as an
				// error; returning here means nothing is consumed.
				if (result.getResponse() == -1005 || result.getResponse() == 1) {
					UnityPlayer.UnitySendMessage("nativeManager",
							"onPuchasesCancel", SKU);
				} else {
					UnityPlayer.UnitySendMessage("nativeManager",
							"onPuchasesError", SKU);
				}
				return;
			}

			if (!verifyDeveloperPayload(purchase)) {
				return;
			}
			// Unity is told with the stored SKU, not purchase.getSku(), and before consumption has
			// finished.
			UnityPlayer.UnitySendMessage("nativeManager",
					"onPuchasesComplete", SKU);
			if(purchase.getSku().equals(SKU_1)) {
				
				
			}
			if(purchase.getSku().equals(SKU_2)) {
				
			}	
			if(purchase.getSku().equals(SKU_3)) {
			
			}
			if(purchase.getSku().equals(SKU_4)) {
				
			}	
			if(purchase.getSku().equals(SKU_5)) {
				
			}				
			// Consuming the purchase is what lets the same product be bought again.
			mHelper.consumeAsync(purchase,
					mConsumeFinishedListener);
		}
	};

	// Called when consumption is complete
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			result.isSuccess();
		}
	};

	/**
	 * An instance field, passed to the query started from onCreate; a failed query is ignored
	 * without any message to Unity.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (result.isFailure()) {
			} else {
				UnityPlayer.UnitySendMessage("nativeManager",
						"DebugLog", "puchase complete");
				// Checks SKU_1 through SKU_5 in order and consumes only the first one owned; any
				// other owned item stays until a later query.
				Purchase rubyPurchase = inventory.getPurchase(SKU_1);
				if (rubyPurchase != null) {
					mHelper.consumeAsync(inventory.getPurchase(SKU_1),
							mConsumeFinishedListener);

				} else {
					rubyPurchase = inventory.getPurchase(SKU_2);
					if (rubyPurchase != null) {
						mHelper.consumeAsync(inventory.getPurchase(SKU_2),
								mConsumeFinishedListener);
					} else {
						rubyPurchase = inventory.getPurchase(SKU_3);
						if (rubyPurchase != null) {
							mHelper.consumeAsync(inventory.getPurchase(SKU_3),
									mConsumeFinishedListener);
						} else {
							rubyPurchase = inventory.getPurchase(SKU_4);
							if (rubyPurchase != null) {
								mHelper.consumeAsync(inventory.getPurchase(SKU_4),
										mConsumeFinishedListener);
							} else {
								rubyPurchase = inventory.getPurchase(SKU_5);
								if (rubyPurchase != null) {
									mHelper.consumeAsync(inventory.getPurchase(SKU_5),
											mConsumeFinishedListener);
								}
								
							}
						}
					}
				}
			}
		}
	};

	// Sends the SIM country code to Unity
	public void getUdid() {

		UnityPlayer.UnitySendMessage("nativeManager", "DebugLog", "getUdid");
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The value is sent to Unity as returned, with no check for an empty code.
		String countryCode = tm.getSimCountryIso();
		UnityPlayer.UnitySendMessage("nativeManager", "setCountryCode",
				countryCode);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// No options menu is inflated
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	protected void onDestroy() {

		if (mUnityPlayer != null) {
			mUnityPlayer.removeAllViews();
			mUnityPlayer = null;
		}
		if (mHelper != null)
			mHelper.dispose();
		// The helper is static, so clearing it here keeps a later instance from reusing a disposed
		// one.
		mHelper = null;
		super.onDestroy();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}
	protected void onPause() {
		super.onPause();
		if (mUnityPlayer != null)
			mUnityPlayer.pause();
	}
	protected void onResume() {
		super.onResume();
		if (mUnityPlayer != null)
			mUnityPlayer.resume();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		switch (keyCode) {
		// Back shows a confirm dialog and returns false; choosing YES ends the whole process
		// through System.exit.
		case KeyEvent.KEYCODE_BACK:
			UnityPlayer.UnitySendMessage("nativeManager","debugLog","backKey");
			new AlertDialog.Builder(this)
		
			.setTitle("Bricks Breaker")
		
			.setMessage("Exit the game?")
		
			.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
		
					System.exit(0);
				}
			})
		
			.setNegativeButton("NO", null).show();
		
			break;
		
		default:
			
			// Because of short-circuiting, super.onKeyDown runs only when the player handled the
			// key, and the result is true only when both did.
			if (mUnityPlayer != null)
				res = mUnityPlayer.onKeyDown(keyCode, event) && super.onKeyDown(keyCode, event);
			else
				res = super.onKeyDown(keyCode, event);
			
			break;
		}
		return res;
	}
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns false when there is no player; otherwise both the player and the superclass must
		// report the key as handled.
		return mUnityPlayer != null && mUnityPlayer.onKeyUp(keyCode, event) && super.onKeyUp(keyCode, event);
	}
}
