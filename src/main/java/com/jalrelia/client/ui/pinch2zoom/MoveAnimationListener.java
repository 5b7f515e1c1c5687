/*
 * Callback receiving an x and y movement from an animation.
 */
package com.jalrelia.client.ui.pinch2zoom;

public interface MoveAnimationListener {
	void onMove(float x, float y);
}
