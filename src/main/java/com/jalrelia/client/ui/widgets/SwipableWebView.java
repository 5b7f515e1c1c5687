/*
 * Detects horizontal swipes on a web view and reports them to a listener as requests for the
 * previous or next item, after every touch event has first gone to the WebView. The down event
 * stores the start point and time. Move events set a flag once the finger has travelled more than
 * 10 px on either axis. The up event compares the end point with the start to decide whether the
 * gesture counts as a swipe.
 */
package com.jalrelia.client.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class SwipableWebView extends WebView {
	
	private final String LOG_TAG = SwipableWebView.class.getName();

	private OnSwipingListener mSwipingListener = null;
	
	private float lastTouchX = 0;
	private float lastTouchY = 0;
	private float downXValue = 0;
	private float downYValue = 0;
	private long downTime = 0;
	private boolean hasMoved = false;

	float currentX = 0;
	float currentY = 0;
	long currentTime = 0;

	public SwipableWebView(Context context) {
		super(context);
	}

	public SwipableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SwipableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwipableWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}
	
	public void setOnSwipingListener(OnSwipingListener listener){
		mSwipingListener = listener;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		result = super.onTouchEvent(event);
		
		// When the view is not clickable, swipes are ignored and the WebView's own result is
		// returned unchanged.
		if(!isClickable()) return result;
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:

			downXValue = event.getX();
			downYValue = event.getY();
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			downTime = event.getEventTime();
			hasMoved = false;

			break;

		case MotionEvent.ACTION_UP:

			// A touch that never moved returns false here, which skips the clickable override at
			// the end.
			if(!hasMoved) return false;
			hasMoved = false;

			float x = event.getX();
			float y = event.getY();
			long t = event.getEventTime();
			currentX = x;
			currentY = y;
			currentTime = t;
			float difference = Math.abs(downXValue - currentX);
			float differenceY = Math.abs(downYValue - currentY);

			// mostly vertical movement is not a swipe
			if(differenceY > difference || differenceY > 150){
				return false;
			}

			long time = currentTime - downTime;

			// A finger moving right (end x greater than start x) asks for the previous item;
			// leftward or zero movement goes to the next item.
			if(downXValue < currentX){
				if(time < 220 && difference > 100 || time < 500 && difference > 300){
					if(mSwipingListener != null){
						mSwipingListener.showPreviousItem();
					}
					result = true;
				}

			}else{
				// Example: a drag from x 400 to 250 in 200 ms gives a difference of 150, which is
				// over 100 within 220 ms, so it counts as a swipe.
				if(time < 220 && difference > 100 || time < 500 && difference > 300){
					if(mSwipingListener != null){
						mSwipingListener.showNextItem();
					}
					result = true;
				}
			}

			break;

		case MotionEvent.ACTION_MOVE:
			// The lastTouch values are set only on down, so the 10 px test measures from the start
			// point, and once true the flag stays set until the next down.
			hasMoved = hasMoved ||
			Math.abs( event.getX() - lastTouchX ) > 10 ||
			Math.abs( event.getY() - lastTouchY ) > 10;
			break;

		}

		// This line is reached only while the view is clickable, so every event that gets here
		// returns true.
		if(result || isClickable()){
			result =  true;
		}

		return result;
	}
	
	public interface OnSwipingListener{
		public void showPreviousItem();
		public void showNextItem();
	}

}
