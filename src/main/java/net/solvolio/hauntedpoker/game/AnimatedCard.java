package net.solvolio.hauntedpoker.game;

import android.content.Context;
import android.graphics.Point;

import net.solvolio.hauntedpoker.Animated;
import net.solvolio.hauntedpoker.DisplayInfo;

/**
 * A card that has a target location that it moves to
 */
public class AnimatedCard extends Card implements Animated
{
	/**
	 * All information of the display that is needed to draw the appropriate objects
	 */
	private DisplayInfo displayInfo;
	
	/**
	 * The target x and y location of this card
	 */
	private Point targetLocation;
	
	/**
	 * The speed of the card in the x direction
	 */
	private float speedX;
	
	/**
	 * The speed of the card in the y direction
	 */
	private float speedY;
	
	/**
	 * Creates a new Animated Card object
	 * 
	 * @param context The android application context that is needed to creating a Bitmap
	 * @param displayInfo All information of the display that is needed to draw the appropriate objects
	 * @param cardNumber The card number that tells what card to draw
	 * @param cardX The x location of the card
	 * @param cardY The y location of the card
	 */
	public AnimatedCard(Context context, DisplayInfo displayInfo, int cardNumber, float cardX, float cardY)
	{
		super(context, displayInfo, cardNumber, cardX, cardY);
		this.displayInfo = displayInfo;
		
		// The target starts at the card's own location with zero speed, so update leaves the card
		// in place until a target is set.
		targetLocation = new Point((int)cardX, (int)cardY);
		
		speedX = 0;
		speedY = 0;
	}
	
	/**
	 * Gets the x or y target location
	 * 
	 * @param xAxes True if you want the x location else false
	 * @return The x or y target location 
	 */
	public int getTargetLocation(boolean xAxes) 
	{
		return (xAxes) ? targetLocation.x : targetLocation.y;
	}	
	
	/**
	 * Sets a new target location that it moves towards
	 * 
	 * @param targetLocationX The x target location
	 * @param targetLocationY The y target location
	 * @param movementSpeed The amount of frames that it takes to move to the new location
	 */
	public synchronized void setTargetLocation(int targetLocationX, int targetLocationY, int movementSpeed)
	{
		targetLocation.x = targetLocationX;
		targetLocation.y = targetLocationY;
		
		// The step per update is the distance over the frame count, times the speed factor. Moving
		// from 100 to 300 in 20 frames at factor 1 gives 10 per update. movementSpeed must not be
		// zero.
		speedX = ((targetLocation.x - getLocation(X)) / movementSpeed) * displayInfo.getSpeedFactor();
		speedY = ((targetLocation.y - getLocation(Y)) / movementSpeed) * displayInfo.getSpeedFactor();
	}
	
	/**
	 * Synchronized with setTargetLocation, so a new target and its speeds are never seen half set.
	 */
	@Override
	public synchronized void update()
	{
		setLocation(getLocation(X) + speedX, getLocation(Y) + speedY);
		
		// Once a step reaches or passes the target on an axis, the card snaps onto it and that
		// axis stops, so uneven steps never overshoot. The snap truncates the other coordinate to
		// an int.
		if(speedX > 0 && targetLocation.x <= getLocation(X) || 
		   speedX < 0 && targetLocation.x >= getLocation(X))
		{
			speedX = 0;
			setLocation(targetLocation.x, (int)getLocation(Y));
		}
		
		if(speedY > 0 && targetLocation.y <= getLocation(Y) || 
		   speedY < 0 && targetLocation.y >= getLocation(Y))
		{
			speedY = 0;
			setLocation((int)getLocation(X), targetLocation.y);
		}
	}	
}
