/*
 * Reads the default display's size and refresh rate once, at construction, and derives the aspect
 * ratio, scale factors against an 800x640 reference and frame timing values for callers.
 */
package net.solvolio.hauntedpoker;

import android.app.Activity;

public class DisplayInfo {
	/**
	 * Axis selectors for getScaleFactor: X picks the horizontal factor and Y the vertical one.
	 */
	public static final boolean X = true;
	public static final boolean Y = false;
	
	private int width;
	private int height;
	private int refreshRate;
	private float aspectRatio;
	private float xScaleFactor;
	private float yScaleFactor;
	private float fps;
	private long delay;
	private float speedFactor;
	
	public DisplayInfo (Activity activity) {
		// initialize all values
		width = activity.getWindowManager().getDefaultDisplay().getWidth();
		height = activity.getWindowManager().getDefaultDisplay().getHeight();
		refreshRate = (int)activity.getWindowManager().getDefaultDisplay().getRefreshRate();
		aspectRatio = (float)width/height;
		xScaleFactor = 800f/width;
		yScaleFactor = 640f/height;
		// Frames per second
		fps = refreshRate + 5; // FPS slightly higher than display refresh rate
		// Delay between each frame in ms
		delay = (int)(1000f/fps);
		// Example: a 60 Hz display gives fps 65, delay 15 ms (1000/65 truncated) and speedFactor
		// 1.0, so speedFactor shrinks as fps rises.
		speedFactor = 65f/fps;
	}
	
	public int getWidth () {
		return width;
	}
	
	public int getHeight () {
		return height;
	}
	
	public int getRefreshRate () {
		return refreshRate;
	}
	
	public float getAspectRatio () {
		return aspectRatio;
	}
	
	public float getScaleFactor (boolean axis) {
		return (axis) ? xScaleFactor : yScaleFactor;
	}
	
	public float getFPS () {
		return fps;
	}
	
	public long getDelay () {
		return delay;
	}
	
	public float getSpeedFactor () {
		return speedFactor;
	}
}
