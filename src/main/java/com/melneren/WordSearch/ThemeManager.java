/*
 * Holds one shared set of board-rendering settings (colors, typeface, boldness, line width scale,
 * brush drawable and font size scale) that drawing code reads through the getters. getInstance
 * creates the single instance on first use, and init reloads the last saved theme id through
 * WordUtils and applies it with setTheme. setTheme first resets the shared defaults, then
 * overrides fields for the chosen id, then saves that id so the next launch restores it. The
 * static helpers turn an identifier into its display name and report how many identifiers ThemeIds
 * lists.
 */
package com.melneren.WordSearch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

public class ThemeManager {
	// Theme identifiers
	final static int ThemeContextMenuLight = 301;
	final static int ThemeContextMenuDark = 302;
	final static int ThemeContextMenuChalk = 303;
	final static int ThemeContextMenuArchitect = 304;
	final static int ThemeContextMenuMarker = 305;
	final static int ThemeContextMenuBlox = 306;
	final static int ThemeContextMenuBubble = 307;
	final static int ThemeContextMenuComic = 308;
	/**
	 * Lists six of the eight identifiers: Blox and Bubble are left out, so getThemeCount returns 6
	 * even though setTheme and getThemeString also handle those two.
	 */
	final static int[] ThemeIds = { 
		ThemeContextMenuLight,
		ThemeContextMenuDark,
		ThemeContextMenuChalk,
		ThemeContextMenuArchitect,
		ThemeContextMenuMarker,
		ThemeContextMenuComic };

    final static String getThemeString(int themeId) {
    	String str;
    	
    	switch (themeId) {
    		// Because default shares the Light case, any unknown id, such as 0, yields "Light", so
    		// str is always assigned before the return.
    		default:
    		case ThemeContextMenuLight:
    			str = "Light";
    			break;
    		case ThemeContextMenuDark:
    			str = "Dark";
    			break;
    		case ThemeContextMenuChalk:
    			str = "Chalk";
    			break;
    		case ThemeContextMenuArchitect:
    			str = "Architect";
    			break;
    		case ThemeContextMenuMarker:
    			str = "Marker";
    			break;
    		case ThemeContextMenuBlox:
    			str = "Blox";
    			break;
    		case ThemeContextMenuBubble:
    			str = "Bubble";
    			break;
    		case ThemeContextMenuComic:
    			str = "Comic";
    			break;    				    		  			    		
    	}			
    	
    	return str;
    }
    
    static int getThemeCount() {
    	return ThemeIds.length;
    }

	private Context mContext;
	/**
	 * Shared by every getInstance caller; it is never cleared, so the first context passed is the
	 * one kept.
	 */
	private static ThemeManager mThemeManagerInstance = null;
	
	/**
	 * These initial values are replaced for any known id during init; they stay only when setTheme
	 * gets an id that matches no case.
	 */
	private int mBackgroundColor = Color.BLACK;
	private int mFontColor = Color.LTGRAY;
	private int mHighLightColor = Color.YELLOW;
	private int mQuotesColor = Color.LTGRAY;
	private int mSelectionColor = Color.GRAY;
	/**
	 * Has no initializer, so it is 0 until setTheme runs; init always calls setTheme, which sets
	 * at least 0.75.
	 */
	private float mFontSizeScale;	
	private float mLineWidthScale = 1.0f;
	private boolean mIsFontBold = true;
	private boolean mIsHighLightBold = false;
	private Typeface mFontTypeface = Typeface.DEFAULT_BOLD;
	/**
	 * Stays 0 in every theme except Marker, which sets a drawable resource id.
	 */
	private int mBrushId;

    /**
     * GetInstance is a singleton pattern that lazily initializes the ThemeManager.
     * 
     * @param	context	   an instance of the Android Application's Context
     * @return  an instance of a ThemeManager once initialized
     */
	static ThemeManager getInstance(Context context) {
		// Only the first call uses its context argument; later calls return the existing instance
		// and ignore the one passed.
		if (mThemeManagerInstance == null) {
			mThemeManagerInstance = new ThemeManager();
			mThemeManagerInstance.init(context);
		}
		return mThemeManagerInstance;
	}
	
	/**
	 * Initializes the ThemeManager upon its construction.
	 * 
	 * @param context	   an instance of the Android Application's Context
	 */
	public void init(Context context) {
		// Must be set before setTheme, which needs the context to load font assets and to save the
		// theme id.
		mContext = context;

		// Load last set theme and apply it
    	int themeId = WordUtils.loadThemeId(mContext);
    	setTheme(themeId);
    }

