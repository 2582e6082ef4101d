package com.melneren.WordSearch;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Random;

// Word/Letter/CharactorSpace Engine
public class WordEngine {
	private int mRowCount;
	private int mColumnCount;
	/**
	 * The grid is indexed [x][y]; this works with the [row][column] allocation only because the
	 * board is square.
	 */
	private CharactorSpace[][] mCharactorSpaceArray;
	private int mSize;
	private String currChar;
	/**
	 * These fields are scratch state for isValidPlacement and hold nothing between calls.
	 */
	private String spaceChar;
	private int length;
	private int deltaX, deltaY;
	private int currX, currY;
    private ArrayList<StringPackage> mStringArray = new ArrayList<StringPackage>();
    private ArrayList<Solution> mSolutionArray = new ArrayList<Solution>();
    private final static boolean DEBUG = false;
    private Random mRandom = new Random();
    
    static final int KEY_RIGHT         = 0;
    static final int KEY_UPPER_RIGHT   = 1;
    static final int KEY_UP            = 2;
    static final int KEY_UPPER_LEFT    = 3;
    static final int KEY_LEFT          = 4;
    static final int KEY_LOWER_LEFT    = 5;
    static final int KEY_DOWN          = 6;
    static final int KEY_LOWER_RIGHT   = 7;
	
    /**
     * setDimension must run before setStringArray, since placement reads the grid and draws random
     * cells within its size.
     */
    WordEngine() {
    }    
    
    public String getChar(int x, int y) {
    	return mCharactorSpaceArray[x][y].getCharactor();
    }
    
    public void setStringArray(ArrayList<String> stringArray) {			
		// Clear existing solutions, with the words and letters of an earlier call
		mSolutionArray.clear();
		mStringArray.clear();
		initCharactorSpaceArray();

		mSize = stringArray.size();

		// Copy over the strings from the entry list
		int i=0;
		for (i=0; i<mSize; i++) {
			StringPackage stringPackage = new StringPackage(stringArray.get(i));
			mStringArray.add(stringPackage);
		}
		
		int strCount = 0;
		StringPackage stringPackage;
		String string;
		boolean valid = false;
		ArrayList<StringPackage> missedStringArray = new ArrayList<StringPackage>();
								
		for (i=0; i<mSize; i++) {
			stringPackage = mStringArray.get(i);
			string = stringPackage.getString();
			
			int length = string.length();
								
			// Words longer than 10 letters are never placed and are not added to the retry list.
			if (length <= 10) {
				valid = false;
				
				// Brute force: try random placements up to 100,000 times.
				// Words that can't be placed are kept on a list and retried
				// once all other words are placed.
				for (int o=0; o<100000; o++) {
					int direction = mRandom.nextInt(8);
					
					int x = mRandom.nextInt(mColumnCount);
					int y = mRandom.nextInt(mRowCount);
					// ptr is a random offset that sets how far from (x, y) the word starts.
					int ptr = mRandom.nextInt(length);
					
					// From the third word on, require crossing an already placed word
					int minimumReuse = 0;
					// Crossing is required only from the third input word on and only once some
					// word has been placed; i counts input words, not placed ones.
					if (i >= 2) {
						minimumReuse = 1;
					}
					if (strCount <= 0) {
						minimumReuse = 0;
					}
	
					valid = isValidPlacement(x, y, ptr, string, direction, minimumReuse);
					if (valid) {
						// We found a placement that works, let's use it!
						setPlacement(x, y, ptr, string, direction);				
						strCount++;
						break;
					}					
				}
				if (valid) {
					// do nothing;
				} else {
					// We failed to place and must store this as a missed word
					missedStringArray.add(stringPackage);
				}
			}
		}
		
		// Retry the missed words without requiring any reuse
		mSize = missedStringArray.size();
		
		for (i=0; i<mSize; i++) {
			stringPackage = missedStringArray.get(i);
			string = stringPackage.getString();
			
			valid = false;
			for (int o=0; o<100000; o++) {
				int direction = mRandom.nextInt(8);
				
				int x = mRandom.nextInt(mColumnCount);
				int y = mRandom.nextInt(mRowCount);
				int ptr = mRandom.nextInt(string.length());
				
				int minimumReuse = 0;

				valid = isValidPlacement(x, y, ptr, string, direction, minimumReuse);
				if (valid) {
					// We found a placement that works, let's use it!
					setPlacement(x, y, ptr, string, direction);				
					break;
				}					
			}
			
			if (!valid) {
				// We failed to place and must store this as a missed word
				// ie. a word that could not be placed (ie. always collides somehow somewhere)
				missedStringArray.add(stringPackage);
			}
		}
	}
  
    private void setPlacement(int x, int y, int ptr, String string, int direction) {
    	int startX, startY, stopX, stopY;
		String str;
		Solution solution;

    	int length = string.length();
		int deltaX = getDirectionX(direction);
		int deltaY = getDirectionY(direction);
		
		// The start is offset from (x, y) in the same way as in isValidPlacement, e.g. x 2, ptr 3,
		// RIGHT starts at column 5.
		int currX = x + deltaX * ptr; 
		int currY = y + deltaY * ptr;
		startX = currX;
		startY = currY;
		
		for (int i=0; i<length; i++) {
			str = string.substring(i, i+1);
			mCharactorSpaceArray[currX][currY].setCharactor(str);
			currX += deltaX;
			currY += deltaY;
		}

		// The loop steps one cell past the last letter, so it is stepped back to record the end
		// cell.
		stopX = currX - deltaX;
		stopY = currY - deltaY;
		
		solution = new Solution(startX, startY, stopX, stopY, string, direction);
		mSolutionArray.add(solution);
    }
    
