package net.solvolio.hauntedpoker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.solvolio.hauntedpoker.game.AnimatedCard;
import net.solvolio.hauntedpoker.game.Board;
import net.solvolio.hauntedpoker.game.Game;
import net.solvolio.hauntedpoker.game.Player;
import net.solvolio.hauntedpoker.spells.Spell;
import net.solvolio.hauntedpoker.spells.SpellBook;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the tests share: the app on an 800x480 landscape screen, touches, waiting for the threads
 * that handle them, and cards by id (1-13 hearts, 14-26 spades, 27-39 diamonds, 40-52 clubs; the
 * first of each block is the ace).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected ActivityController<HauntedPoker> controller;
	protected HauntedPoker activity;
	protected DisplayInfo displayInfo;

	protected HauntedPoker launch() {
		// Every sound lasts an hour: Robolectric's player doubles its scheduled events each time a
		// looping sound starts over, which would fill the memory within minutes
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(HauntedPoker.class).setup();
		activity = controller.get();
		displayInfo = new DisplayInfo(activity);
		return activity;
	}

	protected View screen() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	protected void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		screen().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		pause(60);
		touch(MotionEvent.ACTION_UP, x, y);
		pause(60);
	}

	protected void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	protected void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			pause(20);
		}
		assertTrue("timed out waiting: " + what, condition.getAsBoolean());
	}

	protected Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	protected AnimatedCard card(int id) {
		return new AnimatedCard(activity, displayInfo, id, 0, 0);
	}

	protected void hand(Player player, int... ids) {
		player.clearCards();
		for (int id : ids) {
			player.giveCard(card(id));
		}
	}

	protected SpellBook book(Spell... spells) {
		SpellBook book = new SpellBook();
		for (Spell spell : spells) {
			book.addSpell(displayInfo, spell);
		}
		return book;
	}

	protected Board board() {
		return activity.getBoard();
	}

	protected Game game() {
		return activity.getBoard().getGame();
	}

	/**
	 * A game against the AI started on the board as the menu starts it (in the app launched before,
	 * if any), with its deal and the AI's random choices fixed and the AI's marks cleared.
	 */
	protected Game startGame(Spell... spells) {
		if (activity == null) {
			launch();
		}
		game().getRandom().setSeed(7);
		game().getDeck().shuffleTheDeck();
		activity.startGame(book(spells), true, null);
		pause(50);
		game().getPlayer2().resetExchangeStatus();
		return game();
	}
}
