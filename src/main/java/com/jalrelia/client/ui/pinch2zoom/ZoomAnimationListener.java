/*
 * Callback receiving a scale with x and y, then completion.
 */
package com.jalrelia.client.ui.pinch2zoom;

public interface ZoomAnimationListener {
	void onZoom(float scale, float x, float y);

	void onComplete();
}
