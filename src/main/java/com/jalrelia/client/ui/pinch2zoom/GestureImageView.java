package com.jalrelia.client.ui.pinch2zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom, drag, fling and double-tap zoom. Each new image starts fitted inside
 * the view, or at its own size when the scale type is CENTER, and centred. The click listener
 * fires on a single tap only, not after a drag or a pinch.
 */
public class GestureImageView extends ImageView {
	private static final float MAX_ZOOM = 4.0f;	// times the larger of the start and fit scales
	private static final long FRAME_MILLIS = 16;
	private static final long ZOOM_MILLIS = 200;

	// set up in init(), after ImageView's constructor, which may already call the overrides below
	private Matrix mMatrix;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * This field has no initializer on purpose: a CENTER scale type set while ImageView's
	 * constructor runs must survive until init().
	 */
	private boolean mNativeSize;

	/**
	 * zoomTo keeps mScale between mMinScale and mMaxScale. mStartScale is the scale each new image
	 * starts at, and the scale that a double tap returns to.
	 */
	private float mScale = 1.0f;
	private float mStartScale = 1.0f;
	private float mMinScale = 1.0f;
	private float mMaxScale = 1.0f;
	// centre of the image in view coordinates
	private float mCenterX;
	private float mCenterY;

	private Animation mAnimation = null;
	private long mLastFrameTime = 0;
	/**
	 * Each frame passes the milliseconds since the previous frame. The chain ends when update
	 * returns false or when mAnimation has been cleared.
	 */
	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			if (mAnimation == null) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			long duration = now - mLastFrameTime;
			mLastFrameTime = now;
			if (mAnimation.update(GestureImageView.this, duration)) {
				postDelayed(this, FRAME_MILLIS);
			} else {
				mAnimation = null;
			}
		}
	};

	public GestureImageView(Context context) {
		super(context);
		init();
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs from every constructor. The overrides that ImageView's constructor called before
	 * mMatrix existed returned early, so resetImage must run here.
	 */
	private void init() {
		mMatrix = new Matrix();
		// This calls super because this class's own setScaleType would overwrite the mNativeSize
		// choice taken from the layout.
		super.setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// onDown must return true, or the detector reports no taps, scrolls or flings for
				// the gesture.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The threshold is 5% above the start scale. Above it, a double tap returns to the
				// start scale; otherwise it zooms to twice the start scale, capped by zoomTo. The
				// point under the tap stays in place.
				float target = mScale > mStartScale * 1.05f ? mStartScale : mStartScale * 2;
				startZoom(target, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning is skipped while a pinch runs, so two-finger movement does not also drag
				// the image.
				if (!mScaleDetector.isInProgress()) {
					moveBy(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!mScaleDetector.isInProgress()) {
					startFling(velocityX, velocityY);
				}
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale factor is the change since the previous event, so it multiplies the
				// current scale.
				zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		resetImage();
	}

	/**
	 * CENTER shows the image at its own size; any other type fits it inside the view. The view
	 * itself always draws through its own matrix.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		mNativeSize = scaleType == ScaleType.CENTER;
		super.setScaleType(ScaleType.MATRIX);
		resetImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Any fling or zoom still running is stopped before the new image is positioned.
		stopImageAnimation();
		resetImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A resize drops any zoom and pan and refits the image.
		resetImage();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopImageAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// a new touch stops a fling or zoom still running
			stopImageAnimation();
		}
		// The scale detector must see each event first, so that isInProgress is current when the
		// gesture listener checks it.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Returning true claims the whole touch stream, so the following moves and the up event
		// keep arriving here.
		return true;
	}

	private void resetImage() {
		if (mMatrix == null) {
			return;
		}
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || vw <= 0 || vh <= 0) {
			mMatrix.reset();
			setImageMatrix(mMatrix);
			return;
		}
		// Example: a 1080x1920 view and a 540x1200 image give fit = min(2.0, 1.6) = 1.6. With
		// CENTER the start scale is 1, the minimum 1 and the maximum 6.4. Otherwise the start and
		// minimum are 1.6 and the maximum is 6.4.
		float fit = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
		mStartScale = mNativeSize ? 1.0f : fit;
		// The minimum is never above the fit, so an image shown at its own size that is larger
		// than the view can still be zoomed out to fit.
		mMinScale = Math.min(mStartScale, fit);
		mMaxScale = Math.max(mStartScale, fit) * MAX_ZOOM;
		mScale = mStartScale;
		mCenterX = vw / 2.0f;
		mCenterY = vh / 2.0f;
		applyMatrix();
	}

	private boolean hasImage() {
		Drawable d = getDrawable();
		return mMatrix != null && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
				&& getWidth() > 0 && getHeight() > 0;
	}

	/**
	 * Callers must ensure hasImage() first, because the drawable is used without a null check. The
	 * image is scaled first, then moved so its centre lands on (mCenterX, mCenterY).
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		float w = d.getIntrinsicWidth() * mScale;
		float h = d.getIntrinsicHeight() * mScale;
		mMatrix.setScale(mScale, mScale);
		mMatrix.postTranslate(mCenterX - w / 2.0f, mCenterY - h / 2.0f);
		setImageMatrix(mMatrix);
	}

	/**
	 * An image smaller than the view stays centred on that axis; a larger one may not leave a gap
	 * at either edge.
	 */
	private void keepInBounds() {
		Drawable d = getDrawable();
		mCenterX = bound(mCenterX, d.getIntrinsicWidth() * mScale, getWidth());
		mCenterY = bound(mCenterY, d.getIntrinsicHeight() * mScale, getHeight());
	}

	private static float bound(float center, float size, int viewSize) {
		if (size <= viewSize) {
			return viewSize / 2.0f;
		}
		// Example: a 1000 px view and a 1500 px image keep the centre between 250 and 750, so
		// neither edge shows a gap.
		return Math.max(viewSize - size / 2.0f, Math.min(size / 2.0f, center));
	}

	private void moveBy(float dx, float dy) {
		if (!hasImage()) {
			return;
		}
		mCenterX += dx;
		mCenterY += dy;
		keepInBounds();
		applyMatrix();
	}

	/**
	 * Zooms to scale (kept between the minimum and maximum) so that the image point under
	 * (x, y) stays there.
	 */
	private void zoomTo(float scale, float x, float y) {
		if (!hasImage()) {
			return;
		}
		// Example: at a centre of 300, zooming from 2 to 3 around x = 100 moves the centre to 100
		// + 200 * 1.5 = 400.
		float s = Math.max(mMinScale, Math.min(mMaxScale, scale));
		float ratio = s / mScale;
		mCenterX = x + (mCenterX - x) * ratio;
		mCenterY = y + (mCenterY - y) * ratio;
		mScale = s;
		// Near the edges this clamp can shift the point that was meant to stay under the fingers.
		keepInBounds();
		applyMatrix();
	}

	private void startFling(float velocityX, float velocityY) {
		FlingAnimation fling = new FlingAnimation();
		fling.setVelocityX(velocityX);
		fling.setVelocityY(velocityY);
		// Each fling step arrives as a distance; moveBy clamps it, so the image cannot be flung
		// past its edges.
		fling.setListener(new FlingAnimationListener() {
			@Override
			public void onMove(float x, float y) {
				moveBy(x, y);
			}

			@Override
			public void onComplete() {
			}
		});
		runImageAnimation(fling);
	}

	/**
	 * The scale moves linearly from the current scale to target over ZOOM_MILLIS. Because t is
	 * capped at 1, the last frame lands exactly on target.
	 */
	private void startZoom(final float target, final float x, final float y) {
		final float from = mScale;
		runImageAnimation(new Animation() {
			long elapsed = 0;

			@Override
			public boolean update(GestureImageView view, long duration) {
				elapsed += duration;
				float t = Math.min(1.0f, (float) elapsed / ZOOM_MILLIS);
				zoomTo(from + (target - from) * t, x, y);
				return t < 1.0f;
			}
		});
	}

	private void runImageAnimation(Animation animation) {
		// Removing the pending frame first keeps a single frame chain running when one animation
		// replaces another.
		removeCallbacks(mFrame);
		mAnimation = animation;
		mLastFrameTime = SystemClock.uptimeMillis();
		postDelayed(mFrame, FRAME_MILLIS);
	}

	private void stopImageAnimation() {
		removeCallbacks(mFrame);
		mAnimation = null;
	}
}
