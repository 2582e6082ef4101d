package com.melneren.WordSearch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;

import example.quotes.QuotesServer;

import java.io.File;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a start, shared by the launcher and the tests: what a phone gives the game
 * and Robolectric does not, then the activity through its lifecycle until its grid is built.
 */
public class GameHost {
	/** The store that the billing bind reaches. */
	static StandInBillingService sStore;

	/**
	 * A new start is a new process: the game's singletons keep nothing from the last one.
	 */
	static ActivityController<WordSearchActivity> start() {
		ReflectionHelpers.setStaticField(ThemeManager.class, "mThemeManagerInstance", null);
		ReflectionHelpers.setStaticField(SoundManager.class, "mSoundManagerInstance", null);
		GooglePlayServicesBilling.sBilling = null;
		Analytics.sAnalytics = null;
		// The device setting that turns on the analytics library's debug log (log.tag.GAv4).
		ShadowLog.setLoggable("GAv4", Log.VERBOSE);
		// Robolectric's MediaPlayer has no decoders: every track lasts a second.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		// A phone grants these when the game is installed.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		sStore = new StandInBillingService(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", StandInBillingService.class.getName()), sStore);
		ActivityController<WordSearchActivity> controller = Robolectric.buildActivity(WordSearchActivity.class).setup();
		awaitGrid(controller.get());
		return controller;
	}

	/**
	 * The stand-in for the quotes server, which the test JVM's settings point quotes.example at.
	 */
	static QuotesServer startQuotesServer() throws Exception {
		QuotesServer server = new QuotesServer(new File("stubs/example/quotes/quotes.xml"),
				new File("target/quotes-server.jks"), "changeit".toCharArray());
		server.start(443);
		return server;
	}

	/**
	 * The grid is built on a thread of its own, which posts back to the main looper; the new game
	 * button is enabled again once the grid is in place.
	 */
	static void awaitGrid(WordSearchActivity activity) {
		View button = activity.findViewById(R.id.new_game_button);
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (button.isEnabled()) {
				return;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("the grid was not built");
	}

	static String quote(WordSearchActivity activity) {
		return ((TextView) activity.findViewById(R.id.quotes_textview)).getText().toString();
	}

	static WordEngine engine(WordSpaceView view) {
		return ReflectionHelpers.getField(view, "mWordEngine");
	}

	/** The hits that the analytics library was asked to deliver, as its debug log gives them. */
	static String hits() throws InterruptedException {
		StringBuilder hits = new StringBuilder();
		for (int i = 0; i < 500 && hits.indexOf("t=timing") < 0; i++) {
			Thread.sleep(10);
			hits.setLength(0);
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
				if (item.msg.startsWith("Hit delivery requested")) {
					hits.append(item.msg).append('\n');
				}
			}
		}
		return hits.toString();
	}

	/**
	 * Taps a button that opens a context menu, as the filter and theme buttons do; the menu
	 * shows as a dialog whose list holds the menu's items.
	 */
	static ListView openMenu(View button) {
		button.performClick();
		return ShadowAlertDialog.getLatestAlertDialog().getListView();
	}

	static ArrayList<String> titles(ListView menu) {
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
		}
		return titles;
	}

	static void choose(ListView menu, String title) {
		menu.performItemClick(null, titles(menu).indexOf(title), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The first and last cells of the solution's word on the engine's grid, or null where the grid
	 * does not spell it from the solution's start to its stop.
	 */
	static Point[] locate(WordEngine engine, Solution sol) {
		String word = sol.getString();
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				for (int dir = 0; dir < 8; dir++) {
					int dx = WordEngine.getDirectionX(dir);
					int dy = WordEngine.getDirectionY(dir);
					Point start = new Point(x, y);
					Point stop = new Point(x + dx * (word.length() - 1), y + dy * (word.length() - 1));
					if (sol.isSolution(start, stop) && spells(engine, word, x, y, dx, dy)) {
						return new Point[] { start, stop };
					}
				}
			}
		}
		return null;
	}

	private static boolean spells(WordEngine engine, String word, int x, int y, int dx, int dy) {
		for (int i = 0; i < word.length(); i++, x += dx, y += dy) {
			if (x < 0 || y < 0 || x >= 10 || y >= 10 || !engine.getChar(x, y).equals(word.substring(i, i + 1))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A finger put down on one cell, moved to another and lifted there, touching each a quarter
	 * of a cell from its left edge.
	 */
	static void drag(WordSpaceView view, Point from, Point to) {
		int w = Math.min(view.getWidth(), view.getHeight()) / 10;
		int left = (view.getWidth() - 10 * w) / 2;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int action : actions) {
			Point p = action == MotionEvent.ACTION_DOWN ? from : to;
			MotionEvent e = MotionEvent.obtain(t, t, action, left + p.x * w + w / 4, p.y * w + w / 2, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
