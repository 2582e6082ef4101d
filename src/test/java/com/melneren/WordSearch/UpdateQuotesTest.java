/*
 * Tests for the update-quotes button against the local quotes server and against a failed
 * download. update presses the button, waits on the main looper for a toast, and checks the
 * button's animation both while the download runs and after it ends. Each test then checks the
 * saved quotes that follow from the result.
 */
package com.melneren.WordSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Animatable;
import android.os.Looper;
import android.widget.ImageButton;

import example.quotes.QuotesServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateQuotesTest {
	/**
	 * The button's drawable animates while the download runs. The helper polls up to 2000 times at
	 * 5 ms, about ten seconds, idling the main looper each time, until a toast appears.
	 */
	private static void update(WordSearchActivity activity, String toast) throws InterruptedException {
		ImageButton button = (ImageButton) activity.findViewById(R.id.update_quotes_button);
		button.performClick();
		assertTrue(((Animatable) button.getDrawable()).isRunning());
		for (int i = 0; i < 2000 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(((Animatable) button.getDrawable()).isRunning());
	}

	@Test
	public void updateSavesTheServersQuotesAndPlaysFromThem() throws Exception {
		QuotesServer server = GameHost.startQuotesServer();
		try {
			WordSearchActivity activity = GameHost.start().get();
			update(activity, "quotes updated");
			// The saved quotes must equal the server's file exactly.
			String xml = new String(Files.readAllBytes(Paths.get("stubs/example/quotes/quotes.xml")));
			assertEquals(xml, WordUtils.loadXML(activity));
			GameHost.start().pause();
			assertTrue(GameHost.hits().contains("ea=UpdateQuote, ec=UpdateQuote, el=UpdateQuotes,"));
			// Science is a category that only the downloaded file supplies.
			assertTrue(GameHost.titles(GameHost.openMenu(activity.findViewById(R.id.preference_button))).contains("Science"));
			activity.findViewById(R.id.new_game_button).performClick();
			GameHost.awaitGrid(activity);
			assertTrue(xml.contains(GameHost.quote(activity)));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aFailedDownloadLeavesTheQuotesAsTheyWere() throws Exception {
		// No server is started here, so the download fails and the saved quotes stay as they were.
		WordSearchActivity activity = GameHost.start().get();
		update(activity, "quotes not updated");
		assertEquals("", WordUtils.loadXML(activity));
	}
}
