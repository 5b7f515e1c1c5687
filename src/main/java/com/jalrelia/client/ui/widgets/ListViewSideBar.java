/*
 * Draws the 27 index labels in equal-height bands and maps the touch's y position to a band. The
 * listener is called only when the band changes. Lifting or cancelling the touch clears the
 * choice, so the next touch reports again even on the same letter.
 */
package com.jalrelia.client.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/*
 * 列表右侧的字母索引条: "#" and A-Z top to bottom (the case of PinyinUtils.converterToFirstSpell);
 * touching or sliding over a letter tells the listener.
 */
public class ListViewSideBar extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener mListener = null;
	/**
	 * -1 means no letter is held; it only suppresses repeat callbacks and plays no part in
	 * drawing.
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint();

	public ListViewSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = (float) getHeight() / LETTERS.length;
		mPaint.setTextSize(h * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits 0.2 of a band above the band's bottom: with a height of 540 px
			// each band is 20 px, the text is 16 px, and the first baseline is at 16.
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * (i + 1) - h * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			return true;
		}
		// With a height of 540, y 100 gives 100 / 540 * 27 = 5, which is "E"; a y past the bottom
		// gives 27 or more and is ignored.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (c != mChoose && c >= 0 && c < LETTERS.length) {
			mChoose = c;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[c]);
			}
		}
		return true;
	}
}
