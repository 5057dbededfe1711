/*
 * Drives the main menu, the rules screen and the spell choice with taps and touch events, and
 * checks the results by sampling drawn pixels instead of reading widget state. color averages a
 * 5x5 block, and bluish and brightness build on it to tell a lit menu item, the rules text or a
 * dimmed arrow apart. Most tests launch the app, tap, pause and then draw the screen, while two
 * tests feed events straight to MainMenu or a RulesBoard.
 */
package net.solvolio.hauntedpoker.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.HashSet;
import java.util.Set;

import net.solvolio.hauntedpoker.AppTest;
import net.solvolio.hauntedpoker.game.Board;
import net.solvolio.hauntedpoker.spells.Spell;

import org.junit.Test;

/**
 * The main menu, the rules and the choice of spells.
 */
public class MenuTest extends AppTest {
	/**
	 * The mean of red, green and blue over a small square.
	 */
	private int[] color(Bitmap bitmap, int x, int y) {
		// Sums each channel over the 5x5 block whose top-left corner is (x, y), so x+4 and y+4
		// must stay inside the bitmap; dividing by 25 gives the mean, e.g. a block of pure blue
		// gives {0, 0, 255}.
		int[] sum = new int[3];
		for (int dx = 0; dx < 5; dx++) {
			for (int dy = 0; dy < 5; dy++) {
				int pixel = bitmap.getPixel(x + dx, y + dy);
				sum[0] += Color.red(pixel);
				sum[1] += Color.green(pixel);
				sum[2] += Color.blue(pixel);
			}
		}
		return new int[] { sum[0] / 25, sum[1] / 25, sum[2] / 25 };
	}

	private boolean bluish(Bitmap bitmap, int x, int y) {
		int[] color = color(bitmap, x, y);
		// A blue mean more than 60 above the red mean marks a lit item; grey or white text has
		// near-equal channels and fails.
		return color[2] > color[0] + 60;
	}

	private int brightness(Bitmap bitmap, int x, int y) {
		int[] color = color(bitmap, x, y);
		// Runs from 0 for black to 765 for white, so a rise of 60 marks a visibly brighter arrow.
		return color[0] + color[1] + color[2];
	}

	@Test
	public void theAppOpensOnTheMainMenu() {
		launch();
		assertTrue(screen() instanceof MainMenu);
		Bitmap menu = draw(screen());
		// Start game, Online game and Rules
		assertTrue(bluish(menu, 300, 210));
		assertTrue(bluish(menu, 300, 255));
		assertTrue(bluish(menu, 300, 300));
		assertFalse(bluish(menu, 300, 345));
	}

	@Test
	public void theRulesScrollAndTheirArrowsDimAtTheEnds() {
		launch();
		tap(360, 300);
		pause(100);
		Bitmap rules = draw(screen());
		assertFalse("the menu's items are gone", bluish(rules, 300, 210));
		int upArrowAtTop = brightness(rules, 398, 130);

		touch(MotionEvent.ACTION_DOWN, 400, 250);
		// Ten moves of 5 pixels drag the finger 50 pixels down the rules, which scrolls them away
		// from the first line.
		for (int y = 255; y <= 300; y += 5) {
			pause(30);
			touch(MotionEvent.ACTION_MOVE, 400, y);
		}
		pause(30);
		touch(MotionEvent.ACTION_UP, 400, 300);
		pause(100);
		assertTrue("the up arrow brightens", brightness(draw(screen()), 398, 130) > upArrowAtTop + 60);

		tap(720, 420);
		pause(100);
		assertTrue("Back shows the menu", bluish(draw(screen()), 300, 210));
	}

