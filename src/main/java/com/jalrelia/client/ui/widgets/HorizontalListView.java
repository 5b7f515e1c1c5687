/*
 * A horizontally scrolling AdapterView that turns only the adapter items needed to cover the
 * visible width into child views. The children sit side by side starting at x=0, and the view
 * moves by scrolling itself. mLeftViewIndex and mRightViewIndex track the window of loaded adapter
 * positions. doLayout drops children that scrolled out, packs the rest and asks the adapter for
 * more at either edge, reusing dropped views through a queue. Touches feed a GestureDetector whose
 * scroll and fling callbacks call scrollBy and doLayout, while a distance-based HorizontalScroller
 * and two posted Runnables animate flings and the snap that lines a child's edge up with the
 * scroll position.
 */
package com.jalrelia.client.ui.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.jalrelia.client.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> {
	public static final String LOG_TAG = HorizontalListView.class.getName();
	public boolean mAlwaysOverrideTouch = true;
	/**
	 * Static, so one switch gates logv and loge for every instance.
	 */
	protected static boolean isEnableLogging = false;
	/**
	 * Broadcast action that, like screen-off, makes mScreenOffReceiver run an alignment when no
	 * scroll animation is running.
	 */
	public static final String ACTION_AUTO_ALIGN = "auto_align";
	/**
	 * Multiplies the clamped drag distance in onScroll; at 1.0 the distance passes through
	 * unchanged.
	 */
	protected static final float STEP_SCALE = 1.0f;
	/**
	 * Number of extra off-screen children kept beyond the visible ones at each side;
	 * getLeftVisibleChild and getRightVisibleChild also return it when there are no children.
	 */
	protected static final int CACHE_VIEW_COUNT = 0;
	protected static final int MAX_OVERSHOOT = 100;
	protected static final int MAX_SCROLL_DISTANCE = 100;

	/**
	 * Adapter position of child 0. mRightViewIndex is one past the position of the last child, so
	 * the loaded window is [mLeftViewIndex, mRightViewIndex).
	 */
	protected int mLeftViewIndex = 0;
	protected int mRightViewIndex = 0;
	/**
	 * Display width minus right padding, used as the visible width instead of the view's own
	 * width; every visibility test compares against getScrollX() + mScreenWidth.
	 */
	protected int mScreenWidth = 0;
	/**
	 * Views removed by removeNonVisibleItems, polled as convertView for adapter.getView; poll
	 * returns null when the queue is empty, so the adapter then creates a new view.
	 */
	protected Queue<View> mRemovedViewQueue = new LinkedList<View>();
	protected boolean mDataChanged = true;
	/**
	 * Set by reset and by the data observer. It makes fillList fill from edge 0, and it makes
	 * layoutChildViews drop the scroll offset once before it clears the flag.
	 */
	protected boolean isReset = false;

	protected AttributeSet mAttrs = null;
	protected boolean mAutoAlignEnabled = true;
	/**
	 * When true, mostly horizontal drags and flings ask the parent to stop intercepting touches;
	 * the align worker releases this when it finishes.
	 */
	protected boolean mSwallowParentEventsWhileScroll = false;
	/**
	 * Chooses between the two end-of-list rules in the align methods: true pulls the last child's
	 * right edge onto the screen's right edge, false snaps back to the left child's left edge.
	 */
	protected boolean mbAlignScreenRightWhenApplicable = true;
	protected Context mCtx;
	/**
	 * Appended to log tags; while null, string concatenation appends the text "null".
	 */
	protected String mExtraTag = null;

	public void setDisableParentEvent(boolean enable) {
		mSwallowParentEventsWhileScroll = enable;
	}

	public void setExtraLogTag(String tag) {
		mExtraTag = tag;
	}

	private void logv(String tag, String log) {
		if (HorizontalListView.isEnableLogging)
			Log.v(tag + mExtraTag, log);
	}

	private void loge(String tag, String log) {
		if (HorizontalListView.isEnableLogging)
			Log.e(tag + mExtraTag, log);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		initView();
		getParent();
	}

	public void setAutoAlign(boolean autoAlign) {
		mAutoAlignEnabled = autoAlign;
	}

	public boolean isAutoAlign() {
		return mAutoAlignEnabled;
	}

	/**
	 * Recomputes mScreenWidth, zeroes both window indices and replaces the scroller and gesture
	 * detector, so any animation state held in the old scroller is dropped. Callers must clear the
	 * children themselves, because this leaves them in place.
	 */
	protected synchronized void initView() {
		WindowManager wmg = (WindowManager) mCtx
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wmg.getDefaultDisplay().getMetrics(dm);
		// For example, a 1080 px display with 16 px right padding gives mScreenWidth = 1064.
		mScreenWidth = dm.widthPixels - getPaddingRight();

		mLeftViewIndex = 0;
		mRightViewIndex = 0;
		mScroller = new HorizontalScroller(mCtx, new LinearInterpolator());
		mGesture = new GestureDetector(mCtx, mOnGesture);
		logv(LOG_TAG, "initView() ;getWdith=" + mScreenWidth);
		this.setPadding(this.getPaddingLeft(), this.getPaddingTop(),
				this.getPaddingRight(), this.getPaddingBottom());
	}

	/**
	 * These listeners are kept in this class's own fields and fired from the gesture listener's
	 * tap and long-press handlers and from setSelection.
	 */
	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelected = listener;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClicked = listener;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClicked = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * No selected view is tracked; setSelection scrolls to the item and reports it instead.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * mSetAdapter holds back requestLayout during the swap. The observer moves from the old
	 * adapter to the new one, so the old adapter's changes stop reaching this view. A non-null
	 * adapter goes through reset and gets children built at once, while null clears all children
	 * and scroll.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		mSetAdapter = true;
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
			reset();
		} else {
			recycleAllItems();
			removeAllViewsInLayout();
			scrollTo(0, 0);
			initView();
		}
		mSetAdapter = false;
	}

	@Override
	public void requestLayout() {
		// Requests are dropped while doLayout adds or removes children, or while an adapter is
		// being set, so child churn does not schedule another layout pass that would re-enter
		// doLayout.
		if (!mBlockLayoutRequests && !mSetAdapter) {
			super.requestLayout();
		}
	}

	/**
	 * Clears children and the reuse queue, scrolls to 0, zeroes the indices through initView and
	 * then fills again from adapter position 0.
	 */
	protected synchronized void reset() {
		logv(LOG_TAG, "reset");
		recycleAllItems();
		removeAllViewsInLayout();
		isReset = true;
		scrollTo(0, 0);
		initView();
		doLayout(true);
		logv(LOG_TAG, "reset getWdith=" + mScreenWidth);
	}

	/**
	 * Out-of-range positions and a missing adapter are ignored. A position outside the loaded
	 * window triggers a rebuild that makes it child 0. The view then scrolls so the child's left
	 * edge is at the scroll origin, and the item is reported with id -1.
	 */
	@Override
	public void setSelection(int position) {
		logv(LOG_TAG, "set selection: " + position + ";mLeftViewIndex:"
				+ mLeftViewIndex + ";mRightViewIndex:" + mRightViewIndex);
		if (position < 0 || null == mAdapter
				|| position >= mAdapter.getCount()) {
			return;
		}
		if (position < mLeftViewIndex || position >= mRightViewIndex) {
			reset();
			initView();
			jumpToPosition(position);
		}
		// Child index inside the window; for example, mLeftViewIndex 3 and position 5 give child
		// 2.
		int index = position - mLeftViewIndex;
		if (index < 0) {
			index = 0;
		}
		View view = getChildAt(index);
		if (view == null) {
			logv(LOG_TAG, "can not get select view at " + index);
			return;
		}
		scrollTo(view.getLeft(), 0);
		if (null != mOnItemSelected) {
			mOnItemSelected.onItemSelected(this, view, position, -1);
		}
	}

	/**
	 * Setting both indices to pos leaves an empty window that starts at pos, so doLayout appends
	 * children rightward from that position.
	 */
	protected void jumpToPosition(int pos) {
		mLeftViewIndex = pos;
		mRightViewIndex = pos;
		recycleAllItems();
		removeAllViewsInLayout();
		doLayout(true);
	}

	/**
	 * viewPos -1 appends the child after the last child, and 0 inserts it before child 0; any
	 * other value only adds and measures the child. A null child is ignored.
	 */
	protected void addAndMeasureChild(final View child, int viewPos) {
		if (child == null)
			return;
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}

		// Children are measured EXACTLY with their layout-param size; WRAP_CONTENT or MATCH_PARENT
		// (negative values) leave that side to the child.
		logv(LOG_TAG, "in addAndMeasureChild");
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(Math.max(params.width, 0),
				params.width < 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(params.height, 0),
						params.height < 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY));

		// An appended child goes right after the previous last child, or at 0 when it is alone.
		// Once this view has a measured height, the child is centred in the height left after
		// padding: height 200 with paddings 10 and 10 and a 100 px child gives top (180 - 100) / 2
		// = 40.
		if (viewPos < 0) {
			int childWidth = child.getMeasuredWidth();
			int left;
			int height;
			if (getChildCount() <= 1) {
				left = 0;
			} else {
				left = getChildAt(getChildCount() - 2).getRight();
			}
			int top;
			int bottom;

			if (getMeasuredHeight() == 0) {
				top = getPaddingTop();
				bottom = top + child.getMeasuredHeight();
			} else {
				height = getMeasuredHeight() - getPaddingTop()
						- getPaddingBottom();
				top = (height - child.getMeasuredHeight()) / 2;
				bottom = top + child.getMeasuredHeight();
			}
			child.layout(left, top, left + childWidth, bottom);
		}

		// Inserting at the front shifts every child right by the new child's width, so all
		// children are laid out again from x=0 and the scroll moves by that width to keep the same
		// content on screen: scrollX 30 with a 120 px child becomes 150.
		if (viewPos == 0) {
			// insert to top;
			int left = 0;
			int itemOffset = getScrollX() + child.getMeasuredWidth();
			for (int i = 0; i < getChildCount(); i++) {
				View v = getChildAt(i);
				if (v == null) {
					break;
				}
				int childWidth = v.getMeasuredWidth();

				int localHeight = getMeasuredHeight() - getPaddingTop()
						- getPaddingBottom();
				int top = (localHeight - v.getMeasuredHeight()) / 2;
				int bottom = top + v.getMeasuredHeight();
				v.layout(left, top, left + childWidth, bottom);
				left += childWidth;
			}
			scrollTo(itemOffset, 0);
		}
		logv(LOG_TAG, "leave addAndMeasureChild, scrollX=" + this.getScrollX());

	}

	/**
	 * Both flags are read by requestLayout; the first is true only for the duration of doLayout,
	 * the second only inside setAdapter.
	 */
	boolean mBlockLayoutRequests = false;
	boolean mSetAdapter = false;

	/**
	 * The given bounds are ignored; every pass rebuilds the window through doLayout.
	 */
	@Override
	protected synchronized void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		if (mAdapter == null) {
			return;
		}
		logv(LOG_TAG, "onLayout, changed=" + changed);
		if (mDataChanged) {
			mDataChanged = false;
		}
		doLayout(true);
	}

	/**
	 * Order matters: off-screen children are dropped first, so layoutChildViews can pack the
	 * survivors from x=0 and correct the scroll before fillList measures the gaps against it.
	 * Listeners then hear the first visible position. With removeNonVisible false, only the fill
	 * step runs.
	 */
	protected void doLayout(boolean removeNonVisible) {
		logv(LOG_TAG, "doLayout: removeNonVisible=" + removeNonVisible);
		mBlockLayoutRequests = true;
		if (removeNonVisible) {
			removeNonVisibleItems(0);
			layoutChildViews(0);
		}
		fillList(0);
		notifyListeners(getFirstVisibleItem());
		mBlockLayoutRequests = false;
	}

	/**
	 * After a reset, filling starts from edge 0 with both child counters at 0. Otherwise it starts
	 * from the right edge of the child at the screen's right and the left edge of the child at the
	 * scroll position. dx is a pending offset added to the edges in the loop tests.
	 */
	protected void fillList(final int dx) {
		int edge = 0;
		int rightVisibleChild;
		int leftVisibleChild;

		if (isReset) {
			fillListRight(0, dx, 0);
			fillListLeft(0, dx, 0);
		} else {
			rightVisibleChild = getRightVisibleChild();
			View child = getChildAt(rightVisibleChild);
			if (child != null)
				edge = child.getRight();
			fillListRight(edge, dx, rightVisibleChild);
			edge = 0;
			leftVisibleChild = getLeftVisibleChild();
			child = getChildAt(leftVisibleChild);
			if (child != null)
				edge = child.getLeft();
			fillListLeft(edge, dx, leftVisibleChild);
		}
	}

	/**
	 * Appends adapter items until the running right edge reaches the screen's right or the adapter
	 * runs out. With mScreenWidth 1000, scroll 0, edge 0 and 400 px items, it adds items whose
	 * edges reach 400, 800 and 1200, then stops.
	 */
	protected void fillListRight(int rightEdge, final int dx, int rightVisibleChild) {
		int screenRight = getScrollX() + mScreenWidth;
		while (rightEdge + dx < screenRight
				&& mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex,
					mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightVisibleChild = Math
					.min(rightVisibleChild + 1, getChildCount() - 1);
			View v = getChildAt(rightVisibleChild);
			if (v != null) {
				rightEdge += getChildAt(rightVisibleChild).getMeasuredWidth();
				logv(LOG_TAG, "fillListRight mRightViewIndex=" + mRightViewIndex
						+ "rightEdge=" + rightEdge);
			}
			mRightViewIndex++;
		}

		// Adds hidden children beyond the right visible one. With CACHE_VIEW_COUNT 0, this runs
		// only when there are no children, because getRightVisibleChild then returns 0, which
		// exceeds -1.
		rightVisibleChild = getRightVisibleChild();
		while (rightVisibleChild > (getChildCount() - 1 + CACHE_VIEW_COUNT)
				&& mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex,
					mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			logv(LOG_TAG, "fillListRight adding hidden child: "
					+ mRightViewIndex);
			mRightViewIndex++;
		}
		logv(LOG_TAG, "fillListRight Leave mLeftViewIndex=" + mLeftViewIndex
				+ ";mRightViewIndex=" + mRightViewIndex);
	}

	/**
	 * Prepends earlier items while the left edge is still right of the scroll position. Each
	 * insert at index 0 shifts the children and advances the scroll inside addAndMeasureChild, and
	 * the running edge drops by the inserted width.
	 */
	protected void fillListLeft(int leftEdge, final int dx, int leftVisibleChild) {
		while (leftEdge + dx > this.getScrollX() && mLeftViewIndex > 0) {
			mLeftViewIndex--;
			leftVisibleChild = Math.max(0, leftVisibleChild - 1);
			View child = mAdapter.getView(mLeftViewIndex,
					mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= getChildAt(leftVisibleChild).getMeasuredWidth();
			logv(LOG_TAG, "fillListLeft mLeftViewIndex=" + mLeftViewIndex
					+ ";leftEdge=" + leftEdge);
		}

		// With CACHE_VIEW_COUNT 0, this loop runs only while getLeftVisibleChild returns -1, that
		// is, when no child matched the scroll position.
		leftVisibleChild = getLeftVisibleChild();
		while (leftVisibleChild < CACHE_VIEW_COUNT && mLeftViewIndex > 0) {
			mLeftViewIndex--;
			leftVisibleChild++;
			View child = mAdapter.getView(mLeftViewIndex,
					mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			logv(LOG_TAG, "fillListLeft adding hidden child "
					+ (CACHE_VIEW_COUNT - leftVisibleChild));
		}
		logv(LOG_TAG, "fillListLeft Leave mLeftViewIndex=" + mLeftViewIndex
				+ "mRightViewIndex=" + mRightViewIndex);
	}

	/**
	 * Ends with no children, an empty reuse queue and scroll 0; the window indices are left as
	 * they are, so callers set them.
	 */
	public void recycleAllItems() {
		for (int n = getChildCount() - 1; n >= 0 ; n --) {
			View child = getChildAt(n - 1);
			removeViewInLayout(child);
		}
		mRemovedViewQueue.clear();
		removeAllViewsInLayout();
		scrollTo(0, 0);
	}

	/**
	 * Example: mLeftViewIndex 4 with child 1 spanning the scroll position gives position 5.
	 */
	public int getFirstVisibleItem() {
		return mLeftViewIndex + getLeftVisibleChild();
	}

	public int getFirstLoadedItem() {
		return mLeftViewIndex;
	}

	/**
	 * Example: mRightViewIndex 10 with 5 children (positions 5 to 9) and right visible child 3
	 * gives 10 - 2 = 8, the position of child 3.
	 */
	public int getLastVisibleItem() {
		return mRightViewIndex - (getChildCount() - getRightVisibleChild());
	}

	public int getLastLoadedItem() {
		return mRightViewIndex;
	}

	/**
	 * Finds the child whose [left, right) range contains scrollX; the loop keeps the last match.
	 * With no match, it returns the last child if all children end left of the scroll, 0 if all
	 * start right of it, and otherwise -1.
	 */
	protected int getLeftVisibleChild() {
		if (getChildCount() <= 0) {
			return CACHE_VIEW_COUNT;
		}

		int nXScroll = getScrollX();

		int nIndex = -1;
		for (int i = 0; i < getChildCount(); i++) {
			View v = this.getChildAt(i);
			if (v.getLeft() <= nXScroll && v.getRight() > nXScroll) {
				nIndex = i;
			}
		}

		if (-1 == nIndex) {
			if (this.getChildAt(getChildCount() - 1).getRight() < nXScroll) {
				nIndex = getChildCount() - 1;
			} else if (this.getChildAt(0).getLeft() > nXScroll) {
				nIndex = 0;
			}
		}

		return nIndex;
	}

	/**
	 * Same test against the screen's right edge, using a (left, right] range. The loop runs
	 * backward, so the lowest matching index wins. The same fallbacks apply.
	 */
	protected int getRightVisibleChild() {
		if (getChildCount() <= 0) {
			return CACHE_VIEW_COUNT;
		}
		int nXScroll = getScrollX() + mScreenWidth;
		int nIndex = -1;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View v = this.getChildAt(i);
			if (v.getLeft() < nXScroll && v.getRight() >= nXScroll) {
				nIndex = i;
			}
		}

		if (-1 == nIndex) {
			if (this.getChildAt(getChildCount() - 1).getRight() < nXScroll) {
				nIndex = getChildCount() - 1;
			} else if (this.getChildAt(0).getLeft() > nXScroll) {
				nIndex = 0;
			}
		}
		return nIndex;
	}

	/**
	 * Children lying wholly left of the scroll leave from the front and raise mLeftViewIndex, and
	 * children starting at or past the screen's right leave from the end and lower
	 * mRightViewIndex. Each goes into the reuse queue once. The scroll is not corrected here;
	 * layoutChildViews does that next.
	 */
	protected void removeNonVisibleItems(final int dx) {
		logv(LOG_TAG, "removeNonVisibleItems Enter dx=" + dx);
		int leftVisibleChild = getLeftVisibleChild();
		if (leftVisibleChild > CACHE_VIEW_COUNT) {
			// Example: with scrollX 500 and children at 0-400 and 400-800, the first child's right
			// edge 400 is at most 500, so it is removed.
			for (View child = this.getChildAt(0); child != null
					&& child.getRight() + dx <= this.getScrollX(); child = this
					.getChildAt(0)) {
				View childToRecycle = this.getChildAt(0);
				if (!mRemovedViewQueue.contains(childToRecycle)) {
					mRemovedViewQueue.offer(childToRecycle);
				}

				this.removeViewInLayout(childToRecycle);
				logv(LOG_TAG, "removeNonVisibleItems fromLeft id="
						+ mLeftViewIndex);
				mLeftViewIndex++;
			}
		}

		int rightVisibleChild = getRightVisibleChild();
		if (rightVisibleChild < getChildCount() - 1 + CACHE_VIEW_COUNT) {
			for (View child = getChildAt(getChildCount() - 1 + CACHE_VIEW_COUNT); child != null
					&& child.getLeft() + dx >= this.getScrollX() + mScreenWidth; child = getChildAt(getChildCount()
					- 1 + CACHE_VIEW_COUNT)) {
				View child2Recycle = getChildAt(getChildCount() - 1);
				if (!mRemovedViewQueue.contains(child2Recycle)) {
					mRemovedViewQueue.offer(child2Recycle);
				}
				this.removeViewInLayout(child2Recycle);
				logv(LOG_TAG, "removeNonVisibleItems fromRight id="
						+ mRightViewIndex);
				mRightViewIndex--;
			}
		}
		logv(LOG_TAG, "removeNonInvibileItems Leave mLeftViewIndex="
				+ mLeftViewIndex + ",mRightViewIndex=" + mRightViewIndex);
	}

	/**
	 * Records how far the scroll sits inside the left visible child, packs all children from x=0
	 * and scrolls to that child's new left plus the offset, so the screen does not jump. Example:
	 * child at 800-1200 with scrollX 900 gives offset 100; once it is packed at 0-400, the scroll
	 * becomes 100.
	 */
	protected void layoutChildViews(final int dx) {
		int leftVisibleChild = getLeftVisibleChild();
		View theLeftVisibleView = this.getChildAt(leftVisibleChild);
		if (theLeftVisibleView == null) {
			return;
		}
		int offset = this.getScrollX() - theLeftVisibleView.getLeft();
		if (isReset) {
			offset = 0;
			isReset = false;
		}
		logv(LOG_TAG, "layoutChildViews Enter leftVisibleChild="
				+ leftVisibleChild + "; offset=" + offset + "; scrollX="
				+ this.getScrollX());
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = this.getChildAt(i);
			if (child == null) {
				break;
			}
			int childWidth = child.getMeasuredWidth();

			int localHeight = getMeasuredHeight() - getPaddingTop()
					- getPaddingBottom();
			int top = (localHeight - child.getMeasuredHeight()) / 2;
			int bottom = top + child.getMeasuredHeight();
			child.layout(left, top, left + childWidth, bottom);
			left += childWidth;
			logv(LOG_TAG, "layoutChildViews left:" + (left - childWidth)
					+ ";childWidth=" + childWidth);
		}
		// If the target would be more than one screen width left of 0, the scroll snaps to 0.
		if (theLeftVisibleView.getLeft() + offset < -mScreenWidth) {
			scrollTo(0, 0);
		} else {
			scrollTo(theLeftVisibleView.getLeft() + offset, 0);
		}
		leftVisibleChild = getLeftVisibleChild();
		logv(LOG_TAG, "layoutChildViews Leave leftVisibleChild="
				+ leftVisibleChild + "; left=" + theLeftVisibleView.getLeft()
				+ "; scrollX=" + this.getScrollX());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, then the gesture detector sees every event, even ones a
		// child consumed. On finger up with no fling running, the list aligns in the last drag
		// direction.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			logv(LOG_TAG, "onTouchEvnet user up event:");
			if (!mbFling) {
				alignLeftByDirection(mIsLeftToRight, false);
			}
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		return handled;
	}

	/**
	 * Animates the scroll to whichever edge of v is nearer, with the left visible child used when
	 * v is null. For child 0-400, scrollX 300 gives dx +100 to its right edge, and scrollX 100
	 * gives dx -100 to its left edge. Nothing happens while auto-align is off or a fling runs.
	 */
	protected void alignLeftToChild(View v, boolean bFling) {
		if (!isAutoAlign()) {
			return;
		}
		int nXScroll = 0;
		int dx = 0;
		if (mbFling) {
			return;
		}
		if (null == v) {
			v = getChildAt(getLeftVisibleChild());
			if (v != null && v.getLeft() == this.getScrollX()) {
				return;
			}
		}

		if (null != v) {
			if (v.getRight() - getScrollX() < getScrollX() - v.getLeft()) {
				dx = v.getRight() - getScrollX();
			} else {
				nXScroll = v.getLeft();
				dx = nXScroll - getScrollX();
			}
			// keep the last item aligned to the right edge of the screen
			nXScroll = getScrollX() + mScreenWidth;
			View lastChild = getChildAt(getChildCount() - 1);

			// These rules apply only when the last item is loaded and the first visible item is
			// past 0. A last child ending 50 px short of the screen's right gives dx -50; a last
			// child exactly at that edge gives no move; a move that would carry the last child's
			// right edge past the screen's right is clamped to land on it.
			if (mbAlignScreenRightWhenApplicable) {
				if (getFirstVisibleItem() > 0
						&& mAdapter.getCount() == mRightViewIndex) {
					if (lastChild.getRight() < nXScroll) {
						dx = lastChild.getRight() - nXScroll;
					} else if (lastChild.getRight() == nXScroll) {
						return;
					} else if (lastChild.getLeft() < nXScroll
							&& nXScroll + dx > lastChild.getRight()) {
						dx = lastChild.getRight() - nXScroll;
					}
				}
			} else {
				if (getFirstVisibleItem() > 0
						&& mAdapter.getCount() == mRightViewIndex
						&& lastChild.getRight() < nXScroll
						&& v.getLeft() < getScrollX()) {
					dx = v.getLeft() - getScrollX();
				}
			}

			// Duration is the distance clamped to 300-700: dx 150 gives 300, and dx 1000 gives
			// 700.
			if (bFling) {
				mScroller.postFling(getScrollX(), 0, dx, 0, Math.min(700,
						Math.max(300, Math.abs(dx))));
			} else {
				mScroller.scroll(getScrollX(), 0, dx, 0, Math.min(700,
						Math.max(300, Math.abs(dx))));
			}

			post(mAutoAlignWorker);
		}
	}

	/**
	 * A true direction means the scroll was increasing, so the list snaps to the left visible
	 * child's right edge, which is the next child's start; false snaps back to its left edge.
	 * Without a fling, a child already aligned causes no move.
	 */
	protected void alignLeftByDirection(final boolean bLeftToRight,
			final boolean bFling) {
		logv(LOG_TAG, "alignLeftByDirection");
		if (!isAutoAlign()) {
			return;
		}
		if (mbFling) {
			return;
		}
		int nXScroll = 0;
		int dx = 0;
		View v = getChildAt(getLeftVisibleChild());
		if (null == v
				|| ((!bFling) && v.getLeft() == this.getScrollX())) {
			return;
		}
		if (bLeftToRight) {
			dx = v.getRight() - getScrollX();
		} else {
			dx = v.getLeft() - getScrollX();
		}
		// When the list is pulled left of 0 and the child lies right of the scroll, the list
		// always returns to the child's left edge.
		if (v.getLeft() > getScrollX() && getScrollX() < 0) {
			dx = v.getLeft() - getScrollX();
		}

		// keep the last item aligned to the right edge of the screen
		nXScroll = getScrollX() + mScreenWidth;
		View lastChild = getChildAt(getChildCount() - 1);

		if (mbAlignScreenRightWhenApplicable) {
			if (getFirstVisibleItem() > 0
					&& mAdapter.getCount() == mRightViewIndex) {
				if (lastChild.getRight() < nXScroll) {
					dx = lastChild.getRight() - nXScroll;
				} else if (lastChild.getRight() == nXScroll) {
					return;
				} else if (lastChild.getLeft() < nXScroll
						&& nXScroll + dx > lastChild.getRight()) {
					dx = lastChild.getRight() - nXScroll;
				}
			}
		} else {
			if (getFirstVisibleItem() > 0
					&& mAdapter.getCount() == mRightViewIndex
					&& lastChild.getRight() < nXScroll
					&& v.getLeft() < getScrollX()) {
				dx = v.getLeft() - getScrollX();
			}
		}

		// For flings the distance is limited again at the list ends; a zero result means no
		// animation.
		if (bFling) {
			dx = handleOverscroll(dx);
			if (dx == 0) {
				return;
			}
		}
		// Set before posting, so onScroll ignores drags until the worker finishes.
		mbAutoAligning = true;
		if (bFling) {
			mScroller.postFling(getScrollX(), 0, dx, 0, Math.min(700,
					Math.max(300, Math.abs(dx))));
		} else {
			mScroller.scroll(getScrollX(), 0, dx, 0, Math.min(700,
					Math.max(300, Math.abs(dx))));
		}

		post(mAutoAlignWorker);
	}

	/**
	 * Each run takes one step from the scroller, scrolls and lays out, and reposts itself every 20
	 * ms (1 ms below API 14) while distance remains. On finishing, it lays out once more, clears
	 * the aligning flag, notifies listeners and lets the parent intercept touches again.
	 */
	protected Runnable mAutoAlignWorker = new Runnable() {
		private int mStep = 0;

		@Override
		public void run() {
			if (HorizontalListView.this != null) {
				if (mScroller.computeScrollOffset()) {
					if (Build.VERSION.SDK_INT >= 14) {
						postDelayed(this, 20);
					} else {
						postDelayed(this, 1);
					}
					mbAutoAligning = true;
					int dx = mScroller.getScrollByX();
					if (dx != 0) {
						scrollBy(dx, 0);
						doLayout(true);
					}
					logv(LOG_TAG, "Aligning...scrollBy dx=" + dx);
				} else {
					logv(LOG_TAG, "AutoAlign DONE; Do layout now");
					doLayout(true);
					mbAutoAligning = false;
					notifyListeners(getFirstVisibleItem());
					if (mSwallowParentEventsWhileScroll) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
			}
		}
	};

	protected boolean mbAutoAligning = false;

	protected boolean mbFling = false;
	/**
	 * Stops a fling early when the first item is loaded and scrolled past 0, or when the last item
	 * is loaded and its right edge is on screen, and then aligns with decelerating steps.
	 * Otherwise it steps until the scroller reports done and then aligns in the fling direction.
	 */
	protected Runnable mFlingWorker = new Runnable() {
		private static final int MAX_STEP = 100;
		private int mStep = 0;

		@Override
		public void run() {
			if (HorizontalListView.this != null) {
				int rightP = getScrollX() + mScreenWidth;
				if ((mLeftViewIndex <= 0 && getLeftVisibleChild() == 0
						&& getScrollX() < 0)
						|| (getChildAt(getChildCount() - 1).getRight() <= rightP
								&& mRightViewIndex >= (mAdapter.getCount()) && getChildCount() - 1 == getRightVisibleChild())) {
					mScroller.abortAnimation();
					mbFling = false;
					doLayout(true);
					alignLeftToChild(null, true);
				} else if (mScroller.computeScrollOffset()) {
					if (Build.VERSION.SDK_INT >= 14) {
						postDelayed(this, 20);
					} else {
						postDelayed(this, 1);
					}
					int dx = mScroller.getScrollByX();
					// For views whose layout height is fixed below 100 px, forward steps are
					// capped at 100 px.
					if (HorizontalListView.this.getLayoutParams().height >= 0
							&& HorizontalListView.this.getLayoutParams().height < 100
							&& dx > 0) {
						dx = Math.min(dx, 100);
					}
					logv(LOG_TAG, "onFling: scrollBy dx=" + dx);
					if (dx != 0) {
						scrollBy(dx, 0);
						doLayout(true);
					}
				} else {
					mbFling = false;
					doLayout(true);
					alignLeftByDirection(mIsLeftToRight, true);
				}
			}
		}
	};

	/**
	 * Velocity arrives negated, so a positive value increases scrollX. The planned distance is 15%
	 * of it after the end limits: 2000 px/s gives 300. Speeds from 300 up to 1000 align by
	 * direction, slower ones align to the nearest edge, and only faster ones start a fling.
	 */
	protected boolean onFling(MotionEvent e1, MotionEvent e2, float vX,
			float vY) {
		int dx = handleOverscroll((int) (0.15f * vX));
		if (dx == 0) {
			alignLeftByDirection(mIsLeftToRight, false);
		} else if (Math.abs(vX) < 1000 && Math.abs(vX) > 300) {
			alignLeftByDirection(mIsLeftToRight, false);
		} else if (Math.abs(vX) < 300) {
			alignLeftToChild(null, false);
		} else {
			// The fling distance is capped at one screen width, and at twice the layout height for
			// views fixed below 100 px tall: height 60 allows at most 120.
			if (vX >= 0) {
				dx = Math.min(mScreenWidth, dx);
				if (this.getLayoutParams().height >= 0 && this.getLayoutParams().height < 100) {
					dx = Math.min(getLayoutParams().height * 2, dx);
				}
			} else {
				dx = Math.max(-mScreenWidth, dx);
				if (this.getLayoutParams().height >= 0 && this.getLayoutParams().height < 100) {
					dx = Math.max(-getLayoutParams().height * 2, dx);
				}
			}
			mbFling = true;
			doLayout(true);
			mIsLeftToRight = vX > 0;
			// The planned distance travels as maxX, which HorizontalScroller stores as the
			// remaining distance.
			mScroller.fling(getScrollX(), 0, (int) vX, 0, 0, dx, 0, 0);
			post(mFlingWorker);
		}
		return true;
	}

	/**
	 * Stops any running animation as soon as a finger lands; returning true lets the detector go
	 * on to scroll and fling.
	 */
	protected boolean onDown(MotionEvent e) {
		mScroller.abortAnimation();
		return true;
	}

	/**
	 * True when the last drag or fling increased scrollX; it decides which child edge the align
	 * methods target.
	 */
	protected boolean mIsLeftToRight = false;
	protected GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
		public boolean onDown(MotionEvent e) {
			return HorizontalListView.this.onDown(e);
		};

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			logv(LOG_TAG, "onFling: vx=" + velocityX);
			// Slow flings are consumed without effect; the finger-up in dispatchTouchEvent then
			// aligns, because no fling started.
			if (Math.abs(velocityX) < 600)
				return true;
			else {
				if (mSwallowParentEventsWhileScroll
						&& Math.abs(velocityX) > 2 * Math.abs(velocityY)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Velocity is negated because a finger moving left (negative velocity) must
				// increase scrollX.
				return HorizontalListView.this.onFling(e1, e2, -velocityX,
						velocityY);
			}
		}

		// distanceX is positive when the finger moves left, which increases the scroll. Drags are
		// ignored while a fling or alignment runs and are clamped to ±100 px per event after the
		// end limits.
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			logv(LOG_TAG, "onScroll distanceX=" + Math.round(distanceX));
			if (mSwallowParentEventsWhileScroll
					&& Math.abs(distanceX) > Math.abs(distanceY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (getChildCount() < 1) {
				return false;
			}
			if (mbFling || mbAutoAligning) {
				return true;
			}
			if (distanceX < 0) {
				mIsLeftToRight = false;
			} else {
				mIsLeftToRight = true;
			}
			distanceX = handleOverscroll((int) (distanceX));
			if (distanceX == 0) {
				return true;
			}
			distanceX = distanceX > 100 ? 100 : distanceX;
			distanceX = distanceX < -100 ? -100 : distanceX;
			HorizontalListView.this.scrollBy((int) (distanceX * STEP_SCALE), 0);
			HorizontalListView.this.doLayout(true);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			logv(LOG_TAG, "onSingleTapConfirmed: ");
			// Hit testing uses screen coordinates; the adapter position is mLeftViewIndex plus the
			// child index.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (isEventWithinView(e, child)) {
					logv(LOG_TAG,
							"onItemClick:" + mLeftViewIndex + i);
					if (mOnItemClicked != null) {
						mOnItemClicked.onItemClick(HorizontalListView.this,
								child, mLeftViewIndex + i,
								mAdapter.getItemId(mLeftViewIndex + i));
					}
					if (mOnItemSelected != null) {
						mOnItemSelected.onItemSelected(HorizontalListView.this,
								child, mLeftViewIndex + i,
								mAdapter.getItemId(mLeftViewIndex + i));
					}
					break;
				}

			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				if (isEventWithinView(e, child)) {
					if (mOnItemLongClicked != null) {
						mOnItemLongClicked.onItemLongClick(
								HorizontalListView.this, child, mLeftViewIndex + i,
								mAdapter.getItemId(mLeftViewIndex + i));
					}
					break;
				}

			}
		}

		// Compares the raw event point with the child's on-screen rectangle, so this view's scroll
		// and position within its parents are already included.
		private boolean isEventWithinView(MotionEvent e, View child) {
			Rect viewRect = new Rect();
			int[] childPosition = new int[2];
			child.getLocationOnScreen(childPosition);
			int left = childPosition[0];
			int right = left + child.getWidth();
			int top = childPosition[1];
			int bottom = top + child.getHeight();
			viewRect.set(left, top, right, bottom);
			return viewRect.contains((int) e.getRawX(), (int) e.getRawY());
		}
	};

	/**
	 * Limits the scroll distance so the list does not scroll past its left
	 * or right end, and updates the scroll direction when it is limited.
	 */
	protected int handleOverscroll(int dx) {
		if (dx == 0) {
			return 0;
		}
		int rightP = getScrollX() + mScreenWidth;
		View lastChild = getChildAt(getChildCount() - 1);
		// The whole list fits on screen at scroll 0, so no movement is allowed.
		if (getScrollX() == 0 && mLeftViewIndex == 0 &&
				mRightViewIndex >= mAdapter.getCount()
				&& (lastChild == null || rightP >= lastChild.getRight())) {
			dx = 0;
		}
		// At the start, the list may go left of 0 by at most the first child's width: scrollX 50,
		// first child 300 and dx -500 give max(-500, -350) = -350.
		if (mLeftViewIndex == 0 && getScrollX() + dx < 0) {
			dx = Math.max(dx, -getScrollX() -getChildAt(0).getWidth());
			mIsLeftToRight = true;
		}
		// At the right end, the list may move past the last child's right edge by at most its
		// width: rightP 1000, last right 1000, width 300 and dx 500 give 300.
		if (mAdapter.getCount() <= mRightViewIndex
				&& getChildCount() - 1 == getRightVisibleChild()) { // at the right end
			if (lastChild.getRight() <= rightP && dx > 0) {
				dx = Math.min(dx, lastChild.getWidth() + lastChild.getRight() - rightP);
				mIsLeftToRight = false;
			}
			if (lastChild.getRight() > rightP && lastChild.getRight() < dx+rightP) {
				dx = Math.min(dx, lastChild.getWidth() + lastChild.getRight() - rightP);
				mIsLeftToRight = false;
			}
		}
		Log.d(LOG_TAG, "handleOverscroll: dx="+dx);
		return dx;
	}

	protected GestureDetector mGesture;
	protected HorizontalScroller mScroller;
	protected AdapterView.OnItemClickListener mOnItemClicked;
	protected AdapterView.OnItemLongClickListener mOnItemLongClicked;
	protected AdapterView.OnItemSelectedListener mOnItemSelected;

	/**
	 * Rebuilds the children starting at the current first visible position, so that item stays
	 * first; the scroll returns to 0, and isReset makes filling start from edge 0.
	 */
	protected DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			logv(LOG_TAG, "dataOberver.onChanged");
			synchronized (HorizontalListView.this) {
				mDataChanged = true;
			}
			isReset = true;
			mRightViewIndex = mLeftViewIndex = getFirstVisibleItem();
			logv(LOG_TAG, "dataObserver leftIndx=" + mLeftViewIndex);
			getLeftVisibleChild();
			recycleAllItems();
			removeAllViewsInLayout();
			scrollTo(0, 0);
			doLayout(true);
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	protected ListAdapter mAdapter;
	/**
	 * Registration happens per attach, and this flag keeps detach from calling unregisterReceiver
	 * without a matching registration, which throws IllegalArgumentException.
	 */
	protected boolean mAttached = false;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(ACTION_AUTO_ALIGN);
		getContext().registerReceiver(mScreenOffReceiver, filter);
		mAttached = true;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAttached) {
			getContext().unregisterReceiver(mScreenOffReceiver);
			mAttached = false;
		}
	}

	protected BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent != null) {
				String a = intent.getAction();
				if (Intent.ACTION_SCREEN_OFF.equals(a) || ACTION_AUTO_ALIGN.equals(a)) {
					// Aligns only when no scroll animation is running.
					if (mScroller == null || mScroller.isFinished()) {
						alignLeftByDirection(mIsLeftToRight, false);
					}
				}
			}
		}
	};

	/**
	 * Replaces Scroller's time-based motion with distance-based steps: mTotalX is the signed
	 * distance still to travel, forward is its sign, and each getScrollByX returns the next step
	 * and subtracts it. computeScrollOffset only reports whether distance remains.
	 */
	@SuppressWarnings("deprecation")
	public class HorizontalScroller extends Scroller {
		private static final int MIN_STEP = 25;
		private boolean forward;
		private int mTotalX = 0;
		private int mStep = MIN_STEP;
		boolean isFling = false;
		boolean isPostFling = false;

		public HorizontalScroller(Context context) {
			super(context);
		}

		public HorizontalScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		/**
		 * A normal step is a tenth of the remaining distance, at least 1 px in the travel
		 * direction and never more than what remains: remaining 500 gives 50, then 45, then 40. In
		 * post-fling mode, mStep shrinks by a fifth each call and is used while it stays larger
		 * than that tenth and smaller than the remaining distance.
		 */
		public int getScrollByX() {
			int dx = 0;
			if (forward) {
				dx = Math.max(1, mTotalX / 10);
				if (isPostFling) {
					if (mStep > dx) {
						mStep -= mStep / 5;
						if (mStep < mTotalX) {
							dx = mStep;
						} else {
							isPostFling = false;
						}
					} else {
						isPostFling = false;
					}
				} else {
					mStep = dx;
				}
				if (dx > mTotalX) {
					dx = mTotalX;
				}
				mTotalX -= dx;
			} else {
				dx = Math.min(-1, mTotalX / 10);
				if (isPostFling) {
					if (mStep < dx) {
						mStep -= mStep / 5;
						if (mStep > mTotalX) {
							dx = mStep;
						} else {
							isPostFling = false;
						}
					} else {
						isPostFling = false;
					}
				} else {
					mStep = dx;
				}
				if (dx < mTotalX) {
					dx = mTotalX;
				}
				mTotalX -= dx;
			}
			if (computeScrollOffset() && dx == 0) {
				abortAnimation();
			}
			logv(LOG_TAG, "scroller.getScrollByX()=" + dx + ",mTotalX=" + mTotalX
					+ ", mStep=" + mStep);
			return dx;
		}

		/**
		 * Fling mode reports done while 250 px or less remain, which leaves the rest to the
		 * post-fling alignment; other modes run until nothing remains.
		 */
		@Override
		public boolean computeScrollOffset() {
			if (forward) {
				if (isFling) {
					return mTotalX > 250;
				} else {
					return mTotalX > 0;
				}
			} else {
				if (isFling) {
					return mTotalX < -250;
				} else {
					return mTotalX < 0;
				}
			}
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Only dx is stored: it becomes the remaining distance, and its sign sets the
			// direction.
			mTotalX = dx;
			forward = mTotalX >= 0;
			// Initial step: dx 2500 gives 2500 / 100 + 10 = 35, negated for backward travel.
			mStep = Math.abs(dx) / 100 + 10;
			if (!forward) {
				mStep = -mStep;
			}
			isFling = false;
			isPostFling = false;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			mTotalX = dx;
			forward = mTotalX >= 0;
			mStep = Math.abs(dx) / 100 + 10;
			if (!forward) {
				mStep = -mStep;
			}
			isFling = false;
			isPostFling = false;
		}

		@Override
		public void fling(int startX, int startY, int velocityX, int velocityY,
				int minX, int maxX, int minY, int maxY) {
			// maxX carries the signed distance; the step starts at no less than 20, and 3000 px/s
			// gives 40.
			mTotalX = maxX;
			mStep = Math.max(20, Math.abs(velocityX) / 100 + 10);
			isFling = true;
			isPostFling = false;
			forward = mTotalX >= 0;
			if (!forward) {
				mStep = -mStep;
			}
			logv(LOG_TAG, "scroller.fling(), mStep=" + mStep
					+ ",mTotalX=" + mTotalX);
		}

		public void postFling(int startX, int startY, int dx, int dy,
				int duration) {
			mTotalX = dx;
			forward = mTotalX >= 0;
			isFling = false;
			isPostFling = true;
			// The step left over from the fling is kept so the alignment continues at that speed
			// and then slows; after abortAnimation zeroes it, a tenth of the distance is used
			// instead.
			if (mStep == 0) {
				mStep = mTotalX / 10;
			}
			logv(LOG_TAG, "scroller.postFling(), mStep=" + mStep
					+ ",mTotalX=" + mTotalX);
		}

		/**
		 * Same setup as startScroll; the align methods use it for plain, non-fling moves.
		 */
		public void scroll(int startX, int startY, int dx, int dy, int duration) {
			mTotalX = dx;
			forward = mTotalX >= 0;
			mStep = Math.abs(dx) / 100 + 10;
			if (!forward) {
				mStep = -mStep;
			}
			isFling = false;
			isPostFling = false;
			logv(LOG_TAG, "scroller.scroll(), mStep=" + mStep
					+ ",mTotalX=" + mTotalX);
		}

		@Override
		public void abortAnimation() {
			// Zero remaining makes computeScrollOffset false, so a running worker finishes on its
			// next run.
			mTotalX = 0;
			mStep = 0;
			isFling = false;
			isPostFling = false;
			logv(LOG_TAG, "scroller.abortAnimation(), mStep=" + mStep
					+ ",mTotalX=" + mTotalX);
		}
	}

	private List<ILeftItemPositioned> mListeners = new ArrayList<ILeftItemPositioned>();

	public interface ILeftItemPositioned {
		public void onLeftPositioned(int index);
	}

	public void registerListener(ILeftItemPositioned l) {
		mListeners.add(l);
	}

	public void unregisterListener(ILeftItemPositioned l) {
		mListeners.remove(l);
	}

	public void removeListeners() {
		mListeners.clear();
	}

	/**
	 * Called at the end of every doLayout and when an alignment finishes, with the first visible
	 * adapter position.
	 */
	protected void notifyListeners(int index) {
		for (ILeftItemPositioned l : mListeners) {
			l.onLeftPositioned(index);
		}
	}

	public void notifyLeftAligned() {
		notifyListeners(this.getFirstVisibleItem());
	}
}
