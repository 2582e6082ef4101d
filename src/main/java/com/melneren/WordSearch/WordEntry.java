package com.melneren.WordSearch;

/**
 * The data structure class for a quote entry.
 * Each quote is associated with a single category, author, and quote content. 
 */
public class WordEntry {

	private String mCategory;
	private String mAuthor;
	private String mQuote;
	
	/**
	 * The fields are set only here and have no setters, so an entry stays the same after
	 * construction.
	 */
	WordEntry(String category, String author, String quote) {
		mCategory = category;
		mAuthor = author;
		mQuote = quote;
	}

	/**
	 * Returns the category that the quote belongs to. 
	 */
	public String getCategory() {
		return mCategory;
	}
	
	/**
	 * Returns the author that the quote was provided by. 
	 */
	public String getAuthor() {
		return mAuthor;
	}
	
	/**
	 * Returns the quote provided by the quote's author. 
	 */
	public String getQuote() {
		return mQuote;
	}
}