	@Test
	public void aTouchIsReadAsItWasAfterItsEventIsReused() {
		launch();
		MainMenu menu = (MainMenu) screen();
		// The event lies on Rules and the reused one lies elsewhere, so Rules opening shows the
		// menu read the first coordinates before the pool refilled the object.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 360, 300, 0);
		// the menu's lock holds the touch's thread back until Android has recycled the event and
		// filled it with the next touch
		synchronized (menu) {
			menu.dispatchTouchEvent(down);
			down.recycle();
			MotionEvent next = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 700, 20, 0);
			// The pool hands back the object just recycled; the test only means something when
			// both names refer to one event.
			assertTrue(next == down);
		}
		pause(200);
		assertFalse("Rules opened", bluish(draw(screen()), 300, 210));
	}

	private Bitmap render(RulesBoard rulesBoard) {
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		rulesBoard.draw(canvas);
		return bitmap;
	}

	private MotionEvent at(int action, float y) {
		return MotionEvent.obtain(0, 0, action, 400, y, 0);
	}

	@Test
	public void rulesScrollALineAMoveAndStopAtBothEnds() {
		launch();
		Paint textPaint = new Paint();
		textPaint.setTextSize(16);
		RulesBoard rulesBoard = new RulesBoard(activity, displayInfo, 724, 247, 38, 146, new Paint(), textPaint);
		Bitmap top = render(rulesBoard);
		rulesBoard.touched(at(MotionEvent.ACTION_DOWN, 300));
		// Moving 10 pixels above the down point asks for earlier lines, which do not exist at the
		// top.
		rulesBoard.touchedmoved(at(MotionEvent.ACTION_MOVE, 290));
		assertTrue("no scrolling above the first line", top.sameAs(render(rulesBoard)));

		rulesBoard.touchedmoved(at(MotionEvent.ACTION_MOVE, 310));
		Bitmap second = render(rulesBoard);
		assertFalse(top.sameAs(second));
		for (int i = 0; i < 100; i++) {
			// Each move at 310 scrolls one more line although the finger stays put, so a hundred
			// calls run past the last line.
			rulesBoard.touchedmoved(at(MotionEvent.ACTION_MOVE, 310));
		}
		Bitmap bottom = render(rulesBoard);
		rulesBoard.touchedmoved(at(MotionEvent.ACTION_MOVE, 310));
		assertTrue("no scrolling below the last line", bottom.sameAs(render(rulesBoard)));
		assertTrue("the down arrow dims at the end", brightness(bottom, 398, 405) < brightness(second, 398, 405));
	}

	@Test
	public void fourSpellsAndNoMoreAreChosenBeforeTheGameStarts() {
		launch();
		tap(360, 215);
		pause(100);
		for (int y : new int[] { 191, 226, 261 }) {
			// Rows lie 35 pixels apart from 191; these are the first three spells.
			tap(100, y);
		}
		tap(666, 420);
		pause(200);
		assertTrue("Continue is disabled with three spells", screen() instanceof MainMenu);

		tap(100, 296);
		// A fifth tap, on the fifth row, is refused, so only the first four spells reach the spell
		// book, as the set below checks.
		tap(100, 331);
		tap(666, 420);
		waitUntil("the game screen", () -> screen() instanceof Board);
		Set<String> chosen = new HashSet<String>();
		for (Spell spell : game().getPlayer1().getSpellBook().getSpells()) {
			chosen.add(spell.getText());
		}
		assertEquals(Set.of("Alchemistry", "Bless", "Blind", "Curse"), chosen);
	}

	@Test
	public void aSpellsDescriptionShowsWhileTheFingerIsOnItsInfoEnd() {
		launch();
		tap(360, 215);
		pause(100);
		assertFalse(bluish(draw(screen()), 500, 200));
		// The right end of the first spell row.
		touch(MotionEvent.ACTION_DOWN, 270, 191);
		pause(100);
		assertTrue("the description", bluish(draw(screen()), 500, 200));
		touch(MotionEvent.ACTION_UP, 270, 191);
		pause(100);
		assertFalse(bluish(draw(screen()), 500, 200));
	}
}
