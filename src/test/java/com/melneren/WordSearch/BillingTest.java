/*
 * Tests for buying ad removal and for the rating prompt. Each test starts WordSearchActivity
 * through GameHost.start, which resets the game's singletons and routes the billing bind to
 * GameHost.sStore. menuHoldsRemoveAds and adRequests read the menu and the Ads log without
 * changing either. The rating test uses show and click to open its own dialogs on the activity and
 * press their buttons.
 */
package com.melneren.WordSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * The PopupMenu serves only to supply an empty Menu. The activity's prepare step fills it, and
	 * the check passes only on an exact "Remove Ads" title.
	 */
	private static boolean menuHoldsRemoveAds(WordSearchActivity activity) {
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals("Remove Ads")) {
				return true;
			}
		}
		return false;
	}

	/** The ad requests that the ads library has started, as its log gives them. */
	private static int adRequests() {
		int requests = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
			requests += item.msg.equals("Starting ad request.") ? 1 : 0;
		}
		return requests;
	}

	@Test
	public void removeAdsInTheOptionsMenuStartsTheStoresPurchase() {
		WordSearchActivity activity = GameHost.start().get();
		assertTrue(menuHoldsRemoveAds(activity));
		// The test expects this options-panel action to lead to a store purchase request made
		// through an intent sender with request code 1001.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, Menu.NONE, 0);
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
	}

	@Test
	public void aBoughtAdRemovalHidesTheAdsOnFocus() {
		// The controller is kept so that the test can drive window focus, pause and resume on the
		// same activity.
		ActivityController<WordSearchActivity> controller = GameHost.start();
		WordSearchActivity activity = controller.get();
		assertTrue(adRequests() > 0);
		// The purchase is recorded only after the game has started, so the game can learn of it
		// only from the focus change that follows.
		GameHost.sStore.recordPurchase(GooglePlayServicesBilling.REMOVE_ADS);
		controller.windowFocusChanged(true);
		// This is the request count after focus is regained. Pausing, resuming and a new game must
		// add no requests, and the purchase must also be saved, hide the ad layout and drop the
		// menu item.
		int requests = adRequests();
		controller.pause().resume();
		activity.findViewById(R.id.new_game_button).performClick();
		assertEquals(requests, adRequests());
		assertTrue(GooglePlayServicesBilling.getInstance().isRemoveAdsPurchased(activity));
		assertTrue(WordUtils.loadAdRemovealPurchased(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.ads_layout).getVisibility());
		assertFalse(menuHoldsRemoveAds(activity));
	}

	@Test
	public void theTenthStartAsksForARating() {
		// With the saved count at 8, the first start shows no dialog and the second start shows
		// the rating dialog.
		WordUtils.saveAppLaunchCount(RuntimeEnvironment.getApplication(), 8);
		GameHost.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		WordSearchActivity activity = GameHost.start().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog instanceof RatingAlertDialog && dialog.isShowing());
		assertEquals("Rate Word Search", shadowOf(dialog).getTitle().toString());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());

		// Each button is tried on a freshly built dialog, because the earlier one has been
		// dismissed.
		dialog = show(activity);
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

		// The positive button saves -1000 as the launch count and opens the game's market page.
		// After the dialog record is cleared, the next start shows no dialog.
		click(show(activity), AlertDialog.BUTTON_POSITIVE);
		assertEquals(-1000, WordUtils.loadAppLaunchCount(activity));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.melneren.WordSearch", market.getDataString());
		ShadowAlertDialog.reset();
		GameHost.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Builds the rating dialog directly and sets its owner activity so that getOwnerActivity
	 * returns the game's activity.
	 */
	private static AlertDialog show(WordSearchActivity activity) {
		RatingAlertDialog dialog = new RatingAlertDialog(activity);
		dialog.setOwnerActivity(activity);
		dialog.show();
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the work that the click posted to the main looper before the caller makes its
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
