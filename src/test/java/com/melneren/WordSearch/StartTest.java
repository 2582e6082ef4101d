/*
 * Tests of what the first start shows and of falling back to the bundled quotes. assertBundled
 * parses the app's R.xml.quotes resource and requires the shown quote and author to match one
 * entry together. The second test saves a truncated download before starting and checks that the
 * game plays from the bundled quotes instead.
 */
package com.melneren.WordSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Passes only when some single entry matches both the quote and the author, not one field from
	 * each of two entries.
	 */
	private static void assertBundled(WordSearchActivity activity) throws Exception {
		String quote = GameHost.quote(activity);
		String author = ((TextView) activity.findViewById(R.id.author_textview)).getText().toString();
		XmlResourceParser xpp = activity.getResources().getXml(R.xml.quotes);
		boolean bundled = false;
		for (ArrayList<WordEntry> entries : WordUtils.parseXML(xpp).values()) {
			for (WordEntry entry : entries) {
				bundled |= entry.getQuote().equals(quote) && entry.getAuthor().equals(author);
			}
		}
		assertTrue(quote + " - " + author, bundled);
	}

	@Test
	public void startShowsABundledQuoteAndHidesItsWordsInTheGrid() throws Exception {
		WordSearchActivity activity = GameHost.start().get();
		assertBundled(activity);
		String quote = GameHost.quote(activity);
		WordSpaceView view = (WordSpaceView) activity.findViewById(R.id.word_space_view);
		assertFalse(view.getSolutionArray().isEmpty());
		for (Solution sol : view.getSolutionArray()) {
			// Every hidden word must appear in the quote and be spelled on the grid between its
			// solution's ends.
			assertTrue(quote.toUpperCase().contains(sol.getString()));
			assertNotNull(sol.getString(), GameHost.locate(GameHost.engine(view), sol));
		}
		// the ads library logs a line for each request: the ad layout's as the game is made, and
		// the game's own as it resumes
		assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
	}

	@Test
	public void aSavedDownloadThatDoesNotParseGivesWayToTheBundledQuotes() throws Exception {
		// A download cut off mid-entry. After the start, the saved text no longer holds it.
		WordUtils.saveXML(RuntimeEnvironment.getApplication(), "<quotes><entry><quote>Hello wor");
		assertBundled(GameHost.start().get());
		assertEquals("", WordUtils.loadXML(RuntimeEnvironment.getApplication()));
	}
}
