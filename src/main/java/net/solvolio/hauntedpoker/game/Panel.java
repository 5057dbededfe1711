/*
 * Base for drawable panels whose background is painted separately from their content.
 */
package net.solvolio.hauntedpoker.game;

import android.graphics.Canvas;

import net.solvolio.hauntedpoker.Drawable;

public abstract class Panel implements Drawable {
	protected abstract void drawPanel(Canvas canvas);
}
