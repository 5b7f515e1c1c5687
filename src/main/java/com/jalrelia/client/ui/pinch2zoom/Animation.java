/*
 * One animation step for a gesture image view, given elapsed milliseconds.
 */
package com.jalrelia.client.ui.pinch2zoom;

public interface Animation {
	boolean update(GestureImageView view, long duration);
}
