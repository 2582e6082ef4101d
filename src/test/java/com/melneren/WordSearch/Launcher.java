package com.melneren.WordSearch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import example.quotes.QuotesServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as a phone would, through Robolectric, with the stand-ins for the store and the
 * quotes server, then prints its quote, author and grid and saves a picture of the screen as
 * target/screen.png. Not part of the test run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		QuotesServer server = GameHost.startQuotesServer();
		try {
			show(GameHost.start().get());
		} finally {
			server.stop();
		}
	}

	private static void show(WordSearchActivity activity) throws Exception {
		System.out.println(GameHost.quote(activity));
		System.out.println("    - " + ((TextView) activity.findViewById(R.id.author_textview)).getText());
		WordSpaceView view = (WordSpaceView) activity.findViewById(R.id.word_space_view);
		WordEngine engine = GameHost.engine(view);
		for (Solution sol : view.getSolutionArray()) {
			System.out.println("hidden: " + sol.getString());
		}
		for (int y = 0; y < 10; y++) {
			StringBuilder row = new StringBuilder();
			for (int x = 0; x < 10; x++) {
				String ch = engine.getChar(x, y);
				row.append(ch.equals("*") ? "." : ch).append(' ');
			}
			System.out.println(row);
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}
}
