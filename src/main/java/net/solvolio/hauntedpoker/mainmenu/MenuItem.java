/*
 * A menu button drawn as a bitmap at a fixed point, with a second image shown while it is
 * disabled. touched reports whether a touch falls inside the button and is not disabled. Both
 * images are shrunk by the display scale factor on the axis chosen by scaleX.
 */
package net.solvolio.hauntedpoker.mainmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.Drawable;
import net.solvolio.hauntedpoker.Touchable;

public class MenuItem implements Drawable, Touchable {
	private Bitmap image;
	private Bitmap imageDisabled;
	private int width;
	private int height;
	private Point location;
	private String id;
	private boolean disabled;
	
	public MenuItem(Context context, DisplayInfo displayInfo, int resImage, int resImageDisabled, String id, int x, int y,
			boolean disabled, boolean scaleX) {
		this.id = id;
		location = new Point(x, y);
		this.disabled = disabled;
		
		Bitmap temp = BitmapFactory.decodeResource(context.getResources(), resImage);
		// A 200 x 80 image with scale factor 2 becomes 100 x 40. The int cast drops any fraction.
		image = Bitmap.createScaledBitmap(temp, (int)(temp.getWidth() / displayInfo.getScaleFactor(scaleX)), 
				(int)(temp.getHeight() / displayInfo.getScaleFactor(scaleX)), true);

		temp = BitmapFactory.decodeResource(context.getResources(), resImageDisabled);
		imageDisabled = Bitmap.createScaledBitmap(temp, (int)(temp.getWidth() / displayInfo.getScaleFactor(scaleX)), 
				(int)(temp.getHeight() / displayInfo.getScaleFactor(scaleX)), true);
		
		// The hit box takes the enabled image's size, which only matters while enabled, since
		// disabled items never report a touch.
		width = image.getWidth();
		height = image.getHeight();
	}
	
	public synchronized void draw(Canvas canvas) {
		canvas.drawBitmap((disabled) ? imageDisabled : image, location.x, location.y, null);
	}

	public String getID() {
		return id;
	}
	
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean touched(MotionEvent event) {
		// Bounds are inclusive: an item at x 10 that is 100 px wide accepts x from 10 to 109.
		return (!disabled && event.getX() >= location.x && event.getX() <= location.x + width - 1 && event.getY() >= location.y && event.getY() <= location.y + height - 1);
	}

	public void touchedmoved(MotionEvent event) {}
	public void touchedup(MotionEvent event) {}
}
