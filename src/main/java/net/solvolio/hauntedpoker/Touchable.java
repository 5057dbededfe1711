package net.solvolio.hauntedpoker;

import android.view.MotionEvent;

/**
 * Touch handlers; only touched reports whether the event was handled.
 */
public interface Touchable {
	public boolean touched (MotionEvent event); // return true if touch was handled
	public void touchedmoved (MotionEvent event);
	public void touchedup (MotionEvent event);
}
