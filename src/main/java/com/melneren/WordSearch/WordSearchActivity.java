/*
 * Runs a quote-based word search game. At start it loads quote entries from a saved download or,
 * failing that, from the bundled XML resource, then picks a quote and hands its filtered words to
 * WordSpaceView. Events from that view drive what happens next: a found word re-highlights the
 * words still to find in the quote, a completed puzzle starts a new game, and the end of an
 * animation re-enables the buttons that setSentence disabled. Two context menus share one
 * selection handler and set the category filter or the theme. A background task downloads new
 * quotes and re-parses them, and ads are requested unless the removal purchase flag is set.
 */
package com.melneren.WordSearch;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melneren.WordSearch.WordSpaceView.WordSpaceEventListener;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WordSearchActivity extends GoogleAPIActivity
{
	private static final boolean DEBUG = false;

	private LinearLayout mMainLayout;
	private WordSpaceView mWordSpaceView;
	private Button mNewGameButtonView;
	private ImageButton mPreferenceButtonView;
	private ImageButton mMuteButtonView;
	private ImageButton mThemeButtonView;
	private ImageButton mUpdateQuotesButtonView;
	/**
	 * Comes from the update button's drawable; it is started when a download begins and stopped in
	 * onPostExecute.
	 */
	private Animatable mUpdateQuotesAnimatable;

    private AdLayout mAdLayout;
    private GooglePlayServicesBilling mBillingManager;
	private AdView mAdView;
	
	private TextView mQuotesTextView;
	private TextView mAuthorTextView;
	
	private boolean mIsMuted;
	/**
	 * Starts false and is only refreshed in onWindowFocusChanged, so ad requests made before the
	 * first focus gain, such as in onResume, always go out.
	 */
	private boolean mAdRemevalPurchased;
	private boolean mIsHighLightBold;

	/**
	 * The quote text's spannable from the latest updateQuotes call; highlight spans are attached
	 * to it.
	 */
	private Spannable mQuotesSpannable;

	private String mCurrentQuote;
	private String mCurrentAuthor;
	/**
	 * A category key, or a title such as "Random" that matches no key, in which case setSentence
	 * picks a random category.
	 */
	private String mCurrentFilter;

	/**
	 * Maps a category name to its quote entries. setSentence and the filter menu need it to be
	 * non-null and non-empty.
	 */
	private Map<String, ArrayList<WordEntry>> mEntryMap;
	private ArrayList<Solution> mSolutionArray;

	private Random mRandom = new Random();

	private int mHighLightColor = Color.YELLOW;
	private int mQuotesColor = Color.DKGRAY;
	private String mURL = "https://quotes.example/quotes.xml";
	private String mTestURL = "https://quotes.example/testquotes.xml";

	private UpdateQuotesTask mUpdateQuotesTask;
	private SoundManager mSoundManager;
	private ThemeManager mThemeManager;

	private ThemeContextMenu mThemeContextMenu = new ThemeContextMenu();

	/**
	 * Both menus report to onContextItemSelected, which tells them apart by these group ids.
	 */
	final int FilterContextMenuGroupId = 200;
	final int ThemeContextMenuGroupId = 300;

	@Override
	protected String getCurrentActivityName()
	{
		return WordSearchActivity.class.getSimpleName();
	}

	/**
	 * The order of the steps matters: the entry map must be loaded before setSentence reads it,
	 * and updateTheme runs before any quote exists, so its quote recoloring is skipped here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		
		Context c = getApplicationContext();
		mThemeManager = ThemeManager.getInstance(c);
		mSoundManager = SoundManager.getInstance(c);
		
		mMainLayout = (LinearLayout) findViewById(R.id.main_layout);
		mWordSpaceView = (WordSpaceView) findViewById(R.id.word_space_view);
		mWordSpaceView.setWordSpaceEventListener(mListener);
		
		mQuotesTextView = (TextView) findViewById(R.id.quotes_textview);
		mAuthorTextView = (TextView) findViewById(R.id.author_textview);
		mAdView = (AdView)this.findViewById(R.id.ads_view);

		// The saved mute flag is inverted to get the sound-enabled flag.
		mIsMuted = WordUtils.loadMuteState(c);
		mSoundManager.setEnableSound(!mIsMuted);
		
		// play the background  music
		mSoundManager.playBGMusic();

		mNewGameButtonView = (Button) findViewById(R.id.new_game_button);
		mNewGameButtonView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View button)
			{
				if (!mAdRemevalPurchased) 
				{
					AdRequest adRequest = new AdRequest.Builder().build();
					mAdView.loadAd(adRequest);					
				}
				// The button stays disabled until WordSpaceView reports onEndAnimation.
				mNewGameButtonView.setEnabled(false);
				setNewGames();
				mSoundManager.playBGMusic();
			}
		});
		
		mPreferenceButtonView = (ImageButton) findViewById(R.id.preference_button);
		// The activity itself builds the filter menu, while the theme button gets the separate
		// ThemeContextMenu listener.
		mPreferenceButtonView.setOnCreateContextMenuListener(this);
		mPreferenceButtonView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View button)
			{
				button.showContextMenu();
			}
		});

		mThemeButtonView = (ImageButton) findViewById(R.id.theme_button);
		mThemeButtonView.setOnCreateContextMenuListener(mThemeContextMenu);
		mThemeButtonView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View button)
			{
				button.showContextMenu();
			}
		});
		
		mMuteButtonView = (ImageButton) findViewById(R.id.mute_button);
		mMuteButtonView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View button)
			{
				Context c = getApplicationContext();
				// Toggles the stored state: when it was muted, sound is enabled and unmuted is
				// saved, and the reverse when it was not. The icon follows the same rule as at
				// startup, where muted shows ic_volume_small.
				boolean mute = WordUtils.loadMuteState(c);
				mSoundManager.setEnableSound(mute);
				WordUtils.saveMuteState(c, !mute);
				if (!mute) 
				{
					mMuteButtonView.setImageResource(R.drawable.ic_volume_small);					
				}
				else 
				{
					mMuteButtonView.setImageResource(R.drawable.ic_volume_off_small);					
				}
			}
		});
		
		if (mIsMuted) 
		{
			mMuteButtonView.setImageResource(R.drawable.ic_volume_small);					
		}
		else 
		{
			mMuteButtonView.setImageResource(R.drawable.ic_volume_off_small);					
		}
		
		mUpdateQuotesButtonView = (ImageButton) findViewById(R.id.update_quotes_button);
		mUpdateQuotesAnimatable = (Animatable)mUpdateQuotesButtonView.getDrawable();
		mUpdateQuotesButtonView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View button)
			{
				onSyncQuoteHit();
				if (!mAdRemevalPurchased) 
				{
					AdRequest adRequest = new AdRequest.Builder().build();
					mAdView.loadAd(adRequest);
				}
				// A new task is made on each click, because an AsyncTask instance can be executed
				// only once.
				mUpdateQuotesTask = new UpdateQuotesTask();
				mUpdateQuotesTask.execute(getBaseContext());
				mUpdateQuotesAnimatable.start();
			}
		});

		updateTheme();
		updateEntryArray();
		mCurrentFilter = WordUtils.loadFilter(getBaseContext());
		setSentence();
		mAdLayout = (AdLayout)findViewById(R.id.ads_layout);
		mBillingManager = GooglePlayServicesBilling.getInstance();
		mBillingManager.onCreate(this);
		if (!WordUtils.loadAdRemovealPurchased(getBaseContext()))
		{
			mAdLayout.loadAd();			
		}
		RatingAlertDialog dialog = new RatingAlertDialog(this);
		dialog.setOwnerActivity(this);
		if (dialog.shouldShow())
		{
			dialog.show();
		}
	}

	/**
	 * Prefers the downloaded XML over the bundled resource. Parse errors are only printed, which
	 * leaves mEntryMap as it was before the call.
	 */
	private void updateEntryArray()
	{
		try
		{
			String downloadedXML = WordUtils.loadXML(getBaseContext());
			if (downloadedXML.length() != 0)
			{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(downloadedXML));
				mEntryMap = WordUtils.parseXML(xpp);
			}
			else
			{
				// The bundled resource parser is closed after use. The parser built from the
				// downloaded string has nothing to close.
				XmlResourceParser xpp = getBaseContext().getResources().getXml(R.xml.quotes);
				mEntryMap = WordUtils.parseXML(xpp);
				xpp.close();
			}
		} 
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// A saved download that does not parse, or holds no entry, leaves no quote to show, so it
		// is dropped and the bundled quotes are read instead.
		if ((mEntryMap == null || mEntryMap.isEmpty()) && WordUtils.loadXML(getBaseContext()).length() != 0)
		{
			WordUtils.saveXML(getBaseContext(), "");
			updateEntryArray();
		}
	}

	/**
	 * Disables the three buttons, chooses a quote, and sends its words to the word space. The
	 * buttons are re-enabled only by the listener's onEndAnimation.
	 */
	private void setSentence()
	{
		mPreferenceButtonView.setEnabled(false);
		mNewGameButtonView.setEnabled(false);
		mUpdateQuotesButtonView.setEnabled(false);

		ArrayList<WordEntry> entryArray;
		if (!mEntryMap.containsKey(mCurrentFilter))
		{
			Set<String> keySet = mEntryMap.keySet();
			Object[] stringArray = keySet.toArray();
			// For example, with keys "Life" and "Love" and the filter "Random", nextInt(2) picks
			// one of the two categories.
			int categoryIndex = mRandom.nextInt(stringArray.length);
			String str = (String) stringArray[categoryIndex];
			entryArray = mEntryMap.get(str);
		}
		else
		{
			entryArray = mEntryMap.get(mCurrentFilter);
		}

		// nextInt throws when the chosen category has no entries, so every list in the map must
		// hold at least one entry.
		int index = mRandom.nextInt(entryArray.size());
		String author = entryArray.get(index).getAuthor();
		String quote = entryArray.get(index).getQuote();
		// The words are uppercased so that they match the uppercased quote that updateQuotes
		// searches.
		String source = quote.toUpperCase();
		ArrayList<String> array = WordUtils.getStringArrayFromSentence(source);
		array = WordUtils.removeDuplicates(array);
		array = WordUtils.sortStringByLength(array);
		array = WordUtils.removeShortStrings(array);
		array = WordUtils.removeCommonStrings(array);
		array = WordUtils.removeSubStrings(array);
		mCurrentAuthor = author;
		mCurrentQuote = quote;
		// Only the words go to the puzzle. The quote's highlighting and colors are applied later
		// by updateQuotes.
		mQuotesTextView.setText(mCurrentQuote, BufferType.SPANNABLE);
		mAuthorTextView.setText(mCurrentAuthor);
		mWordSpaceView.setWordSpace(array);
	}

	/**
	 * Resets the quote text on every call, so spans from an earlier call are dropped. Only words
	 * that are still unfound get highlighted, which means a word loses its highlight once it is
	 * found.
	 */
	private void updateQuotes(String text)
	{
		mQuotesTextView.setTextColor(mQuotesColor);
		mAuthorTextView.setTextColor(mQuotesColor);
		mQuotesTextView.setText(text, BufferType.SPANNABLE);
		mQuotesSpannable = (Spannable)mQuotesTextView.getText();
		
		String quote = text.toUpperCase();
		if (mWordSpaceView != null)
		{
			mSolutionArray = mWordSpaceView.getSolutionArray();
			int count = mSolutionArray.size();
			for (int i = 0; i < count; i++)
			{
				Solution sol = mSolutionArray.get(i);
				boolean isFound = sol.isFound();
				// highlight the words of the quote that are still to be found
				if (!isFound)
				{
					String str = sol.getString();
					int length = str.length();
					// Only the first match is highlighted. For example, in "BE THE CHANGE" the
					// solution "CHANGE" gives index 7, and the span covers 7 to 13.
					int firstIndex = quote.indexOf(str);
					if (firstIndex < 0)
					{
						continue;
					}
					ColorStateList colors = ColorStateList.valueOf(mHighLightColor);
					int style = mIsHighLightBold ? Typeface.BOLD: Typeface.NORMAL;
					TextAppearanceSpan span = new TextAppearanceSpan(null, style, 0, colors, null);					
					mQuotesSpannable.setSpan(span, firstIndex, firstIndex+length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			mQuotesTextView.setText(mQuotesSpannable);
		}
	}

	/**
	 * Posting to the view's handler defers setSentence until the current callback has returned,
	 * for example onComplete, which is called from within WordSpaceView.
	 */
	private void setNewGames()
	{
		mWordSpaceView.getHandler().post(new Runnable(){
			public void run()
			{
				setSentence();
			}}
		);
	}

	/**
	 * Item 0 is "Random", and the categories follow with ids 1 and up. The selection handler reads
	 * only the title, not the id.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		menu.setHeaderIcon(R.drawable.ic_sysbar_quicksettings);
		menu.setHeaderTitle(R.string.filter);
		Set<String> keySet = mEntryMap.keySet();
		Object[] stringArray = keySet.toArray();
		int groupId = FilterContextMenuGroupId;
		menu.add(groupId, 0, 0, "Random");
		for (int i = 0; i < stringArray.length; i++)
		{
			String str = (String) stringArray[i];
			menu.add(groupId, i + 1, 0, str);
		}
	}

	public boolean onContextItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		int groupId = item.getGroupId();
		switch (groupId)
		{
		case FilterContextMenuGroupId:
			// Picking "Random" stores that title. setSentence then picks a random category on each
			// game, unless a category with that exact name exists.
			mCurrentFilter = item.getTitle().toString();
			WordUtils.saveFilter(getBaseContext(), mCurrentFilter);
			onFilterHit(mCurrentFilter);
			setNewGames();
			break;
		case ThemeContextMenuGroupId:
			// For theme items the item id is the theme id, as added by ThemeContextMenu.
			mThemeManager.setTheme(id);
			onThemeHit(ThemeManager.getThemeString(id));
			updateTheme();
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Copies every theme value into the word space view and the layout. It also keeps the
	 * highlight and quote colors in fields, because updateQuotes reads them later.
	 */
	private void updateTheme()
	{
		int background = mThemeManager.getBackgroundColor();
		int font = mThemeManager.getFontColor();
		boolean isBold = mThemeManager.isFontBold();
		Typeface tf = mThemeManager.getFontTypeface();
		float lineScale = mThemeManager.getLineWidthScale();
		mHighLightColor = mThemeManager.getHighLightColor();
		mIsHighLightBold = mThemeManager.getIsHighLightBold();
		int selectionColor = mThemeManager.getSelectionColor();
		mQuotesColor = mThemeManager.getQuotesColor();
		int brushId = mThemeManager.getBrushId();
		float fontSizeScale = mThemeManager.getFontSizeScale();

		mWordSpaceView.setBackgroundColor(background);
		mWordSpaceView.setFontColor(font);
		mWordSpaceView.setFontBold(isBold);
		mWordSpaceView.setFontTypeFace(tf);
		mWordSpaceView.setLineScale(lineScale);
		mWordSpaceView.setSelectionColor(selectionColor);
		mWordSpaceView.setBrushId(brushId);
		mWordSpaceView.setFontSizeScale(fontSizeScale);
		mWordSpaceView.invalidate();

		mMainLayout.setBackgroundColor(background);
		mMainLayout.invalidate();
		
		// After a theme change the existing quote is re-highlighted with the new colors. On the
		// first call from onCreate there is no quote yet.
		if (mCurrentQuote != null) 
		{
			updateQuotes(mCurrentQuote);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		mSoundManager.stopBGMusic();
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return MenuHolder.onPrepareOptionsMenu(menu, this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return MenuHolder.onOptionsItemSelected(item, this);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
		if (!mAdRemevalPurchased)
		{
	    	AdRequest adRequest = new AdRequest.Builder().build();
	    	mAdView.loadAd(adRequest);					
		}
		mSoundManager.playBGMusic();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    	// The purchase state is re-checked on every focus gain, so a purchase made in another
    	// window hides the ad layout on return.
    	if (hasFocus) 
    	{
			mAdRemevalPurchased = mBillingManager.isRemoveAdsPurchased(this);
			mAdLayout.setVisibility(mAdRemevalPurchased ? View.GONE : View.VISIBLE);
		}
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	mBillingManager.onDestroy(this);
    }

	/**
	 * Receives WordSpaceView's game events and links them back to the quote display and the button
	 * states.
	 */
	private WordSpaceEventListener mListener = new WordSpaceEventListener(){

		public void onFound()
		{
			if (!mAdRemevalPurchased)
			{
				// load a new ad
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			}
			updateQuotes(mCurrentQuote);
		}

		// The new game is posted rather than run directly, because this call comes from inside the
		// view.
		public void onComplete()
		{
			setNewGames();
		}

		// Re-enables the buttons that setSentence disabled.
		public void onEndAnimation()
		{
			updateQuotes(mCurrentQuote);
			mPreferenceButtonView.setEnabled(true);
			mNewGameButtonView.setEnabled(true);
			mUpdateQuotesButtonView.setEnabled(true);
		}
	};

	/**
	 * Lists every theme in ThemeManager.ThemeIds, using each theme id as the menu item id.
	 */
	class ThemeContextMenu implements OnCreateContextMenuListener
	{
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
		{
			menu.setHeaderIcon(R.drawable.ic_menu_settings_holo_light);
			menu.setHeaderTitle(R.string.theme);
			int count = ThemeManager.getThemeCount();
			for (int i = 0; i<count; i++)
			{
				int themeID = ThemeManager.ThemeIds[i];
				String str = ThemeManager.getThemeString(themeID);
				menu.add(ThemeContextMenuGroupId, themeID, 0, str);
			}
		}		
	}

	/**
	 * Downloads the quote XML from mURL off the UI thread. The result is either null or an error
	 * message, and onPostExecute shows it.
	 */
	protected class UpdateQuotesTask extends AsyncTask<Context, Integer, String>
	{
		@Override
		protected String doInBackground(Context... contexts)
		{
			try
			{
				// A malformed URL is also an IOException, so it leads to the same "not updated"
				// message.
				URL url = new URL(mURL);
				Context context = contexts[0];
				WordUtils.downloadXML(context, url);
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				// A failed download keeps the saved quotes, and its message is shown instead.
				return contexts[0].getResources().getString(R.string.quotes_not_updated);
			}
			// The result is null after a download. onPostExecute replaces it with the toast message.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			mUpdateQuotesAnimatable.stop();
			// Re-parses the saved XML so that the next game can use the new entries. The quote
			// already on screen stays as it is.
			updateEntryArray();
			
			Resources res = getBaseContext().getResources();
			if (result == null)
			{
				result = res.getString(R.string.quotes_updated);
			}
			Toast toast = Toast.makeText(getBaseContext(), result, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
