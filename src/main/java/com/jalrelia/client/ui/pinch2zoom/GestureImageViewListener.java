/*
 * Callbacks taking touch and position coordinates, and a scale.
 */
package com.jalrelia.client.ui.pinch2zoom;

public interface GestureImageViewListener {
	void onTouch(float x, float y);

	void onPosition(float x, float y);

	void onScale(float scale);
}
