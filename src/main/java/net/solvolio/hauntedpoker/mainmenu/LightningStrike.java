/*
 * Flashes the whole display white, with the white's alpha rising and then falling, and plays a
 * thunder clip alongside. reset arms a new strike and starts the sound. Each update moves
 * intensity by speed, and draw fills the display at that alpha. isDone becomes true once the fade
 * drops below zero. draw and update share the object's lock, so a frame never reads intensity
 * mid-change.
 */
package net.solvolio.hauntedpoker.mainmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;

import java.util.Random;

import net.solvolio.hauntedpoker.Animated;
import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.Drawable;
import net.solvolio.hauntedpoker.R;

public class LightningStrike implements Drawable, Animated {
	private DisplayInfo displayInfo;
	private Context context;
	private Paint paint;
	private Random random;
	
	private int intensity;
	private int speed;
	private boolean done;
	private boolean increasing;
	
	public LightningStrike(Context context, DisplayInfo displayInfo, Random random) {
		this.context = context;
		this.displayInfo = displayInfo;
		this.random = random;
		paint = new Paint();
	}
	
	public synchronized void draw(Canvas canvas) {
		paint.setARGB(intensity, 255, 255, 255);
		
		canvas.drawRect(0.0f, 0.0f, displayInfo.getWidth(), displayInfo.getHeight(), paint);
	}
	
	public boolean isDone() {
		return done;
	}
	
	public void reset() {
		intensity = 1;
		// Speed is 15 to 54 per update, times the speed factor. At speed 40 the intensity runs 1,
		// 41, ... 241, is clamped to 255 on the seventh update, then falls to 15 and finishes at
		// the next step.
		speed = (int)((random.nextInt(40) + 15) * displayInfo.getSpeedFactor());
		done = false;
		increasing = true;
		// The sound runs on its own thread so the 6 s sleep does not block the caller. Each reset
		// starts a new thread and a new player, which only that thread stops and releases.
		Thread thread = new Thread(new Runnable() {
			// A separate generator, used only to pick one of the two thunder clips.
			Random random = new Random();
			
			public void run() {
				MediaPlayer sound = MediaPlayer.create(context, (random.nextInt(2) == 0) ? R.raw.thunder1 : R.raw.thunder2);
				sound.setLooping(false);
				sound.start();
				try { Thread.sleep(6000); } catch (InterruptedException e) {}
				sound.stop();
				sound.release();
			}
		});
		thread.start();
	}
	
	public synchronized void update() {		
		intensity += (increasing) ? speed : -speed;
		if (intensity > 255) {
			intensity = 255;
			increasing = false;
		} else if (intensity < 0) {
			intensity = 0;
			done = true;
		}
	}
}
