/*
 * Runs the main menu loop on its own thread. Each pass updates the menu, draws it on the locked
 * surface canvas with an optional FPS count, and then sleeps until a fixed frame deadline. Time
 * lost by late frames is collected and spent on extra updates that skip drawing. The loop ends
 * when running turns false or the thread is interrupted, and it then calls threadStopped.
 */
package net.solvolio.hauntedpoker.mainmenu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.SurfaceHolder;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.GameOptions;

public class MainMenuThread extends Thread {
	/**
	 * Volatile, so that a setRunning call from another thread is seen by the loop.
	 */
	private volatile boolean running;
	private SurfaceHolder surfaceHolder;
	private MainMenu mainMenu;
	private DisplayInfo displayInfo;
	private GameOptions gameOptions;
	
	public MainMenuThread(SurfaceHolder surfaceHolder, MainMenu mainMenu, DisplayInfo displayInfo, GameOptions gameOptions) {
		this.surfaceHolder = surfaceHolder;
		this.mainMenu = mainMenu;
		this.displayInfo = displayInfo;
		this.gameOptions = gameOptions;
	}

	public boolean isRunning() {
		return running;
	}
	
	public void run() {
		Canvas canvas;
		long currentDelay;
		long nextDelay = System.currentTimeMillis() + displayInfo.getDelay();
		long delayed = 0;
		int fps = 0;
		int lastFPS = 0;
		long fpsSysCount = System.currentTimeMillis();
		Paint fpsPaint = new Paint();
		fpsPaint.setARGB(63, 255, 255, 255);
		fpsPaint.setTextSize(12.0f);
		
		while (running) {
			Log.d("HAUNTED POKER", "NEW MENULOOP!");
			fps++;
			
			mainMenu.update();
			
			canvas = null;
			try {
				canvas = surfaceHolder.lockCanvas();
				synchronized (surfaceHolder) {
					mainMenu.onDraw(canvas);
					
					try {
						if (gameOptions.showFPS())
							canvas.drawText(Integer.toString(lastFPS), 4.0f, fpsPaint.getTextSize() + 4.0f, fpsPaint);
					} catch (Exception e) {}
					
					// Check if a second has elapsed
					if (System.currentTimeMillis() - fpsSysCount >= 1000) {
						// One second has elapsed, let's update the fps variable.
						lastFPS = fps;
						fps = 0;
						fpsSysCount = System.currentTimeMillis();
					}
				}
			} finally {
				// The canvas is posted in finally, and only if it was locked, so it is released
				// even when drawing throws.
				if (canvas != null)
					surfaceHolder.unlockCanvasAndPost(canvas);
			}
			
			currentDelay = nextDelay - System.currentTimeMillis();
			try {
				if (currentDelay > 0) {
					sleep(currentDelay);
					nextDelay = System.currentTimeMillis() + displayInfo.getDelay();
				} else {
					// With a 40 ms delay, finishing 100 ms past the deadline adds 100 to delayed.
					// Two extra updates then run, and 20 ms carries over to the next late frame.
					delayed += System.currentTimeMillis() - nextDelay;
					nextDelay = System.currentTimeMillis() + displayInfo.getDelay();
					while (delayed >= displayInfo.getDelay()) {
						// Since the game screen is slow, skip graphics update and only update
						mainMenu.update();
						delayed -= displayInfo.getDelay();
					}
				}
			} catch (InterruptedException e) {
				// An interrupt leaves the loop at once, but threadStopped is still called.
				break;
			}
		}
		
		mainMenu.threadStopped();
	}
	
	public void setRunning(boolean running) {
		this.running = running;
	}
}
