package com.melneren.WordSearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.vending.billing.StandInBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
		// Robolectric's MediaPlayer has no decoders: every track lasts a second.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		sStore = new StandInBillingService(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", StandInBillingService.class.getName()), sStore);
		ActivityController<WordSearchActivity> controller = Robolectric.buildActivity(WordSearchActivity.class).setup();
		awaitGrid(controller.get());
		return controller;
	}

	/**
	 * The grid is built on a thread of its own, which posts back to the main looper.
	 */
	static void awaitGrid(WordSearchActivity activity) {
		WordSpaceView view = (WordSpaceView) activity.findViewById(R.id.word_space_view);
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (view.getSolutionArray() != null && !view.isAnimating()) {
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

	static WordEngine engine(WordSpaceView view) {
		return ReflectionHelpers.getField(view, "mWordEngine");
	}

	/**
	 * The first and last cells of the solution's word on the view's grid, or null where the grid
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
