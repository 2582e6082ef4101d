/*
 * Shows a square letter grid for a word search game and lets the user drag across it to select
 * words. setWordSpace, or a size change, starts a scramble animation that repaints every 50 ms
 * with random letters. Meanwhile a worker thread builds the real grid from a WordEngine and its
 * Solution list, then posts back to the UI thread to stop the animation and report onEndAnimation.
 * mCreatingCharactorsLock guards the letter list and solutions shared by that thread, the random
 * fill and onDraw. Touches wait until the grid is built; each drag is snapped to a straight line,
 * drawn as a test line, and on release matched against unfound solutions in either direction.
 */
package com.melneren.WordSearch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class WordSpaceView extends View 
{
    /**
     * Callbacks to the host: onFound after each correct selection but the last, onComplete when
     * the found count reaches the number of solutions, and onEndAnimation once a build has
     * finished on the UI thread.
     */
    interface WordSpaceEventListener 
    {
        public void onComplete();
        public void onFound();
        public void onEndAnimation();
    } 
    
    private static final boolean DEBUG = false;
	private WordSpaceEventListener mWordSpaceEventListener;
    /**
     * Shared by every Charactor when drawing; it is gray during the scramble and mFontColor
     * otherwise, and its text size follows the cell width.
     */
    private Paint mPaint = new Paint();
    private int mFontColor = Color.WHITE;

    /**
     * Cells are square, so each is the smaller view side divided by mColumnCount wide; mRowCount
     * is also the dimension handed to the engine.
     */
    private int mRowCount = 10;
    private int mColumnCount = 10;
    private int mCharWidth;
    private int mCharHeight;
    private int mWidth;
    private int mHeight;
    private WordEngine mWordEngine;
    private boolean mIsAnimating;
    /**
     * Set on the worker thread for the span of a rebuild, so touch handling waits for the new
     * solutions.
     */
    private boolean mIsBuilding;
    private int mXOffset;
    
    private Random mRandom = new Random();
    /**
     * One entry per cell in row-major order (index = row * mColumnCount + column).
     */
    private ArrayList<Charactor> mCharactorArray = new ArrayList<Charactor>();
    private Point mDownPoint = new Point();
    private Point mUpPoint = new Point();
    private Point mTestMovePoint = new Point();
    private boolean mDrawTestLine = false;
    /**
     * Reused for the line under the finger while dragging; it is never added to mSolutionArray.
     */
    private Solution mTestSolution = new Solution();
    private Object mCreatingCharactorsLock = new Object();
    
    /**
     * Cell index of the ACTION_DOWN touch, checked against each move by isValidSlope.
     */
    private int mDownIndex;
    private int mSelectionColor;
    private int mStrokeWidth;
    private int mFoundCount;
    private ArrayList<Solution> mSolutionArray;
    private float mLineScale = 1.0f;
    private float mFontSizeScale = 0.75f;
    
    /**
     * mDownC and mDownR hold the down cell; mC and mR hold the end cell after setValidColumnAndRow
     * snaps it.
     */
    private int mDownC;
    private int mDownR;
    private int mC;
    private int mR;
    
    private Drawable mStrokeDrawable;

    private ArrayList<String> mSourceString;

    /**
     * Animation tick on the UI thread: it removes any pending copy of itself first so ticks do not
     * pile up, then repaints and reschedules itself 50 ms later until isAnimating turns false.
     */
    private Runnable mAnimateRunnable = new Runnable() {
        public void run() {

            if (getHandler() != null) {
                getHandler().removeCallbacks(mAnimateRunnable);
                if (isAnimating()) {
                    invalidate();
                    
                    // loop again only while still animating
                    getHandler().postDelayed(mAnimateRunnable, 50L);
                }
            }
        }
    };

    public WordSpaceView(Context context) {
        super(context);
        init(context);
    }

    public WordSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WordSpaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        
    }
    
    /**
     * New cell sizes and offsets are needed, so the whole grid is rebuilt unless a build is
     * already animating.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        setDimension();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        // Cancels the pending tick so the runnable stops reposting itself once the view has left
        // the window.
        if (null != getHandler()) {
            getHandler().removeCallbacks(mAnimateRunnable);
        }
    }

    /**
     * Keeps the caller's list itself for the next WordEngine and starts a rebuild.
     */
    public void setWordSpace(ArrayList<String> stringArray) {
        mSourceString = stringArray;
        setDimension();
    }

    /**
     * Calls during a build are dropped, and so are calls before the view is attached, when
     * getHandler is null and there is no UI queue to post to.
     */
    public void setDimension() {
        if (!isAnimating()) {
            if (null != getHandler()) {
                startAnimation();
                startWordEngineThread();
            }
        }
    }
    
    /**
     * Three steps: post a random fill so the scramble has letters at once, build the real grid on
     * this thread, then post the finish step that stops the animation and notifies the listener.
     */
    private void startWordEngineThread() {
       new Thread(new Runnable() {
            public void run() {
                final Runnable createRandom = new Runnable() {
                    public void run() {

                        createRandomCharactors();
                    }
                }; 
                if (null != getHandler()) {
                    getHandler().post(createRandom);
                }
                setWordEngineThread();
                if (null != getHandler()) {
                    getHandler().post(new Runnable() {
                        public void run() {
                            if (null != getHandler()) {
                                // Drops the random fill if it has not run yet, so it cannot
                                // replace the finished grid.
                                getHandler().removeCallbacks(createRandom);
                            }
                            stopAnimation();
        	                if (null != mWordSpaceEventListener) {        		
        	                	mWordSpaceEventListener.onEndAnimation();
        	                }                		
                        }
                    });
                }
            }
        }).start();
        
    }
    
    private void setWordEngineThread() 
    {
        mWidth = getWidth();
        mHeight = getHeight();
        // For a 1080 by 1920 view with 10 columns, w = 1080 / 10 = 108, and the default text size
        // is 108 * 0.75 = 81.
        final int w = mCharWidth = Math.min(mWidth, mHeight) / mColumnCount;
        final int h = mCharHeight = w;
        mPaint.setTextSize(w * mFontSizeScale);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        
        mWordEngine = new WordEngine();
        mWordEngine.setDimension(mRowCount);
        mWordEngine.setStringArray(mSourceString);
        // Clearing the animating flag before the grid is rebuilt makes a createRandomCharactors
        // call that is still queued skip its clear, so it cannot overwrite the real grid. Touches
        // are ignored until the new solutions are in place.
        mIsBuilding = true;
        mIsAnimating = false;
        if (getHandler() != null) {
            getHandler().removeCallbacks(mAnimateRunnable);
        }
        
        // mXOffset is the x centre of column 0, since text is centre aligned; for width 1080 and w
        // = 108 it is (1080 - 1080 + 108) / 2 = 54, and a grid narrower than the view is centred
        // the same way.
        mXOffset = (mWidth - mColumnCount * w + w) / 2;
        // The selection stroke is three quarters of a cell times mLineScale, 81 for w = 108 at
        // scale 1.
        mStrokeWidth = (int) (w * 0.75 * mLineScale);
        mTestSolution.setStrokeWidth(mStrokeWidth);
        mTestSolution.setLineColor(mSelectionColor);
        
        synchronized (mCreatingCharactorsLock) 
        {
            mCharactorArray.clear();
            
            final Rect rect = new Rect();
            for (int j = 0; j < mRowCount; j++) 
            {
                for (int i = 0; i < mColumnCount; i++) 
                {
                    String str = mWordEngine.getChar(i, j);
                    // Cells the engine reports as "*" hold no word letter and get a random filler
                    // letter from A to Z.
                    if (str.equalsIgnoreCase("*")) {
                        char ch = (char)(mRandom.nextInt(26) + 65);
                        str = String.valueOf(ch);
                    }
                    
                    rect.set(i * w, j * h, (i + 1) * w, (j + 1) *h);
                    // The baseline sits three quarters down the cell, so row 2 with h = 108 draws
                    // at y = 216 + 81 = 297.
                    Charactor ch = new Charactor(rect, mXOffset + i * w, j * h + h * 3 / 4, str);
                    mCharactorArray.add(ch);
                }
            }
            // The found count restarts with each new grid, and each solution gets the cell size
            // and offset so it can place its line.
            mFoundCount = 0;
            mSolutionArray = mWordEngine.getSolution();
            int count = mSolutionArray.size();
            
            for (int i = 0; i < count; i++) 
            {
                Solution sol = mSolutionArray.get(i);
                mTestSolution.setStrokeWidth(mStrokeWidth);
                sol.setDimension(mCharWidth, mCharHeight, mXOffset);
            }            
            mIsBuilding = false;
        }
    }

    /**
     * Fills every cell with a random letter on the UI thread, using the same geometry as
     * setWordEngineThread so the scramble sits where the real letters will appear.
     */
    private void createRandomCharactors()
    {
        mWidth = getWidth();
        mHeight = getHeight();
        final int w = mCharWidth = Math.min(mWidth, mHeight) / mColumnCount;
        final int h = mCharHeight = w;
        mXOffset = (mWidth - mColumnCount * w + w) / 2;
        mStrokeWidth = (int) (w * 0.75 * mLineScale);
        
        mPaint.setTextSize(w * mFontSizeScale);
        mPaint.setTextAlign(Paint.Align.CENTER);
        
        mTestSolution.setStrokeWidth(mStrokeWidth);
        mTestSolution.setLineColor(mSelectionColor);
        
        synchronized (mCreatingCharactorsLock) 
        {
            // The check sits inside the lock, so it and the worker's clear-and-refill cannot
            // interleave.
            if (isAnimating()) {
            
                mCharactorArray.clear();
                
                final Rect rect = new Rect();
                for (int j = 0; j < mRowCount; j++) 
                    for (int i = 0; i < mColumnCount; i++) 
                    {
                        char ch = (char)(mRandom.nextInt(26) + 65);
                        String str = String.valueOf(ch);
                        rect.set(i * w, j * h, (i + 1) * w, (j + 1) *h);
                        
                        Charactor charactor = new Charactor(rect, mXOffset + i * w, j * h + h * 3 / 4, str);
                        mCharactorArray.add(charactor);
                    }
            }
        }
        invalidate();
    }

    /**
     * Returns the live list, null until the first build sets it, so callers see found flags as
     * they change.
     */
    public ArrayList<Solution> getSolutionArray()
    {
        return mSolutionArray;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        // The event is consumed only when the grid is ready; otherwise it is left for other
        // handlers.
        boolean bRet = false;
        if (!isAnimating() && !mIsBuilding) 
        {
            int c = (int)event.getX();
            int r = (int)event.getY();
            
            // Columns are measured from mXOffset, the centre of column 0, so half a cell is added
            // back: with mXOffset 54 and w 108, x = 200 gives (200 - 54 + 54) / 108 = 1. Rows
            // start at the top, so y / h is enough.
            int downC = (c - mXOffset + mCharWidth / 2)/ mCharWidth;
            int downR = r / mCharHeight;
            // Touches past the last row or column map to the last cell, and touches left of the
            // first column, in a wide view's margin, map to the first.
            downC = Math.max(0, Math.min(downC, mColumnCount - 1));
            downR = Math.min(downR, mRowCount - 1);
            
            switch (event.getAction()) 
            {
                case MotionEvent.ACTION_DOWN:
                    // The down cell is kept both as a linear index for isValidSlope and as a point
                    // for direction and matching.
                    mDownIndex = mColumnCount * downR + downC;
                    mDownPoint.set(downC, downR);
                    mDownC = downC;
                    mDownR = downR;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The finger cell is snapped first; the test line changes only when the
                    // snapped cell passes the slope check, so otherwise the last valid line stays.
                    setValidColumnAndRow(downC, downR);
                    int endIndex = mC + mColumnCount * mR;
                    if (isValidSlope(mDownIndex, endIndex))
                    {
                        mTestMovePoint.set(mC, mR);
                        mDrawTestLine = true;
                        int direction = WordEngine.getDirection(mDownPoint, mTestMovePoint);
                        mTestSolution.setDirection(direction);
                        mTestSolution.setSolution(mDownPoint.x, mDownPoint.y, mTestMovePoint.x, mTestMovePoint.y);
                        mTestSolution.setDimension(mCharWidth, mCharHeight, mXOffset);
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    setValidColumnAndRow(downC, downR);
                    mUpPoint.set(mC, mR);
                    boolean bFound;
                    // Both orders are tried so a word dragged from its last letter to its first
                    // still counts; each call marks at most one solution.
                    bFound = isSolution(mDownPoint, mUpPoint);
                    if (!bFound) {
                        bFound = isSolution(mUpPoint, mDownPoint);
                    }
                    
                    if (bFound) {
        	            mFoundCount ++;
        	            if (null != mWordSpaceEventListener) {
		                    // Compared with the total number of solutions, so the last word found
		                    // raises onComplete instead of onFound.
		                    if (mFoundCount < mSolutionArray.size()) {    
                    			mWordSpaceEventListener.onFound();
		                    } else {
		                    	mWordSpaceEventListener.onComplete();
		                    }
		                    
        	            }
                    }
                    
                    // The test line goes away on release whether or not a word matched; a found
                    // word is then drawn by its own Solution.
                    mDrawTestLine = false;
                    invalidate();
                    break;
            }
            bRet = true;
        }
        return bRet;
    }
    
    // Moves the column until the line from the down cell is horizontal, vertical or diagonal
    private void setValidColumnAndRow(int c, int r)
    {        
         // Only the column moves; the row stays under the finger. From down (0,0): end (1,3) has
         // slope 3 > 2.5, so c drops to 0 for a vertical; end (2,3) has slope 1.5, so c rises to 3
         // for a diagonal; end (3,1) has slope 1/3, so c drops to 2 then 1 for a diagonal.
         // Same-row or same-column ends skip the loop.
         while ((c - mDownC) != 0 && (r - mDownR) != 0 && (float)(r-mDownR)/(c - mDownC) != 1.0f && (float)(r-mDownR)/(c- mDownC) != -1.0f)
         {
             float fd = (float)(r-mDownR)/(c - mDownC);
             if (r - mDownR > 0)
             {
                 if (fd > 0 && fd < 1.0f)
                     c--;
                 else if (fd > 2.5f || (fd > -2.5f && fd < -1.0f))
                     c--;
                 else
                     c++;
             }
             else
             {
                 if (fd > 0 && fd < 1.0f)
                     c++;
                 else if (fd > 2.5f || (fd > -2.5f && fd < -1.0f))
                     c++;
                 else
                     c--;
             }
         }
         mC = c;            
         mR = r;
    }
    
    /**
     * Marks and reports the first unfound solution that accepts this ordered pair; found ones are
     * skipped, so the same word selected twice does not count twice.
     */
    private boolean isSolution(Point downPoint, Point upPoint)
    {
        boolean bRet = false;
        int count = mSolutionArray.size();
        for (int index = 0; index < count; index++) {
            Solution sol = mSolutionArray.get(index);
            if (!sol.isFound()) {
                if (sol.isSolution(downPoint, upPoint)) {
                    sol.setFound();
                    bRet = true;
                    break;
                }
            }
        }
        return bRet;
    }
    
    /**
     * Turns row-major indices back into column and row. With 10 columns, indices 0 and 22 give
     * (0,0) and (2,2), slope 1, so they pass; same row or column also passes.
     */
    private boolean isValidSlope(int start, int end) 
    {
        boolean bRet = true;
        int x0 = start % mColumnCount;
        int y0 = start / mColumnCount;
        
        int x1 = end % mColumnCount;
        int y1 = end / mColumnCount;
        
        if (x1 == x0 || y1 == y0) {
            bRet = true;
        } else {
            float slope = (float)(y1-y0) / (x1 - x0);
            float absSlope = Math.abs(slope);
            if (absSlope == 1) {
                bRet = true;
            } else {
                bRet = false;
            }
        }
        return bRet;
    }
    
    @Override
    public void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        // Drawing under the lock keeps the worker from clearing or refilling the letters
        // mid-frame.
        synchronized (mCreatingCharactorsLock) 
        {
            boolean bAnimating = isAnimating();
            // Found lines are hidden during the scramble and drawn before the letters, so letters
            // sit on top.
            if (mSolutionArray != null && !bAnimating) 
            {
                int count = mSolutionArray.size();
                for (int i = 0; i < count; i++) {
                    Solution sol = mSolutionArray.get(i);
                    if (sol.isFound()) {
                        sol.setStrokeWidth(mStrokeWidth);
                        sol.onDraw(canvas, mCharWidth, mCharHeight, mStrokeDrawable);
                    }
                }
            }

            if (mDrawTestLine) {
                mTestSolution.setStrokeWidth(mStrokeWidth);
                mTestSolution.setLineColor(mSelectionColor);
                mTestSolution.onDraw(canvas, mCharWidth, mCharHeight, mStrokeDrawable);
            }
            
            String str;
            int count = mCharactorArray.size();
            // Letters are skipped while the list is only partly filled, for example just after a
            // clear.
            if (mRowCount * mColumnCount == count) 
            {
                for (int i = 0; i < count; i++)
                {
                    Charactor ch = mCharactorArray.get(i);
                    if (bAnimating) {
                        // A cell shows the random letter only when its code is divisible by 4, 6
                        // of the 26 letters, so roughly a quarter of cells flicker each frame
                        // while the stored letter is kept.
                        char chx = (char)(mRandom.nextInt(26) + 65);
                        if (chx % 4 == 0) {
                            str = String.valueOf(chx);
                            ch.onDraw(canvas, str);
                        } else {
                            ch.onDraw(canvas);
                        }
                    } else {
                        ch.onDraw(canvas);
                    }
                }
            }
            
            // Requests another frame at once while animating, on top of the 50 ms tick.
            if (bAnimating) {
                invalidate();
            }
        }
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }
    
    /**
     * Gray text marks the scramble; removing before posting keeps a single pending tick.
     */
    public void startAnimation() {
        mPaint.setColor(Color.GRAY);
        mIsAnimating = true;
        if (getHandler() != null) {
            getHandler().removeCallbacks(mAnimateRunnable);
            getHandler().postDelayed(mAnimateRunnable, 50L);
        }
    }
    
    /**
     * Restores the chosen colour and repaints once so the final grid shows without waiting for a
     * tick.
     */
    public void stopAnimation() {
        mPaint.setColor(mFontColor);
        mIsAnimating = false;
        if (getHandler() != null) {
            getHandler().removeCallbacks(mAnimateRunnable);
        }
        
        invalidate();
    }
    
    public void setWordSpaceEventListener(WordSpaceEventListener listener) {
        mWordSpaceEventListener = listener;
    }
    
    /**
     * Stored as well as applied, since stopAnimation resets the paint to mFontColor after every
     * scramble.
     */
    public void setFontColor(int font) {
        mFontColor = font;
        mPaint.setColor(mFontColor);
        invalidate();
    }

    public void setFontBold(boolean b) {
        invalidate();
    }
    
    /**
     * Uses the width and height saved by the last build or fill, not the current view size.
     */
    public void setFontSizeScale(float scale) {
        mFontSizeScale = scale;
        int w = Math.min(mWidth, mHeight) / mColumnCount;
        mPaint.setTextSize(w * mFontSizeScale);
        invalidate();
    }

    public void setFontTypeFace(Typeface tf) {
        mPaint.setTypeface(tf);
        invalidate();
    }
    
    /**
     * onDraw pushes the new width to every found solution and to the test line.
     */
    public void setLineScale(float lineScale) {
        mLineScale = lineScale;
        int w = Math.min(mWidth, mHeight) / mColumnCount;
        mStrokeWidth = (int) (w * 0.75 * mLineScale);
        invalidate();
    }
    
    /**
     * onDraw reads this for the test line on each frame; found solutions' colours are not set
     * here.
     */
    public void setSelectionColor(int selectionColor) {
        mSelectionColor = selectionColor;
        invalidate();
    }
    
    /**
     * 0 means no brush; any other id is loaded as a drawable resource and handed to every Solution
     * draw.
     */
    public void setBrushId(int brushId) {
        if (brushId != 0) {
            mStrokeDrawable = getContext().getResources().getDrawable(brushId);
        } else {
            mStrokeDrawable = null;
        }
        invalidate();
    }
    
    /**
     * One grid cell: its letter and the point it is drawn at; mRect keeps a copy of the bounds
     * because the builders reuse one Rect for every cell.
     */
    private class Charactor 
    {
        private Point mCenter = new Point();
        private Rect mRect = new Rect();
        private String mChar;
        
        Charactor(Rect rect, int x, int y, String ch) {
            mCenter.set(x, y);
            mChar = ch;
            mRect.set(rect);
        }
        
        public void onDraw(Canvas canvas) {
            canvas.drawText(mChar, mCenter.x, mCenter.y, mPaint);
        } 
        
        /**
         * Draws another letter at the same spot, used by the scramble without changing the stored
         * letter.
         */
        public void onDraw(Canvas canvas, String str) {
            canvas.drawText(str, mCenter.x, mCenter.y, mPaint);
        } 
    }    
}