	/**
	 * Sets the theme that will be used to render the layout of the game board.
	 *
	 * @param itemId   an integer for the theme identifier
	 */
	public void setTheme(int itemId) {			
		// Create default parameters and overwrite as necessary
		mIsFontBold = false;
		mIsHighLightBold = false;
		mSelectionColor = Color.GRAY;
		mLineWidthScale = 1.0f;
		mBrushId = 0;
		// These defaults are reset on every call so a field one theme changes, such as Architect's
		// 0.2 line width, does not carry over to the next theme.
		mFontSizeScale = 0.75f;
		
		// An id with no matching case leaves the background, font, highlight and quotes colors and
		// the typeface from the previous theme, while boldness falls back to false.
		switch (itemId) {
			case ThemeContextMenuLight:
				mBackgroundColor = Color.WHITE;
				mFontColor = Color.DKGRAY;
				mHighLightColor = Color.BLUE;
				mQuotesColor = Color.DKGRAY;
				mIsFontBold = true;
				mFontTypeface = Typeface.DEFAULT_BOLD;		    				
				break;
			case ThemeContextMenuDark:
				mBackgroundColor = Color.BLACK;
				mFontColor = Color.LTGRAY;
				mHighLightColor = Color.YELLOW;
				mQuotesColor = Color.LTGRAY;
				mIsFontBold = true;
				mFontTypeface = Typeface.DEFAULT_BOLD;		    				
				break;
			case ThemeContextMenuChalk:
				mBackgroundColor = Color.BLACK;
				mFontColor = Color.LTGRAY;
				mHighLightColor = Color.YELLOW;
				mQuotesColor = Color.LTGRAY;
				mIsFontBold = true;
				mFontTypeface = Typeface.createFromAsset(mContext.getAssets(), "chalkdust.ttf");
				break;
			case ThemeContextMenuArchitect:
				mBackgroundColor = Color.WHITE;
				mFontColor = Color.DKGRAY;
				mHighLightColor = Color.RED;
				mQuotesColor = Color.DKGRAY;
				mIsFontBold = true;
				mFontTypeface = Typeface.createFromAsset(mContext.getAssets(), "frankthearchitect.ttf");
				mLineWidthScale = 0.2f;
				mSelectionColor = Color.RED;
				mIsHighLightBold = true;
				break;
			case ThemeContextMenuMarker:
				mBackgroundColor = Color.LTGRAY;
				mFontColor = Color.DKGRAY;
				mHighLightColor = Color.BLUE;
				mQuotesColor = Color.DKGRAY;
				mIsFontBold = true;
				mFontTypeface = Typeface.createFromAsset(mContext.getAssets(), "markerfeltnormal.ttf");
				mLineWidthScale = 0.3f;		
				mBrushId = R.drawable.brush1;
				break;
			case ThemeContextMenuBlox:
				mBackgroundColor = Color.LTGRAY;
				mFontColor = Color.DKGRAY;
				mHighLightColor = Color.BLACK;
				mQuotesColor = Color.GRAY;
				mIsFontBold = true;
				mFontTypeface = Typeface.createFromAsset(mContext.getAssets(), "blox2.ttf");
				mLineWidthScale = 0.2f;
				mSelectionColor = Color.GREEN;
				mIsHighLightBold = true;
				break;
			case ThemeContextMenuBubble:
				mBackgroundColor = Color.LTGRAY;
				mFontColor = Color.DKGRAY;
				mHighLightColor = Color.BLUE;
				mQuotesColor = Color.DKGRAY;
				mIsFontBold = true;
				mFontTypeface = Typeface.createFromAsset(mContext.getAssets(), "bubblegumrocka.ttf");
				break;
			case ThemeContextMenuComic:
				mBackgroundColor = 0xFFF3E1C9;
				mFontColor = Color.BLACK;
				mHighLightColor = 0xFFEC5AAB;
				mQuotesColor = Color.DKGRAY;
				mIsFontBold = true;
				mFontTypeface = Typeface.createFromAsset(mContext.getAssets(), "comicv2b.ttf");
				mFontSizeScale = 1.1f;
				mIsHighLightBold = true;
				mSelectionColor = 0xFFEC5AAB;
				break;				    			
		}
		
		// The id is saved even when it matched no case, so an unknown id is reloaded by the next
		// init.
		WordUtils.saveThemeId(mContext, itemId);
	}

	public int getBackgroundColor() {
		return mBackgroundColor; 
	}
	   
	public int getFontColor() {
		return mFontColor;
	}

	public int getHighLightColor() {
		return mHighLightColor; 
	}

	public int getQuotesColor() {
		return mQuotesColor;
	}

	public boolean isFontBold() {
		return mIsFontBold;
   	}

	public Typeface getFontTypeface() {
		return mFontTypeface;
	}

   public float getLineWidthScale() {
	   return mLineWidthScale;
   }

   public int getSelectionColor() {
	   return mSelectionColor;
   }
   
   public boolean getIsHighLightBold() {
	   return mIsHighLightBold;
   }

   public int getBrushId() {
	   return mBrushId;
   }
   
   public float getFontSizeScale() {
	  return mFontSizeScale;   
   }
}
