/*
 * Robolectric tests that run MainActivity against the billing and Unity stubs and judge each
 * outcome by what those stubs logged, read back by tag: "Unity" for the player and "IabHelper" for
 * billing. Each test starts the activity through the test's controller, so later lifecycle calls
 * in that test act on the same activity. The billing stub answers at once and never pays, so the
 * tests reach an owned inventory and a paid purchase by calling the activity's listeners directly.
 */
package com.allatec.brickfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * JUnit makes a new test-class instance for each test, so each test gets its own controller
	 * and activity.
	 */
	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

	/**
	 * setup() takes the activity through create, start, post-create, resume and visible, so the
	 * activity is running when it is returned.
	 */
	MainActivity start() {
		return controller.setup().get();
	}

	/**
	 * Keeps only the message text, in logged order, so tests can check whether a line is present
	 * or read the newest lines.
	 */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void launcherStartsThePlayerFocused() {
		MainActivity activity = start();
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertTrue(content.getChildAt(0).isFocused());
		assertTrue(logs("Unity").contains("init(1, false)"));
	}

	@Test
	public void gameDataIsUnpackedAndStandingFilesKept() throws Exception {
		// The file is deleted, then its folder; the folder's delete fails without error if other
		// files are still in it, which leaves only the level file missing.
		File level = new File("/data/data/com.allatec.brickfree/game/level1.txt");
		level.delete();
		level.getParentFile().delete();
		start();
		assertEquals("bricks level 1\n", new String(Files.readAllBytes(level.toPath())));
		Files.write(level.toPath(), "changed".getBytes());
		// A second, separate activity starts over the same storage, and the edited text must
		// survive it, so files already on disk must not be unpacked again.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("changed", new String(Files.readAllBytes(level.toPath())));
	}

	@Test
	public void startQueriesInventoryAndConsumesFirstOwnedPack() {
		MainActivity activity = start();
		assertTrue(logs("Unity").contains("nativeManager.DebugLog(puchase complete)"));
		// The stub's own query reports nothing owned, so the test makes ruby_400 and ruby_55
		// owned; the assertions then require that ruby_55 is consumed and ruby_400 is not.
		activity.mGotInventoryListener.onQueryInventoryFinished(new IabResult(0),
				new Inventory(new Purchase("ruby_400", ""), new Purchase("ruby_55", "")));
		// The IabHelper stub logs only when debug logging is on, so these lines appear only if the
		// activity turned it on.
		assertTrue(logs("IabHelper").contains("consume(ruby_55)"));
		assertFalse(logs("IabHelper").contains("consume(ruby_400)"));
	}

	@Test
	public void buyingAnswersCancelErrorAndPaid() {
		MainActivity activity = start();
		// Item 2 must open the store for ruby_120, and the stub puts the SKU in the "sku" extra.
		activity.buyItem(2);
		Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("ruby_120", store.getStringExtra("sku"));
		// For RESULT_CANCELED the stub reports -1005, which must reach Unity as onPuchasesCancel.
		shadowOf(activity).receiveResult(store, Activity.RESULT_CANCELED, null);
		assertTrue(logs("Unity").contains("nativeManager.onPuchasesCancel(ruby_120)"));
		// Item 7 is expected to open the store for the same SKU as item 2.
		activity.buyItem(7);
		store = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("ruby_120", store.getStringExtra("sku"));
		// The stub still reports RESULT_OK as unpaid (response 6), so it must reach Unity as an
		// error; each store answer clears the stub's listener, so every purchase needs its own
		// launch.
		shadowOf(activity).receiveResult(store, Activity.RESULT_OK, new Intent());
		assertTrue(logs("Unity").contains("nativeManager.onPuchasesError(ruby_120)"));
		// Paid: only test code answers so
		MainActivity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0), new Purchase("ruby_120", ""));
		assertTrue(logs("Unity").contains("nativeManager.onPuchasesComplete(ruby_120)"));
		assertTrue(logs("IabHelper").contains("consume(ruby_120)"));
	}

	@Test
	public void getUdidSendsSimCountry() {
		MainActivity activity = start();
		// The SIM country is set after setup, so getUdid must read it when it is called; only the
		// last two Unity lines are compared, so log lines from startup don't affect the check.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
		activity.getUdid();
		List<String> unity = logs("Unity");
		assertEquals(unity.subList(unity.size() - 2, unity.size()),
				List.of("nativeManager.DebugLog(getUdid)", "nativeManager.setCountryCode(fr)"));
	}

	@Test
	public void backAsksToExitAndNoGoesOn() {
		MainActivity activity = start();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(logs("Unity").contains("nativeManager.debugLog(backKey)"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bricks Breaker", shadowOf(dialog).getTitle().toString());
		assertEquals("Exit the game?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the dismissal that the click queued, before the dialog's
		// state is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void otherKeysReachThePlayer() {
		MainActivity activity = start();
		activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// 29 is the value of KEYCODE_A, as the stub logs it.
		assertTrue(logs("Unity").containsAll(List.of("keyDown(29)", "keyUp(29)")));
	}

	@Test
	public void pauseResumeAndDestroyReachPlayerAndHelper() {
		start();
		controller.pause();
		assertTrue(logs("Unity").contains("pause"));
		controller.resume();
		// The check for pause only needs it to be present, but "resume" must be the newest Unity
		// line.
		assertEquals("resume", logs("Unity").get(logs("Unity").size() - 1));
		// The controller runs lifecycle steps in order, so pause and stop come before destroy, and
		// destroy must dispose of the helper.
		controller.pause().stop().destroy();
		assertTrue(logs("IabHelper").contains("dispose"));
	}
}
