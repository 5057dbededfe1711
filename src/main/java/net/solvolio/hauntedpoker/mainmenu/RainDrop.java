/*
 * A single rain drop sprite that moves left and down on each update, at a speed set by its scaled
 * size. relocate puts it at a random spot just above the top edge or on the right edge, depending
 * on horizontal. getLocation, getWidth and getHeight expose its position and size. draw and update
 * share the object's lock.
 */
package net.solvolio.hauntedpoker.mainmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.Random;

import net.solvolio.hauntedpoker.Animated;
import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.Drawable;
import net.solvolio.hauntedpoker.R;

public class RainDrop implements Drawable, Animated {
	/**
	 * Axis flags passed both to getLocation and to DisplayInfo.getScaleFactor.
	 */
	public static final boolean X = true;
	public static final boolean Y = false;
	
	private DisplayInfo displayInfo;
	private Bitmap bitmap;
	private PointF location;
	private float speedX;
	private float speedY;
	private int width;
	private int height;
	private boolean horizontal;
	private Random random;
	
	public RainDrop(Context context, DisplayInfo displayInfo, int distance, boolean horizontal, Random rand) {
		this.displayInfo = displayInfo;
		this.horizontal = horizontal;
		this.random = rand;

		Bitmap image = null;
		// distance picks one of five drop images, 0 to 4.
		switch (distance) {
		case 0:
			image = BitmapFactory.decodeResource(context.getResources(), R.drawable.raindrop0);
			break;
		case 1:
			image = BitmapFactory.decodeResource(context.getResources(), R.drawable.raindrop1);
			break;
		case 2:
			image = BitmapFactory.decodeResource(context.getResources(), R.drawable.raindrop2);
			break;
		case 3:
			image = BitmapFactory.decodeResource(context.getResources(), R.drawable.raindrop3);
			break;
		case 4:
			image = BitmapFactory.decodeResource(context.getResources(), R.drawable.raindrop4);
			break;
		}
		
		bitmap = Bitmap.createScaledBitmap(image, (int)(image.getWidth() / displayInfo.getScaleFactor(X)), 
				(int)(image.getHeight() / displayInfo.getScaleFactor(X)), true);

		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		location = new PointF(0.0f, 0.0f);
		
		// Both speeds grow with the square of the height: speedX is height²/30 and speedY is
		// height²/12, times the speed factor. A 6 px drop therefore moves 1.2 px left and 3 px
		// down per update.
		speedX = height / (15.0f / (height / 2.0f)) * displayInfo.getSpeedFactor();
		speedY = height / (12.0f / height) * displayInfo.getSpeedFactor();
	}
	
	public synchronized void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, location.x, location.y, null);
	}
	
	public int getHeight() {
		return height;
	}

	public int getLocation(boolean locXY) {
		return (locXY == X) ? (int)location.x : (int)location.y;
	}

	public int getWidth() {
		return width;
	}
	
	public void relocate() {
		if (horizontal) {
			// x ranges from 1 - width to the display width, so a drop may start partly off either
			// side. y = 1 - height leaves only its bottom row on screen.
			location.x = random.nextInt(displayInfo.getWidth() + width) - width + 1;
			location.y = 1 - height;
		} else {
			// Starts at the last pixel column, with y spread from 1 - height to the display
			// height.
			location.x = displayInfo.getWidth() - 1;
			location.y = random.nextInt(displayInfo.getHeight() + height) - height + 1;
		}
	}

	public synchronized void update() {
		location.x -= speedX;
		location.y += speedY;
	}
}
