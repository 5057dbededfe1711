/*
 * A tappable panel: a translucent rectangle with one line of white text centred in it, plus an id
 * string that the caller reads back after a hit to tell one answer from another. The bounds are
 * kept twice, as a Rect for drawing and as a corner with a size for hit tests. Move and release
 * events are ignored.
 */
package net.solvolio.hauntedpoker.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.Touchable;

/**
 * A panel with a centred text that the board adds while it waits for an answer. The board acts on
 * its id.
 */
public class Button extends Panel implements Touchable {
	private String text;
	private String id;
	private Point location;
	private int width;
	private int height;
	private Rect rect;
	private Paint panelPaint;
	private Paint textPaint;
	private Point textLocation;

	public Button(DisplayInfo displayInfo, String text, String id, int x, int y, int w, int h) {
		this.text = text;
		this.id = id;
		location = new Point(x, y);
		width = w;
		height = h;
		// Right and bottom are the last pixel inside, the same inclusive bounds that touched
		// tests; for x = 25 and w = 100 that is 25 to 124.
		rect = new Rect(x, y, x + w - 1, y + h - 1);

		panelPaint = new Paint();
		panelPaint.setARGB(191, 31, 31, 127);
		textPaint = new Paint();
		textPaint.setARGB(255, 255, 255, 255);
		// The text size is 18 base units divided by the horizontal scale factor, so text grows and
		// shrinks with the screen's width.
		textPaint.setTextSize((int) (18.0f / displayInfo.getScaleFactor(DisplayInfo.X)));
		textPaint.setTextAlign(Paint.Align.CENTER);

		Paint.FontMetrics textFontMetrics = textPaint.getFontMetrics();
		// Ascent is negative and descent positive, so half their sum moves the baseline down until
		// the glyphs' middle sits at the panel's middle; with an ascent of -14 and a descent of 4
		// the baseline lands 5 below the centre.
		textLocation = new Point(x + w / 2, (int) (y + h / 2 - (textFontMetrics.ascent + textFontMetrics.descent) / 2.0f));
	}

	@Override
	public void draw(Canvas canvas) {
		drawPanel(canvas);
		canvas.drawText(text, textLocation.x, textLocation.y, textPaint);
	}

	@Override
	protected void drawPanel(Canvas canvas) {
		canvas.drawRect(rect, panelPaint);
	}

	public String getID() {
		return id;
	}

	/**
	 * Works on the stored corner and size rather than on rect, with the same inclusive edges.
	 */
	public boolean touched(MotionEvent event) {
		return event.getX() >= location.x && event.getX() <= location.x + width - 1 && event.getY() >= location.y && event.getY() <= location.y + height - 1;
	}

	public void touchedmoved(MotionEvent event) {}
	public void touchedup(MotionEvent event) {}
}
