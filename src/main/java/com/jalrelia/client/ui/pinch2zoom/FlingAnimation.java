/*
 * Moves a view with a decaying fling. Each update turns elapsed milliseconds into a displacement
 * at the current velocity, reports it to the listener, then multiplies both velocities by the
 * factor. Starting at 1000 px/s on one axis and 0 on the other, with the default 0.85, the 29th
 * call leaves about 9 and returns false.
 */
package com.jalrelia.client.ui.pinch2zoom;

public class FlingAnimation implements Animation {
	private static final float FACTOR = 0.85f;
	private static final float THRESHOLD = 10.0f;

	private float velocityX, velocityY, factor;
	private float threshold;
	private FlingAnimationListener listener;

	public FlingAnimation() {
		factor = FACTOR;
		threshold = THRESHOLD;
	}

	@Override
	public boolean update(GestureImageView view, long duration) {
		float time = duration / 1000f;
		float translateX = velocityX * time;
		float translateY = velocityY * time;

		// The decay is applied once per call, whatever the elapsed time.
		velocityX *= factor;
		velocityY *= factor;

		// Goes on while either axis is still above threshold.
		boolean next = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;

		if (listener != null) {
			listener.onMove(translateX, translateY);
			// inform the complete after the last move
			if (!next) {
				listener.onComplete();
			}
		}

		return next;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
