/*
 * Holds static helpers for three jobs: turning a sentence into a filtered word list, reading and
 * writing settings, and fetching and parsing quote XML. The word helpers chain on one ArrayList.
 * The sort and the three remove helpers change the list passed in and return that same object,
 * while removeDuplicates returns a new list in no set order. Every setting is kept under its own
 * key in one private SharedPreferences file, and each save commits at once. downloadXML stores the
 * fetched text through saveXML so loadXML can return it later, and parseXML groups entries read
 * from a pull parser by category.
 */
package com.melneren.WordSearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WordUtils {
	private static String TAG = "WordUtils";
	public static final boolean DEBUG = false;
	
	public static final boolean IS_INAPP_PURCHASE_ENABLED = true;	
	
	public static final boolean IS_AMAZON_APP = false;

	// shared preferences variable names
    private static final String PREFS_NAME = "com.melneren.WordSearch.PREFS_NAME";
    
    /**
     * Keys must keep their exact text. If one changes, values already stored under the old key can
     * no longer be read, and the matching load method returns its default instead.
     */
    private static final String PREFS_THEME_ID = "com.herbert.law.WordSearch.THEME_ID";
    private static final String PREFS_FONT_COLOR = "com.herbert.law.WordSearch.FONT_COLOR";
    private static final String PREFS_BACKGROUND_COLOR = "com.herbert.law.WordSearch.BACKGROUND_COLOR";
    private static final String PREFS_HIGHLIGHT_COLOR = "com.herbert.law.WordSearch.HIGHLIGHT_COLOR";
    private static final String PREFS_QUOTES_COLOR = "com.herbert.law.WordSearch.QUOTES_COLOR";
    private static final String PREFS_IS_FONT_BOLD = "com.herbert.law.WordSearch.IS_FONT_BOLD";
    private static final String PREFS_XML_NAME = "com.melneren.WordSearch.PREFS_XML_NAME";
    private static final String PREFS_ADS_REMOVED_PURCHASED = "com.melneren.WordSearch.ADS_REMOVED_PURCHASED";
    private static final String PREFS_MUTE_STATE = "com.melneren.WordSearch.MUTE_STATE";
    private static final String PREFS_FILTER = "com.melneren.WordSearch.PREFS_FILTER";
    private static final String PREFS_DB_INITIALIZED = "com.melneren.WordSearch.DB_INITIALIZED";
    private static final String PREFS_APP_LAUNCH_COUNT = "com.melneren.WordSearch.APP_LAUNCH_COUNT";
    
    // return an array of strings from a given sentence
	static ArrayList<String> getStringArrayFromSentence(String sentence) {

		      // Any run of digits, spaces or listed punctuation counts as one split point, so
		      // "It's 5 o'clock!" yields It, s, o, clock. A sentence that starts with a delimiter
		      // gives an empty first string, while split drops trailing empty strings.
		      String delims = "[1234567890 .,?!:;`\ufffd'\"]+";
		      String[] stringArray = sentence.split(delims);
		      
		      // The words are copied into an ArrayList so the remove helpers below can delete
		      // items from it.
		      ArrayList<String> array = new ArrayList<String>();
		      for(int i=0;i<stringArray.length;i++) {
		    	  array.add(stringArray[i]);
		      }
		      return array;
	}
	
	// sort array of string by length from longest to shortest
	static ArrayList<String> sortStringByLength(ArrayList<String> stringArray) {
		// The list is sorted in place, so the caller's list is reordered and the same object comes
		// back.
		Collections.sort(stringArray, new LengthComparator());
		
		return stringArray;
	}
	
	static class LengthComparator implements Comparator<String>
	{
	  @Override
	  public int compare(String o1, String o2)
	  {
	    // A positive result when o1 is shorter puts longer strings first, and equal lengths fall
	    // back to String.compareTo. For APPLE, BE, CAT, ANT the order becomes APPLE, ANT, CAT, BE.
	    return( o1.length() < o2.length() ? 1 : o1.length() > o2.length() ? -1 : o1.compareTo(o2)); 
	  }
	}
	
    // remove short strings
    public static ArrayList<String> removeShortStrings(ArrayList<String> array) { 

      // Matches are collected during the scan and removed after the loop, so the indexes stay
      // valid while scanning. Every string of length 0, 1 or 2 is dropped, which includes empty
      // strings left by the split.
      ArrayList<String> toRemove = new ArrayList<String>();

        int count = array.size();
        for(int i=0;i<count;i++) {
        	if (array.get(i).length() <= 2)
        		toRemove.add(array.get(i));
        }

        array.removeAll(toRemove); 
        return array; 
    } 
    
    // remove common strings such as and, the, for etc.
    public static String gCommonStrings[] = {"AND", "ARE", "BUT", "CAN", "DON", "FOR", "GOT", "NOT", "THE", "YOU", "WAS"}; 
    /**
     * The comparison ignores case, so "the" and "The" both match THE, and removeAll then drops
     * every element equal to a collected match. The word table is public and non-final, so other
     * code can change which words are checked here.
     */
    public static ArrayList<String> removeCommonStrings(ArrayList<String> array) {
        
        ArrayList<String> toRemove = new ArrayList<String>();

        int count = array.size();
        for(int i=0;i<count;i++) {
        	for (int j =0; j<gCommonStrings.length; j++) {
        		if (array.get(i).equalsIgnoreCase(gCommonStrings[j]))
        			toRemove.add(array.get(i)); 
        	}
        }

        array.removeAll(toRemove); 
        return array; 
    } 
        
    // remove duplicates
    public static  ArrayList<String> removeDuplicates(ArrayList<String> array) { 
        // A HashSet keeps one of each equal string but not their order, so any sort by length has
        // to run after this call rather than before it.
        Set<String> set = new HashSet<String>(array); 
        ArrayList<String> result = new ArrayList<String>(set); 
        return result; 
    } 
    
    // remove sub-strings
    public static ArrayList<String> removeSubStrings(ArrayList<String> array) { 
        
        ArrayList<String> toRemove = new ArrayList<String>();

        int count = array.size();
        // Each string is checked only against the strings after it, so this depends on longer
        // strings coming first, as sortStringByLength arranges. For STARLIGHT, STAR, LIGHT both
        // shorter words are removed, but in the order STAR, STARLIGHT nothing is.
        for(int i=0;i<count; i++) {
        	for (int j = i+1; j<count; j++) {
        		if (array.get(i).contains(array.get(j)))
        			toRemove.add(array.get(j));
        	}
        }

        array.removeAll(toRemove); 
        return array; 
    } 
        
    // load and save preferences
    // 1. Theme Id 
    // 2. Font color
    // 3. Background color
    public static int loadThemeId(Context context) {
        // Every preference is stored in the single private PREFS_NAME file. When no value is
        // stored, the Light theme's id is returned.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int theme_id = settings.getInt(PREFS_THEME_ID, ThemeManager.ThemeContextMenuLight);
        
        return theme_id;
    }
    
    public static boolean loadMuteState(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Sound stays on until a mute state has been saved.
        boolean isMuted = settings.getBoolean(PREFS_MUTE_STATE, false);
        
        return isMuted; 
    }
    
    public static void saveMuteState(Context context, boolean muteState) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit() writes to storage before it returns, and its boolean result is not checked.
        // Every save method below follows the same pattern.
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_MUTE_STATE, muteState);

        // Commit the edits!
        editor.commit();
    }

    public static int loadBackgroundColor(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // When nothing is stored, the defaults are a black background, light gray font and quote
        // text, a yellow highlight and a bold font.
        int color = settings.getInt(PREFS_BACKGROUND_COLOR, Color.BLACK);
        
        return color;
    }
    public static int loadFontColor(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int color = settings.getInt(PREFS_FONT_COLOR, Color.LTGRAY);
        
        return color;
    }
    public static int loadHighLightColor(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int color = settings.getInt(PREFS_HIGHLIGHT_COLOR, Color.YELLOW);
        
        return color;
    }
    public static int loadQuotesColor(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int color = settings.getInt(PREFS_QUOTES_COLOR, Color.LTGRAY);
        
        return color;
    }
    public static boolean loadIsFontBold(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean isbold = settings.getBoolean(PREFS_IS_FONT_BOLD, true);
        
        return isbold;
    }
    
    public static void saveThemeId(Context context, int themeId) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_THEME_ID, themeId);

        // Commit the edits!
        editor.commit();
    }
    
    public static void saveBackgroundColor(Context context, int color) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_BACKGROUND_COLOR, color);

        // Commit the edits!
        editor.commit();
    }
    public static void saveFontColor(Context context, int color) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_FONT_COLOR, color);

        // Commit the edits!
        editor.commit();
    }
    public static void saveHighLightColor(Context context, int color) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_HIGHLIGHT_COLOR, color);

        // Commit the edits!
        editor.commit();
    }
    public static void saveQuotesColor(Context context, int color) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREFS_QUOTES_COLOR, color);

        // Commit the edits!
        editor.commit();
    }
    public static void saveIsFontBold(Context context, boolean isBold) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_IS_FONT_BOLD, isBold);

        // Commit the edits!
        editor.commit();
    }
    
    public static String loadXML(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string until downloadXML or saveXML has stored some text.
        String xml = settings.getString(PREFS_XML_NAME, "");
        
        return xml;
    }

    public static void saveXML(Context context, String xml) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_XML_NAME, xml);

        // Commit the edits!
        editor.commit();
    }
    
    public static boolean loadAdRemovealPurchased(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reads false until a purchase has been recorded through saveAdRemovealPurchased.
        boolean adRemovealPurchased = settings.getBoolean(PREFS_ADS_REMOVED_PURCHASED, false);
        
        return adRemovealPurchased;
    }

    public static void saveAdRemovealPurchased(Context context, boolean adRemovealPurchased) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_ADS_REMOVED_PURCHASED, adRemovealPurchased);

        // Commit the edits!
        editor.commit();
    }

    public static String loadFilter(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An empty string is returned when no filter has been saved.
        String filter = settings.getString(PREFS_FILTER, "");
        
        return filter;
    }

    public static void saveFilter(Context context, String filter) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_FILTER, filter);

        // Commit the edits!
        editor.commit();
    }

    public static boolean loadDbInitialized(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean dbInitialized = settings.getBoolean(PREFS_DB_INITIALIZED, false);
        
        return dbInitialized;
    }
    
    public static void saveDbInitialized(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // This method only ever writes true, and nothing here clears the flag, so once it is set
        // loadDbInitialized keeps returning true.
        editor.putBoolean(PREFS_DB_INITIALIZED, true);

        // Commit the edits!
        editor.commit();
    }

    // download quotes XML from the given URL
    public static void downloadXML(Context context, URL  url) throws IOException {
        int current = 0;

	      // If opening the connection, getting its stream or reading throws, the IOException
	      // reaches the caller before saveXML runs, so the stored XML stays as it was.
	      URLConnection ucon = url.openConnection();
	      InputStream is = ucon.getInputStream();
	      BufferedInputStream bis = new BufferedInputStream(is);

	      ByteArrayBuffer baf = new ByteArrayBuffer(50);
	      
	      // Reads one byte at a time into a buffer that grows from 50 bytes, so the whole response
	      // is held in memory before it is saved. The stream is closed however the read ends.
	      try {
		      while ((current = bis.read()) != -1) {
			         baf.append((byte) current);
			}
	      } finally {
		      bis.close();
	      }
	      
	      byte[] xmlByteArray = baf.toByteArray();
	      // The bytes are decoded with the platform default charset, not with any encoding the XML
	      // itself declares.
	      String xmlString = new String(xmlByteArray);
	      
		// save XMLString in shared preferences  	      
	      WordUtils.saveXML(context, xmlString);
    }
    
    // parse quote XML
    public static HashMap<String, ArrayList<WordEntry>> parseXML(XmlPullParser xpp) throws XmlPullParserException,IOException {

	    HashMap<String, ArrayList<WordEntry>> entryMap = new HashMap<String, ArrayList<WordEntry>>();
    	
	    int eventType = xpp.getEventType();
	    // The current event is read and then advanced right away, so the first event is never
	    // handled, and the loop also skips START_DOCUMENT.
	    eventType = xpp.next();
	    
	    // tagString holds the name of the most recently opened element, and the three field values
	    // hold the last text seen inside author, quote and category.
	    String tagString = "";
    	String author = "";
    	String quote = "";
    	String category = "";
	    
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	    	
	    	// skip the start of the document
	        if(eventType != XmlPullParser.START_DOCUMENT) {
		        if (eventType == XmlPullParser.START_TAG) {
		        	tagString = xpp.getName();
		        } else if (eventType == XmlPullParser.END_TAG) {
		            // Closing an entry element builds a WordEntry from the latest field values and
		            // appends it to the list for its category, creating that list the first time
		            // the category appears. Keys are the category text exactly as read, so
		            // categories that differ only in case get separate lists.
		            if (xpp.getName().equalsIgnoreCase("entry")) {
		            	
		            	WordEntry entry = new WordEntry(category, author, quote);

		            	ArrayList<WordEntry> entryArray;
		            	if (!entryMap.containsKey(category)) {
			            	entryArray = new ArrayList<WordEntry>();
			            	entryMap.put(category, entryArray);
		            	} else {
		            		entryArray = entryMap.get(category);
		            	}
		            	
		            	entryArray.add(entry);
		            }
		            // The tag is cleared after any closing element, so whitespace text between
		            // elements matches none of the names and cannot overwrite a field.
		            tagString = "";
		        } else if (eventType == XmlPullParser.TEXT) {
		        	String valueString = xpp.getText();
		        	
		        	// Element names are matched ignoring case, and text inside any other element
		        	// is ignored.
		        	if (tagString.equalsIgnoreCase("author"))
		        		author = valueString;
		        	else if (tagString.equalsIgnoreCase("category"))
		        		category = valueString;
		        	else if (tagString.equalsIgnoreCase("quote"))
		        		quote = valueString;
		        }	        	
	        }
	        eventType = xpp.next();
	    }
	    
	    return entryMap;
    }

	// return count app has been launched
    public static int loadAppLaunchCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no count has been saved yet.
        int count = settings.getInt(PREFS_APP_LAUNCH_COUNT, 0);
        
        return count;
    }

    public static void saveAppLaunchCount(Context context, int count) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The count is stored exactly as given, and nothing in this class increments it.
        editor.putInt(PREFS_APP_LAUNCH_COUNT, count);

        // Commit the edits!
        editor.commit();
    }
	
}
