/*
 * Receives each fling displacement, then one completion call.
 */
package com.jalrelia.client.ui.pinch2zoom;

public interface FlingAnimationListener {
	void onMove(float x, float y);

	void onComplete();
}
