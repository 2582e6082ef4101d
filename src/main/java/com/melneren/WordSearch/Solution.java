/*
 * One hidden word in the grid: its start and end cells, and the line drawn over it once found. The
 * direction picks the line colour and sets how far the line reaches past both ends. setDimension
 * turns cells into pixels and picks a rotation angle. onDraw then rotates a drawable along the
 * line, or draws a plain coloured line when no drawable is given.
 */
package com.melneren.WordSearch;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public class Solution {
	private int mStartX;
	private int mStartY;
	private int mStopX;
	private int mStopY;
	private float mDeltaX;
	private float mDeltaY;
	private float mLineStartX;
	private float mLineStartY;
	private float mLineStopX;
	private float mLineStopY;
	private int mAngle;
	private Paint mLinePaint = new Paint();
	private Point mStartPoint = new Point();
	private Point mStopPoint = new Point();
	private boolean mFound;
	private String mString;
	private int mDirection;
	// Semi-transparent line colours, indexed by direction
	private int[] mColor = new int[] {
		0x8000FFFF,
		0x80FF00FF,
		0x80FFFF00,
		0x800000FF,
		0x80FF0000,
		0x8000FF00,
		0x80FF8080,
		0x8080FF80,
		0x808080FF,
		0x80FFFF80,
		0x8080FFFF,
		0x80FF80FF,
		0x80FF8000,
		0x8000FF80,
		0x808000FF,
		0x80FF80FF,
		0x80FFFF80,
		0x8080FFFF
	};
	private int mStrokeWidth;
	
	// The distance to extend the line beyond the bounds of words
	private static final float LINE_EXTEND = 0.35f;

	Solution() {
		mLinePaint.setStrokeWidth(10.f);
		mLinePaint.setStyle(Paint.Style.FILL);
	}

	Solution(int StartX, int StartY, int StopX, int StopY, String string, int direction) {
		mLinePaint.setStrokeWidth(10.f);
		mLinePaint.setStyle(Paint.Style.FILL);
		mDirection = direction;
		// The direction indexes mColor directly, so it must be within that array's bounds.
		mLinePaint.setColor(mColor[mDirection]);
		mString = string;
		// setDirection must run before setSolution, because the line end points use mDeltaX and
		// mDeltaY.
		setDirection(direction);
		setSolution(StartX, StartY, StopX, StopY);
	}

	public void setSolution(int StartX, int StartY, int StopX, int StopY) {
		mStartX = StartX;
		mStartY = StartY;
		mStopX = StopX;
		mStopY = StopY;

		// Get the start point and stop point
		mStartPoint.set(StartX, StartY);
		mStopPoint.set(StopX, StopY);

		// Half a character is added so the line is centered
		mLineStartX = mStartX - mDeltaX + 0.5f;
		mLineStartY = mStartY - mDeltaY + 0.5f;
		mLineStopX = mStopX + mDeltaX + 0.5f;
		mLineStopY = mStopY + mDeltaY + 0.5f;
	}

	public void setDirection(int direction) {
		mDeltaX = WordEngine.getDirectionX(direction) * LINE_EXTEND;
		mDeltaY = WordEngine.getDirectionY(direction) * LINE_EXTEND;
	}

	public void setDimension(int charWidth, int charHeight, int xOffset) {
		// Calculate the start and stop points of the lines
		mLineStartX = (mStartX - mDeltaX) * charWidth + xOffset;
		mLineStartY = (mStartY - mDeltaY + 0.5f) * charHeight;
		mLineStopX = (mStopX + mDeltaX) * charWidth + xOffset;
		mLineStopY = (mStopY + mDeltaY + 0.5f) * charHeight;
		
		// Calculate the angle of the line (default horizontal)
		float dx = mLineStopX - mLineStartX;
		float dy = mLineStopY - mLineStartY;
		
		if (dy == 0.0f) {
			if (dx > 0.0f) {
				mAngle = 0;
			}
			else {
				mAngle = 180;
			}
		}
		else if (dx == 0.0f) {
			if (dy > 0.0f) {
				mAngle = 90;
			}
			else {
				mAngle = -90;
			}
		}
		else {
			// Diagonals are classed by the integer ratio dy/dx; any other ratio keeps the earlier
			// angle. For example, dx = -40 and dy = -40 give -135.
			int slope = (int)dy / (int)dx;
			
			if (slope == 1) {
				if (dy > 0.0f) {
					mAngle = 45;
				}
				else {
					mAngle = -135;
				}
			}
			else if (slope == -1) {
				if (dy < 0.0f) {
					mAngle = -45;
				}
				else {
					mAngle = 135;
				}
			}
		}
	}

	public void onDraw(final Canvas canvas, int charWidth, int charHeight,
			final Drawable d) {
		if (d != null) {
			float dx = mLineStopX - mLineStartX;
			float dy = mLineStopY - mLineStartY;
			float len = (float) Math.sqrt(dx * dx + dy * dy);
			
			int left = (int) (mLineStartX);
			// The drawable is laid out as a horizontal bar of length len from the line's start,
			// centred on the stroke width, and the canvas rotation turns it onto the real
			// direction.
			int top = (int) (mLineStartY) - mStrokeWidth / 2;
			int right = (int) (mLineStartX + len);
			int bottom = (int) (mLineStartY + mStrokeWidth / 2);

			canvas.save();
			canvas.rotate(mAngle, mLineStartX, mLineStartY);
			d.setBounds(left, top, right, bottom);
			d.draw(canvas);
			canvas.restore();
		} else {
			canvas.drawLine(mLineStartX, mLineStartY, mLineStopX,
					mLineStopY, mLinePaint);
		}
	}
	
	public void setLineColor(int color) {
		mLinePaint.setColor(color);
	}
	
	public void setStrokeWidth(int width) {
		mStrokeWidth = width;
		mLinePaint.setStrokeWidth(width);
	}

	public void setFound() {
		mFound = true;
	}

	/**
	 * Matches only when both points equal the stored cells in the same order, so a reversed drag
	 * does not match.
	 */
	public boolean isSolution(Point down, Point up) {
		if (down.x == mStartX && down.y == mStartY) {
			if (up.x == mStopX && up.y == mStopY) {
				return true;
			}
		}
		
		return false;
	}

	public boolean isFound() {
		return mFound;
	}

	public String getString() {
		return mString;
	}

}
