/*
 * Tests for the game's buttons and menus, for its music and analytics, and for quote parsing. Each
 * test starts the activity through GameHost.start. Some tests first save quotes, a filter or a
 * theme so that the start reads them. Analytics are checked by starting and pausing a new activity
 * and then reading the delivered hits from GameHost.hits, which waits for a timing hit.
 */
package com.melneren.WordSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * New game, filter, theme, mute, music, about and analytics, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Three entries in two categories. The first quote mixes punctuation, a digit inside a word, a
	 * repeated word, short words and an apostrophe, which the word-list test depends on.
	 */
	private static final String QUOTES = "<quotes>"
			+ "<entry><category>Words</category><author>A</author><quote>Hello, hello world2and the cats; cat: a at don't!</quote></entry>"
			+ "<entry><category>Art</category><author>B</author><quote>Life is short.</quote></entry>"
			+ "<entry><category>Art</category><author>C</author><quote>Art is long.</quote></entry>"
			+ "</quotes>";

	/**
	 * Reads the field on each call, so after the music moves to a new track it returns the new
	 * player.
	 */
	private static MediaPlayer music() {
		return ReflectionHelpers.getField(SoundManager.getInstance(null), "mMediaPlayer");
	}

	/** Each track plays on both speakers alike. */
	private static void assertBothSpeakers() {
		assertTrue(shadowOf(music()).getLeftVolume() > 0);
		// A delta of 0 means the two volumes must be exactly equal.
		assertEquals(shadowOf(music()).getRightVolume(), shadowOf(music()).getLeftVolume(), 0f);
	}

	private static int iconOf(WordSearchActivity activity) {
		// The resource id that the mute button's current drawable was created from.
		return shadowOf(((ImageButton) activity.findViewById(R.id.mute_button)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void newGameDisablesTheButtonWhileItBuildsANewGrid() {
		WordSearchActivity activity = GameHost.start().get();
		View button = activity.findViewById(R.id.new_game_button);
		WordSpaceView view = (WordSpaceView) activity.findViewById(R.id.word_space_view);
		ArrayList<Solution> solutions = view.getSolutionArray();
		assertTrue(button.isEnabled());
		// The build thread waits on this lock to lay out the new grid.
		synchronized (ReflectionHelpers.getField(view, "mCreatingCharactorsLock")) {
			button.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(button.isEnabled());
			assertFalse(activity.findViewById(R.id.preference_button).isEnabled());
			assertFalse(activity.findViewById(R.id.update_quotes_button).isEnabled());
		}
		GameHost.awaitGrid(activity);
		assertTrue(button.isEnabled());
		assertNotSame(solutions, view.getSolutionArray());
		for (Solution sol : view.getSolutionArray()) {
			// Each solution is stored in upper case, so the quote is upper-cased before the
			// comparison.
			assertTrue(GameHost.quote(activity).toUpperCase().contains(sol.getString()));
		}
	}

	@Test
	public void aFilterChoiceIsSavedReportedAndPicksTheNextQuote() throws Exception {
		// The saved XML is written before the start, so the filter menu offers Random plus the two
		// categories it defines.
		WordUtils.saveXML(RuntimeEnvironment.getApplication(), QUOTES);
		WordSearchActivity activity = GameHost.start().get();
		ListView menu = GameHost.openMenu(activity.findViewById(R.id.preference_button));
		assertEquals(new HashSet<String>(Arrays.asList("Random", "Words", "Art")), new HashSet<String>(GameHost.titles(menu)));
		GameHost.choose(menu, "Words");
		assertEquals("Words", WordUtils.loadFilter(activity));
		GameHost.awaitGrid(activity);
		// Words holds one entry, so both this grid and the next new game show the "Hello" quote.
		assertTrue(GameHost.quote(activity).startsWith("Hello"));
		activity.findViewById(R.id.new_game_button).performClick();
		GameHost.awaitGrid(activity);
		assertTrue(GameHost.quote(activity).startsWith("Hello"));
		// A fresh start followed by a pause triggers the analytics dispatch that GameHost.hits
		// waits for.
		GameHost.start().pause();
		String hits = GameHost.hits();
		assertTrue(hits, hits.contains("ea=FilterChange, ec=Filters, el=Words,"));
	}

	@Test
	public void aThemeChoiceSetsTheGridsLookIsSavedAndKeptOnTheNextStart() throws Exception {
		WordSearchActivity activity = GameHost.start().get();
		ListView menu = GameHost.openMenu(activity.findViewById(R.id.theme_button));
		// Unlike the filter menu's set, this list's order is checked.
		assertEquals(Arrays.asList("Light", "Dark", "Chalk", "Architect", "Marker", "Comic"), GameHost.titles(menu));
		GameHost.choose(menu, "Marker");
		assertEquals(ThemeManager.ThemeContextMenuMarker, WordUtils.loadThemeId(activity));
		// The look is checked twice: once right after the choice, and again on the activity of a
		// new start that loads the saved theme.
		for (int start = 0; start < 2; start++) {
			WordSpaceView view = (WordSpaceView) activity.findViewById(R.id.word_space_view);
			Paint paint = ReflectionHelpers.getField(view, "mPaint");
			assertEquals(Color.LTGRAY, ((ColorDrawable) view.getBackground()).getColor());
			assertEquals(Color.DKGRAY, paint.getColor());
			assertTrue(paint.getTypeface() != Typeface.DEFAULT_BOLD && paint.getTypeface() != null);
			assertNotNull(ReflectionHelpers.getField(view, "mStrokeDrawable"));
			activity = GameHost.start().get();
		}
		String hits = GameHost.hits();
		assertTrue(hits, hits.contains("ea=ThemeChange, ec=Themes, el=Marker,"));
	}

	@Test
	public void aSavedBloxOrBubbleThemeLoadsItsFontOnTheStart() {
		// These two themes are not in the menu, so they can be set only through the saved id.
		for (int themeId : new int[] { ThemeManager.ThemeContextMenuBlox, ThemeManager.ThemeContextMenuBubble }) {
			WordUtils.saveThemeId(RuntimeEnvironment.getApplication(), themeId);
			WordSearchActivity activity = GameHost.start().get();
			Paint paint = ReflectionHelpers.getField(activity.findViewById(R.id.word_space_view), "mPaint");
			assertTrue(paint.getTypeface() != Typeface.DEFAULT_BOLD && paint.getTypeface() != null);
		}
	}

	@Test
	public void muteStopsTheMusicSwapsTheIconAndIsKeptOnTheNextStart() {
		WordSearchActivity activity = GameHost.start().get();
		View mute = activity.findViewById(R.id.mute_button);
		assertTrue(music().isPlaying());
		// The icon names the action, not the state: while music plays it shows volume off.
		assertEquals(R.drawable.ic_volume_off_small, iconOf(activity));
		mute.performClick();
		assertFalse(music().isPlaying());
		assertTrue(WordUtils.loadMuteState(activity));
		assertEquals(R.drawable.ic_volume_small, iconOf(activity));
		// A new start must read the saved mute state and neither start the music nor reset the
		// icon.
		activity = GameHost.start().get();
		assertFalse(music().isPlaying());
		assertEquals(R.drawable.ic_volume_small, iconOf(activity));
		activity.findViewById(R.id.mute_button).performClick();
		assertTrue(music().isPlaying());
		assertFalse(WordUtils.loadMuteState(activity));
		assertEquals(R.drawable.ic_volume_off_small, iconOf(activity));
	}

	@Test
	public void musicStopsOnPauseResumesAndChainsToTheNextTrack() {
		ActivityController<WordSearchActivity> controller = GameHost.start();
		assertTrue(music().isPlaying());
		assertBothSpeakers();
		controller.pause();
		assertFalse(music().isPlaying());
		controller.resume();
		MediaPlayer track = music();
		assertTrue(track.isPlaying());
		// GameHost makes every track last 1000 ms, so idling for 1100 ms passes the end of the
		// track and lets the completion move on to a new player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertNotSame(track, music());
		assertTrue(music().isPlaying());
		assertBothSpeakers();
	}

	@Test
	public void aboutShowsTheVersionAndLinksToTheStore() {
		WordSearchActivity activity = GameHost.start().get();
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.about, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.text_about2)).getText().toString());
		int[] rows = { R.id.clickto_graphing_calculator, R.id.clickto_math_games, R.id.clickto_mortgage_calculator,
				R.id.clickto_children_games };
		// The first row's suffix is empty, so its link is the bare package id.
		String[] pages = { "", ".MathGames", ".MortgageCalculator", ".ChildrenGames" };
		for (int i = 0; i < rows.length; i++) {
			dialog.findViewById(rows[i]).performClick();
			assertEquals("market://details?id=com.example" + pages[i],
					shadowOf(activity).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void theScreensTimeIsSentWhenItPauses() throws Exception {
		GameHost.start().pause();
		String hits = GameHost.hits();
		// Pausing alone sends a timing hit that names the screen.
		assertTrue(hits, hits.contains("t=timing") && hits.contains("utc=ScreenDuration, utl=WordSearchActivity"));
	}

	@Test
	public void theWordListKeepsEachLongUncommonWordOnce() {
		Context app = RuntimeEnvironment.getApplication();
		WordUtils.saveXML(app, QUOTES);
		WordUtils.saveFilter(app, "Words");
		WordSearchActivity activity = GameHost.start().get();
		HashSet<String> words = new HashSet<String>();
		for (Solution sol : ((WordSpaceView) activity.findViewById(R.id.word_space_view)).getSolutionArray()) {
			words.add(sol.getString());
		}
		// From the first quote, "Hello" and "hello" give one HELLO, and "world2and" gives WORLD.
		// The words the, cat, a, at, and, and don't are all dropped.
		assertEquals(new HashSet<String>(Arrays.asList("HELLO", "WORLD", "CATS")), words);
	}

	@Test
	public void parseXmlGroupsTheEntriesByCategory() throws Exception {
		XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
		xpp.setInput(new StringReader(QUOTES));
		// Entries keep document order inside their category, so Art's first entry is B's and its
		// second is C's.
		HashMap<String, ArrayList<WordEntry>> map = WordUtils.parseXML(xpp);
		assertEquals(new HashSet<String>(Arrays.asList("Words", "Art")), map.keySet());
		assertEquals("A", map.get("Words").get(0).getAuthor());
		assertEquals("Life is short.", map.get("Art").get(0).getQuote());
		assertEquals("C", map.get("Art").get(1).getAuthor());
	}
}
