package net.solvolio.hauntedpoker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import java.util.Random;

import net.solvolio.hauntedpoker.game.Board;
import net.solvolio.hauntedpoker.mainmenu.MainMenu;
import net.solvolio.hauntedpoker.online.ConnectionHandler;
import net.solvolio.hauntedpoker.spells.SpellBook;

public class HauntedPoker extends Activity {
	// instance specific main menu
	private MainMenu mainMenu;
	// Board instance
	private Board board;
	// screen info instance
	private DisplayInfo displayInfo;
	// game options
	private GameOptions gameOptions;
	// random number generator
	private Random random;
	// wakelock
	private PowerManager.WakeLock wl;
	
	/**
	 * Window features must be requested before setContentView, or Android throws. The wake lock
	 * acquired here is only released in onDestroy. Both views are built up front, and the menu is
	 * shown first.
	 */
	public void onCreate (Bundle icicle) {
		super.onCreate(icicle);
		// Turn off title, want fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Wakelock
		wl = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "Haunted Poker");
		wl.acquire();
		// Generate random number generator
		random = new Random();
		// Gather screen info
		displayInfo = new DisplayInfo(this);
		// Get user options for actual game
		gameOptions = new GameOptions(displayInfo, false, false, false);
		// Load menu first
		mainMenu = new MainMenu(this,this,displayInfo,gameOptions,random);
		// Load game-system
		board = new Board(this,this,displayInfo,gameOptions,random);
		// show menu loading screen
		setContentView(mainMenu);
        //then start loading menu resources
		mainMenu.start();
	}
	
	public Board getBoard () {
		return board;
	}
	
	public void onDestroy () {
		super.onDestroy();
		// Cleanup runs off the UI thread. Failures in either stop are swallowed so the wake lock
		// release still runs.
		new Thread (new Runnable () {
			public void run () {
				mainMenu.stopServerConnection();
				try {
					mainMenu.stop();
				} catch (Exception e) {}
				try {
					board.stop();
				} catch (Exception e) {}
				wl.release();
			}	
		}).start();
	}
	
	public void startGame (SpellBook spellBook, boolean singlePlayer, ConnectionHandler connectionHandler) {
		board.start(spellBook,singlePlayer,connectionHandler);
		// May be called from a non-UI thread, so the view swap is posted to the UI thread after
		// the board starts.
		runOnUiThread(new Runnable () {
			public void run () {
				setContentView(board);
			}
		});
	}
	
	public void resumeToMenu () {
		mainMenu.start();
		// Restarts the menu before showing it again; the view swap runs on the UI thread.
		runOnUiThread(new Runnable () {
			public void run () {
				setContentView(mainMenu);
			}
		});
	}
}
