/*
 * Scales a bitmap to cover the full screen size given by DisplayInfo, keeping its aspect ratio and
 * cropping any overflow evenly from both sides.
 */
package net.solvolio.hauntedpoker;

import android.graphics.Bitmap;

public class BackgroundScaler {
	// scale background image correctly
	public static Bitmap scaleToBackground (Bitmap picture, DisplayInfo dp) {
		Bitmap scaledPicture;
		float pictureAspectRatio = (float)picture.getWidth() / picture.getHeight();
		// make widescreen sized picture to fit the whole screen
		if (pictureAspectRatio == dp.getAspectRatio()) {
			scaledPicture = Bitmap.createScaledBitmap(picture,dp.getWidth(), dp.getHeight(),true);
		}
		else if (pictureAspectRatio < dp.getAspectRatio()) {
			Bitmap grande = Bitmap.createScaledBitmap(picture,dp.getWidth(),(int)(dp.getWidth()/pictureAspectRatio),true);
			scaledPicture = Bitmap.createBitmap(grande,0,(grande.getHeight()-dp.getHeight())/2,dp.getWidth(),dp.getHeight());
		}
		else {
			Bitmap grande = Bitmap.createScaledBitmap(picture,(int)(dp.getHeight()*pictureAspectRatio),dp.getHeight(),true);
			scaledPicture = Bitmap.createBitmap(grande,(grande.getWidth()-dp.getWidth())/2,0,dp.getWidth(),dp.getHeight());
		}
		return scaledPicture;
	}
}
