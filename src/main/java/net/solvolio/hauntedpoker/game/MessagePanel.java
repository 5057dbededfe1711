/*
 * Draws a rectangular box holding one line of text on an Android Canvas. The constructor works out
 * both rectangles and the text baseline once, so draw only paints the box and then the text over
 * it, and setText swaps the string without moving it.
 */
package net.solvolio.hauntedpoker.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.Drawable;

public class MessagePanel extends Panel implements Drawable {
	private String text;
	private Point location;
	private Rect outerRect;
	private Rect innerRect;
	private Paint borderPaint;
	private Paint backgroundPaint;
	private Paint textPaint;
	private Paint.FontMetrics textFontMetrics;
	private Point textLocation;
	private boolean newPanel;

	public MessagePanel(DisplayInfo displayInfo, String text, int x, int y,
			int w, int h, boolean textIsCentered, Paint borderPaint,
			Paint backgroundPaint, Paint textPaint, boolean newPanel) {
		this.text = text;
		location = new Point(x, y);
		this.borderPaint = borderPaint;
		this.backgroundPaint = backgroundPaint;
		this.textPaint = textPaint;
		this.newPanel = newPanel;

		// The inner rectangle is the outer one shifted one pixel right and down at the same size:
		// x=10, y=20, w=100, h=30 gives outer (10,20,109,49) and inner (11,21,110,50).
		innerRect = new Rect(location.x + 1, location.y + 1, location.x + 1 + w
				- 1, location.y + 1 + h - 1);
		outerRect = new Rect(location.x, location.y, location.x + w - 1,
				location.y + h - 1);

		// Ascent is negative, so subtracting half of ascent plus descent lowers the baseline to
		// centre the glyphs: with h=30, ascent -12 and descent 3 the baseline lands 19 pixels
		// below the top after truncation.
		textFontMetrics = textPaint.getFontMetrics();
		if (textIsCentered) {
			// The alignment is set on the Paint object passed in, so any other user of that Paint
			// sees it too.
			textPaint.setTextAlign(Paint.Align.CENTER);
			textLocation = new Point(location.x + w / 2, (int) (location.y + h
					/ 2 - (textFontMetrics.ascent + textFontMetrics.descent)
					/ 2.0f));
		} else {
			textLocation = new Point(location.x
					+ (int) (4.0f / displayInfo.getScaleFactor(DisplayInfo.X)),
					(int) (location.y + h
							/ 2 - (textFontMetrics.ascent + textFontMetrics.descent)
							/ 2.0f));
		}
	}

	@Override
	public void draw(Canvas canvas) {
		drawPanel(canvas);
		drawMessage(canvas);
	}

	protected void drawMessage(Canvas canvas) {
		canvas.drawText(text, textLocation.x, textLocation.y, textPaint);
	}

	@Override
	protected void drawPanel(Canvas canvas) {
		if (!newPanel) {
			canvas.drawRect(outerRect, borderPaint);
			canvas.drawRect(innerRect, backgroundPaint);
		} else {
			canvas.drawRect(outerRect, borderPaint);
		}
	}

	public synchronized void setText(String text) {
		this.text = text;
	}

}