    public ArrayList<Solution> getSolution() {
    	return mSolutionArray;
    }
    
    // Answer this boolean: Can I place the target string at position 
    // x y direction with you as a pointer?
    // ptr - offset of where we want to be inserted
    // targetString - the word that we want to place
    // reuse - minimum number of already placed characters the word must share
    private boolean isValidPlacement(int x, int y, int ptr, String targetString, 
    		int dir, int reuse) {
    	boolean valid = false;
    	length = targetString.length();
    	deltaX = getDirectionX(dir);
    	deltaY = getDirectionY(dir);

    	// This offset must match setPlacement so the checked cells are the ones later written.
    	currX = x + deltaX * ptr; 
    	currY = y + deltaY * ptr; 

    	// if it runs off out of board then throw it out!
    	if (currX < 0 || currY < 0 || currX >= mColumnCount || currY >= mRowCount) {
    		return valid;
    	}
		
		int used = 0;
		for (int i=0; i<length; i++) {
			if (currX < 0 || currY < 0 || currX >= mColumnCount || currY >= mRowCount) {
				return valid;
			}
			spaceChar = mCharactorSpaceArray[currX][currY].getCharactor();
			currChar = targetString.substring(i, i+1);
			
			// "*" marks an empty cell; a filled cell is allowed only when it holds the same letter
			// ignoring case, and each such match counts as reuse.
			if (!spaceChar.equalsIgnoreCase("*")) {
				if (spaceChar.equalsIgnoreCase(currChar)) {
					used++;	
				} else {
					return valid;
				}
			}
			currX += deltaX;
			currY += deltaY;
		}
		
		// A reuse of 0 always passes once every letter fits.
		if (used >= reuse) {
			valid = true;		
		}
		
		return valid;
    }

	/**
	 * Screen coordinates: y grows downward, so the "up" directions use deltaY -1.
	 */
	public static int getDirectionX(int dir) {
		int deltaX = 0;
		switch(dir) { 
		case KEY_RIGHT:
		case KEY_UPPER_RIGHT:
		case KEY_LOWER_RIGHT:
			deltaX = 1;
			break;
		case KEY_LEFT:
		case KEY_UPPER_LEFT:
		case KEY_LOWER_LEFT:
			deltaX = -1;
			break;
		case KEY_UP:
		case KEY_DOWN:
		default:
				deltaX = 0;
			break;
		}
		
		return deltaX;
	}

	public static int getDirectionY(int dir) {
		int deltaY = 0;
		switch (dir) {
		case KEY_UPPER_RIGHT:
		case KEY_UP:
		case KEY_UPPER_LEFT:
			deltaY = -1;
			break;
		case KEY_LOWER_LEFT:
		case KEY_DOWN:
		case KEY_LOWER_RIGHT:
			deltaY = 1;
			break;
		case KEY_RIGHT:
		case KEY_LEFT:
		default:
			deltaY = 0;
			break;
		}
		
		return deltaY;
	}

	/**
	 * Any drag off both axes snaps to a diagonal by sign alone, e.g. from (2,2) to (4,5) gives
	 * KEY_LOWER_RIGHT; no movement at all gives KEY_LEFT.
	 */
	public static int getDirection(Point startPoint, Point currPoint) {
		// Determine the direction that we are dragging in order to color 
		// the cells appropriately
		int startX = startPoint.x;
		int startY = startPoint.y;				

		int currX = currPoint.x;
		int currY = currPoint.y;				

		int deltaY = currY - startY;
		int deltaX = currX - startX;

		int direction = KEY_RIGHT;
		if (deltaY == 0 ) {
			if (deltaX > 0) {
				// Right
				direction = KEY_RIGHT;
			} else {
				// Left
				direction = KEY_LEFT;						
			}				
		} else if (deltaX == 0) { 
			if (deltaY > 0) {
				// Down
				direction = KEY_DOWN; 
			} else {
				// Up
				direction = KEY_UP;
			}								
		} else if (deltaY > 0) {
			if (deltaX > 0) {
				// Lower right
				direction = KEY_LOWER_RIGHT;
			} else {
				// Lower left	
				direction = KEY_LOWER_LEFT;
			}
		} else {
			if (deltaX > 0) {
				// Upper right
				direction = KEY_UPPER_RIGHT;
			} else {
				// Upper left
				direction = KEY_UPPER_LEFT;
			}
		}

		return direction;
	}

	public void setDimension(int dimension) {
		// The board is always square
		mRowCount = dimension;
		mColumnCount = dimension;

		mCharactorSpaceArray = new CharactorSpace[mRowCount][mColumnCount];
		
		initCharactorSpaceArray();		
	}
	
	private void initCharactorSpaceArray() {
		int i, o;

		for (i=0; i<mRowCount; i++) {
			for (o=0; o<mColumnCount; o++) {
				mCharactorSpaceArray[i][o] = new CharactorSpace();
			}
		}
	}

	public class CharactorSpace {
		/**
		 * "*" is the empty marker that isValidPlacement checks, so it cannot be used as a letter.
		 */
		private String mCharactor = "*";
		
		CharactorSpace() {
		}

		public void reset() {
			mCharactor = "*";
		}

		public void setCharactor(String currChar) {
			mCharactor = currChar;
		}

		public String getCharactor() {
			return mCharactor;
		}
	}
	
	public class StringPackage {
		private String mString;
		
		StringPackage(String string) {
			mString = string;  
		}

		public String getString() {
			return mString;
		}
	}	
}
