package com.melneren.WordSearch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsABundledQuoteAndHidesItsWordsInTheGrid() throws Exception {
		WordSearchActivity activity = GameHost.start().get();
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
		WordSpaceView view = (WordSpaceView) activity.findViewById(R.id.word_space_view);
		assertFalse(view.getSolutionArray().isEmpty());
		for (Solution sol : view.getSolutionArray()) {
			assertTrue(quote.toUpperCase().contains(sol.getString()));
			assertNotNull(sol.getString(), GameHost.locate(GameHost.engine(view), sol));
		}
	}
}
