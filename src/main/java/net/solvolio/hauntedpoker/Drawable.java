package net.solvolio.hauntedpoker;

import android.graphics.Canvas;

/**
 * Objects that render themselves onto a supplied canvas.
 */
public interface Drawable {
	public void draw (Canvas canvas); // draw object on display canvas
}
