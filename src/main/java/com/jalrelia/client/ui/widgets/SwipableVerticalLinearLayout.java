/*
 * Takes over horizontal drags from its children once horizontal travel from the down point exceeds
 * vertical travel by the touch slop, then decides on release or cancel whether the gesture was a
 * swipe. A fling faster than 1000 px/s, or a short, quick drag, calls showPreviousItem for
 * rightward movement and showNextItem for leftward movement. The velocity tracker is created in
 * onInterceptTouchEvent and is read and recycled in handleActionUp.
 */
package com.jalrelia.client.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/*
 * 识别左右滑动手势并通知OnSwipingListener的LinearLayout。
 */
public class SwipableVerticalLinearLayout extends LinearLayout{
    private static final String LOG_TAG = SwipableVerticalLinearLayout.class.getName();

	public static interface OnSwipingListener{
		/**
		 * 向前的一个子view滑动，向右滑动
		 */
		public void showPreviousItem();
		/**
		 * 向下一个子view滑动， 向左滑动
		 */
		public void showNextItem();
	}

	protected float mInitMotionX;
	protected float mLastMotionX;
	protected float mLastMotionY;

	protected final static int TOUCH_STATE_REST = 0;
	protected final static int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Serves both as the unit for computeCurrentVelocity (1000 ms, which gives pixels per second)
	 * and as the fling threshold.
	 */
	protected final static int SNAP_VELOCITY = 1000;
	protected final static int INVALID_POINTER = -1;

	protected int mTouchState = TOUCH_STATE_REST;
	protected int mTouchSlop = 20;
	protected int mLastVelocityX;
	protected int mActivePointerId = INVALID_POINTER;

	protected VelocityTracker mVelocityTracker;

	private OnSwipingListener mSwipingListener = null;

	public SwipableVerticalLinearLayout(Context context){
		super(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public SwipableVerticalLinearLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	public SwipableVerticalLinearLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	public void setOnSwipingListener(OnSwipingListener listener){
		mSwipingListener = listener;
	}
	
	float currentX = 0, currentY = 0;
	long currentTime = 0;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		if(isEnabled() && isClickable()){
			final int action = event.getAction();
			switch(action){
				case MotionEvent.ACTION_DOWN: 
					break;
				case MotionEvent.ACTION_UP: 
				case MotionEvent.ACTION_CANCEL:	
					handled = handleActionUp(event);
					break;
				case MotionEvent.ACTION_MOVE:
					if(mTouchState == TOUCH_STATE_SCROLLING)
						handled = true;
					break;
			}
		}
		// Returning true whenever the view is clickable keeps the rest of the gesture coming to
		// this view, including the UP that handleActionUp needs.
		return handled || isClickable();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!isEnabled() || !isClickable())
			return false;

		final int action = ev.getAction();

		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();

		mVelocityTracker.addMovement(ev);

		if (mTouchState == TOUCH_STATE_SCROLLING) {
			return true; //由自己在onTouchEvent处理动作事件
		}
		
		float x, y;
		switch (action)	{
			case MotionEvent.ACTION_DOWN:
				x = ev.getX();
				y = ev.getY();
				mLastMotionX = x;
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// When the pointer id maps to no index, as with INVALID_POINTER, the primary
				// pointer's coordinates are used instead.
				int pointerIndex = ev.findPointerIndex(mActivePointerId);
				if(pointerIndex >= 0){
					x = ev.getX(pointerIndex);
					y = ev.getY(pointerIndex);
				}
				else{
					x = ev.getX();
					y = ev.getY();
				}

				final int xDiff = (int)Math.abs(mLastMotionX - x);
				final int yDiff = (int)Math.abs(mLastMotionY - y);

				// mLastMotionX/Y are only set on DOWN, so travel is measured from the down point.
				// For example, dx 40 and dy 10 with a slop of 16 gives 30 > 16, which starts
				// scrolling.
				if(xDiff - yDiff > mTouchSlop){
					mTouchState = TOUCH_STATE_SCROLLING;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTouchState = TOUCH_STATE_REST;
				break;
		}

		// Intercepts only once scrolling has started.
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	private boolean handleActionUp(MotionEvent ev) {
		currentX = ev.getX();
		currentY = ev.getY();
		currentTime = ev.getEventTime();
		
		boolean handled = false;

		mTouchState = TOUCH_STATE_REST;
		
		final VelocityTracker velocityTracker = mVelocityTracker;
		velocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
		int velocityX = (int)(velocityTracker.getXVelocity());
		mLastVelocityX = velocityX;
		
		if (mVelocityTracker != null) {
		    mVelocityTracker.recycle();
		    mVelocityTracker = null;
		}
		
		// Positive x velocity means rightward movement; for example, 1500 px/s shows the previous
		// item and -1500 shows the next one.
		if(mLastVelocityX > SNAP_VELOCITY){
			if(mSwipingListener != null)
				mSwipingListener.showPreviousItem();
			handled = true;
		}
		else if(mLastVelocityX < -SNAP_VELOCITY){
			if(mSwipingListener != null)
				mSwipingListener.showNextItem();
			handled = true;
		}
		else{
			/*由滑动时移动的像素来决定是否切换整个页面*/
			float differenceX = Math.abs(mLastMotionX - currentX);
			float differenceY = Math.abs(mLastMotionY - currentY);
			// A gesture with more vertical than horizontal travel, or with over 180 px of vertical
			// travel, is treated as no swipe.
			if(differenceY > differenceX || differenceY > 180){
				handled = false;
			}
			else{
				// Example: down at x 100 and up at x 320 after 300 ms, with dy 20, gives dx 220 >
				// 180 within 500 ms. The movement is rightward, so the previous item is shown.
				long time = currentTime - ev.getDownTime();
				if (mLastMotionX < currentX){
					if (time < 500 && differenceX > 180){
						if(mSwipingListener != null)
							mSwipingListener.showPreviousItem();
						handled = true;
					}
				}
				else{
					if (time < 500 && differenceX > 180){
						if(mSwipingListener != null)
							mSwipingListener.showNextItem();
						handled = true;
					}
				}
			}
		}

		return handled;
	}
}
