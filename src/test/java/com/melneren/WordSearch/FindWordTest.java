/*
 * Tests for tracing words on the grid and for how WordEngine lays them out. GameHost.locate finds
 * a solution's end cells on the engine, and GameHost.drag sends a down, move and up touch between
 * two cells. highlighted reads the quote's styled spans to show which words are still to be found.
 * The snapping tests read the view's private down and up points through reflection.
 */
package com.melneren.WordSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FindWordTest {
	/**
	 * Upper-cases the text under each TextAppearanceSpan in the quote, so the set can be compared
	 * with solution strings. The test shows that a found word loses its span.
	 */
	private static Set<String> highlighted(WordSearchActivity activity) {
		Spanned quote = (Spanned) ((TextView) activity.findViewById(R.id.quotes_textview)).getText();
		Set<String> words = new HashSet<String>();
		for (TextAppearanceSpan span : quote.getSpans(0, quote.length(), TextAppearanceSpan.class)) {
			words.add(quote.subSequence(quote.getSpanStart(span), quote.getSpanEnd(span)).toString().toUpperCase());
		}
		return words;
	}

	@Test
	public void draggingOverEachWordFindsItAndTheLastStartsANewPuzzle() {
		WordSearchActivity activity = GameHost.start().get();
		WordSpaceView view = (WordSpaceView) activity.findViewById(R.id.word_space_view);
		ArrayList<Solution> solutions = view.getSolutionArray();
		Point[] first = GameHost.locate(GameHost.engine(view), solutions.get(0));
		// a drag that stops one letter short of a word's end covers no word
		int steps = solutions.get(0).getString().length() - 1;
		// For a five-letter word from (0,0) to (4,0), steps is 4 and the end x is 4 - 4/4 = 3, so
		// the drag stops on (3,0).
		GameHost.drag(view, first[0], new Point(first[1].x - (first[1].x - first[0].x) / steps,
				first[1].y - (first[1].y - first[0].y) / steps));
		for (Solution sol : solutions) {
			assertFalse(sol.isFound());
		}
		for (int i = 0; i < solutions.size(); i++) {
			Solution sol = solutions.get(i);
			Point[] ends = GameHost.locate(GameHost.engine(view), sol);
			assertTrue(highlighted(activity).contains(sol.getString()));
			// every other word is traced from its last letter back to its first
			GameHost.drag(view, ends[i % 2], ends[1 - i % 2]);
			assertTrue(sol.getString(), sol.isFound());
			// The last word is not checked, because finding it starts a new puzzle whose quote
			// brings its own highlights.
			if (i < solutions.size() - 1) {
				assertFalse(highlighted(activity).contains(sol.getString()));
			}
		}
		// The new puzzle arrives as a new solution list in which no word is found yet and every
		// word is highlighted.
		GameHost.awaitGrid(activity);
		assertNotSame(solutions, view.getSolutionArray());
		for (Solution sol : view.getSolutionArray()) {
			assertFalse(sol.isFound());
			assertTrue(highlighted(activity).contains(sol.getString()));
		}
	}

	@Test
	public void theEnginePlacesEveryWordOfTenLettersOrLessAlongItsSolution() {
		for (int board = 0; board < 10; board++) {
			WordEngine engine = new WordEngine();
			engine.setDimension(10);
			engine.setStringArray(new ArrayList<String>(Arrays.asList("EVERYTHING", "COMPLICATED", "WONDERFUL", "STEP")));
			ArrayList<Solution> solutions = engine.getSolution();
			// COMPLICATED has eleven letters and cannot fit a 10-wide grid, so only the other
			// three words are placed.
			assertEquals(3, solutions.size());
			for (Solution sol : solutions) {
				assertFalse(sol.getString().equals("COMPLICATED"));
				assertNotNull(sol.getString(), GameHost.locate(engine, sol));
			}
			// a second list on the same engine takes the place of the first, its letters too
			engine.setStringArray(new ArrayList<String>(Arrays.asList("STEP", "CAT")));
			Set<String> words = new HashSet<String>();
			for (Solution sol : engine.getSolution()) {
				words.add(sol.getString());
			}
			assertEquals(new HashSet<String>(Arrays.asList("STEP", "CAT")), words);
			// Cells not holding "*" hold letters. STEP and CAT have 7 letters between them, fewer
			// if they share a cell, so a count above 7 would mean letters were left over from the
			// first list.
			int filled = 0;
			for (int x = 0; x < 10; x++) {
				for (int y = 0; y < 10; y++) {
					filled += engine.getChar(x, y).equals("*") ? 0 : 1;
				}
			}
			assertTrue(filled <= 7);
		}
	}

	@Test
	public void aDragOffTheLinesSnapsToAStraightOrDiagonalLine() {
		WordSearchActivity activity = GameHost.start().get();
		WordSpaceView view = (WordSpaceView) activity.findViewById(R.id.word_space_view);
		// Each row holds the cell the drag ends on and the up point expected after snapping. For
		// example, a drag from (0,0) to (3,1) ends at (1,1).
		int[][] drags = { { 3, 1, 1, 1 }, { 1, 3, 0, 3 }, { 1, 2, 2, 2 } };
		for (int[] drag : drags) {
			GameHost.drag(view, new Point(0, 0), new Point(drag[0], drag[1]));
			assertEquals(new Point(drag[2], drag[3]), ReflectionHelpers.getField(view, "mUpPoint"));
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void aTouchInTheMarginLeftOfAWideGridTakesItsFirstColumn() {
		WordSearchActivity activity = GameHost.start().get();
		WordSpaceView view = (WordSpaceView) activity.findViewById(R.id.word_space_view);
		// In landscape the grid is centred with a margin on its left, and GameHost.drag adds that
		// offset. Column -2 therefore falls in the margin, and the down point clamps to column 0.
		GameHost.drag(view, new Point(-2, 2), new Point(3, 2));
		assertEquals(new Point(0, 2), ReflectionHelpers.getField(view, "mDownPoint"));
		assertEquals(new Point(3, 2), ReflectionHelpers.getField(view, "mUpPoint"));
	}
}
