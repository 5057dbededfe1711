/*
 * Runs several app instances under Robolectric against a card server started as a separate Java
 * process, and checks login, pairing, play in step and the handling of lost connections. Each Side
 * wraps one activity, drives it with taps, typed text and clicks, and reads its state from
 * main-menu pixels or from its Game. Tests run in name order, so the two connection-failure tests
 * run before any test calls player(), which starts the server once for the rest of the class.
 * play, exchange and assertSameGame set up a paired game and check after each step that both sides
 * hold mirrored scores, mana and hands.
 */
package net.solvolio.hauntedpoker.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import net.solvolio.hauntedpoker.AppTest;
import net.solvolio.hauntedpoker.HauntedPoker;
import net.solvolio.hauntedpoker.R;
import net.solvolio.hauntedpoker.game.Board;
import net.solvolio.hauntedpoker.game.Game;
import net.solvolio.hauntedpoker.game.Player;
import net.solvolio.hauntedpoker.mainmenu.MainMenu;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Two players, each with the app, through the stand-in for the game's server (stubs/), which the
 * tests start once the first test, with no server, has run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest extends AppTest {
	/**
	 * One process shared by every test; null while none runs, so startServer and stopServer may be
	 * called repeatedly.
	 */
	private static Process server;
	/**
	 * Counts Sides across the class; with the nano time it gives each Side a name no earlier
	 * registration used.
	 */
	private static int players;

	private static void startServer() throws Exception {
		if (server != null) {
			return;
		}
		// Runs the server's source file with the JVM that runs the tests, sharing its console
		// output.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CardServer.java").inheritIO().start();
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Polls every 200 ms until a connection opens; after 30 seconds the last failure is
			// rethrown, so a server that never listens fails the test instead of hanging it.
			try (Socket probe = new Socket("cardserver.example", 6015)) {
				return;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	@AfterClass
	public static void stopServer() throws InterruptedException {
		if (server != null) {
			server.destroy();
			// Waits for the process to end before the field is cleared, so a later start or bind
			// of the port does not overlap with it.
			server.waitFor();
			server = null;
		}
	}

	/**
	 * One player's app.
	 */
	private class Side {
		final ActivityController<HauntedPoker> controller;
		final HauntedPoker app;
		final String name = "player" + (++players) + "_" + System.nanoTime();

		Side() {
			// Gives every media source one hour of length and no preparation delay, so the app's
			// sound playback can be set up under Robolectric.
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
			controller = Robolectric.buildActivity(HauntedPoker.class).setup();
			app = controller.get();
		}

		View screen() {
			return ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		}

		void tap(float x, float y) {
			long now = SystemClock.uptimeMillis();
			// Down and up share one time stamp and point, with a pause after each so the app
			// handles it before the next.
			screen().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			pause(60);
			screen().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
			pause(60);
		}

		void type(int id, String text) {
			((EditText) app.findViewById(id)).setText(text);
		}

		void click(int id) {
			app.findViewById(id).performClick();
			pause(100);
		}

		boolean bluish(int x, int y) {
			// Off the main menu these pixels would fall on the game board, so the checks answer
			// false there.
			if (!(screen() instanceof MainMenu)) {
				return false;
			}
			Bitmap bitmap = draw(screen());
			return Color.blue(bitmap.getPixel(x, y)) > Color.red(bitmap.getPixel(x, y)) + 60;
		}

		boolean choosingGameType() {
			// The spell screen is bluish at this point too, so it is ruled out.
			return bluish(138, 191) && !choosingSpells();
		}

		boolean refused() {
			// Back's point lit while no game type choice shows is read as a refusal or a failure.
			return bluish(716, 420) && !choosingGameType();
		}

		boolean choosingSpells() {
			return bluish(100, 436);
		}

		void openOnline() {
			tap(360, 260);
			waitUntil("the login page", () -> app.findViewById(R.id.login) != null);
		}

		void register(String user, String password) {
			openOnline();
			click(R.id.register);
			waitUntil("the registration page", () -> app.findViewById(R.id.regregister) != null);
			type(R.id.regusernameentry, user);
			type(R.id.regpasswordentry, password);
			click(R.id.regregister);
			// Registration ends either on the game type choice or on a refusal; the caller checks
			// which.
			waitUntil("an answer", () -> choosingGameType() || refused());
		}

		void logIn(String user, String password) {
			openOnline();
			type(R.id.usernameentry, user);
			type(R.id.passwordentry, password);
			click(R.id.login);
			waitUntil("an answer", () -> choosingGameType() || refused());
		}

		void back() {
			tap(716, 420);
			// Waits until the main menu's first item is lit again.
			waitUntil("the main menu", () -> bluish(300, 210));
		}

		Game game() {
			// Each side's Game holds its own user as player 1 and the opponent as player 2.
			return app.getBoard().getGame();
		}
	}

	private Side player() throws Exception {
		startServer();
		Side side = new Side();
		side.register(side.name, "secret");
		assertTrue(side.choosingGameType());
		return side;
	}

	/**
	 * Both start a public game with the given spells (rows of the list) and wait for the first deal,
	 * which is fixed; a waits first, so it creates the game.
	 */
	private void play(Side a, Side b, int[] spellsA, int[] spellsB) {
		// Seeding a's random and reshuffling fixes the deal before a searches; the 300 ms pause
		// lets a reach the queue first.
		a.game().getRandom().setSeed(3);
		a.game().getDeck().shuffleTheDeck();
		a.tap(138, 191);
		pause(300);
		b.tap(138, 191);
		waitUntil("paired", () -> a.choosingSpells() && b.choosingSpells());
		for (int y : spellsA) {
			a.tap(100, y);
		}
		for (int y : spellsB) {
			b.tap(100, y);
		}
		a.tap(666, 420);
		b.tap(666, 420);
		waitUntil("the game", () -> a.screen() instanceof Board && b.screen() instanceof Board);
		pause(500);
	}

	private void assertSameGame(Side a, Side b) {
		assertFalse(a.game().isOutOfSync() || b.game().isOutOfSync());
		// a's player 1 is b's player 2 and the reverse, so each pair compares one person seen from
		// both sides, down to all five hand cards.
		for (Player[] pair : new Player[][] { { a.game().getPlayer1(), b.game().getPlayer2() }, { a.game().getPlayer2(), b.game().getPlayer1() } }) {
			assertEquals(pair[0].getScore(), pair[1].getScore());
			assertEquals(pair[0].getMana(), pair[1].getMana());
			for (int i = 0; i < 5; i++) {
				assertEquals(pair[0].getHand().getCard(i).getID(), pair[1].getHand().getCard(i).getID());
			}
		}
	}

	/**
	 * Each taps the deck, the exchange runs on both sides, and each taps to continue.
	 */
	private void exchange(Side a, Side b) {
		// The count this call expects, e.g. 0 before the first exchange gives 1.
		int times = a.game().getTimesExchanged() + 1;
		a.tap(200, 250);
		b.tap(200, 250);
		// A locked side still waits on the other, so both counts and both locks are awaited before
		// comparing.
		waitUntil("the exchange", () -> a.game().getTimesExchanged() == times && b.game().getTimesExchanged() == times && !a.game().isKeysLocked() && !b.game().isKeysLocked());
		assertSameGame(a, b);
		a.tap(400, 200);
		b.tap(400, 200);
		pause(300);
	}

	@Test
	public void aConnectionCutInTheServersGreetingIsReportedWithAWayBack() throws Exception {
		// Frees the port for the socket below if a server runs.
		stopServer();
		try (ServerSocket cut = new ServerSocket(6015)) {
			new Thread(() -> {
				// reads the app's two greeting lines and hangs up before answering
				try (Socket client = cut.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
					in.readLine();
					in.readLine();
				} catch (IOException e) {
				}
			}).start();
			// Tapping Online game makes the app connect; the cut greeting must end as a reported
			// failure whose Back leads to the menu.
			Side side = new Side();
			side.tap(360, 260);
			waitUntil("the failure", side::refused);
			side.back();
		}
	}

	@Test
	public void aConnectionThatFailsIsReportedWithAWayBack() {
		// In name order no server has been started yet, so the connection fails.
		Side side = new Side();
		side.tap(360, 260);
		waitUntil("the failure", side::refused);
		side.back();
	}

	@Test
	public void aLostConnectionIsShownAndEndsTheWaitForTheOtherSide() throws Exception {
		Side a = player(), b = player();
		play(a, b, new int[] { 191, 226, 261, 296 }, new int[] { 191, 226, 261, 296 });
		exchange(a, b);
		exchange(a, b);
		// The third exchange is done by hand so that only a continues afterwards.
		a.tap(200, 250);
		b.tap(200, 250);
		waitUntil("the third exchange", () -> a.game().getTimesExchanged() == 3 && b.game().getTimesExchanged() == 3 && !a.game().isKeysLocked() && !b.game().isKeysLocked());
		// a goes on to the trick alone and waits there for b's answer to its sync value
		a.tap(400, 200);
		pause(500);
		// a waits for b's sync answer, which has not come when the server stops.
		assertTrue(a.game().isKeysLocked());
		stopServer();
		// Stopping the server cuts both connections; a's wait must end instead of hanging, and
		// both must show the overlay that overlaid detects.
		waitUntil("the connection lost on both sides", () -> a.game().isDisconnected() && b.game().isDisconnected());
		waitUntil("a's wait ended", () -> !a.game().isKeysLocked());
		assertTrue("shown", overlaid(a) && overlaid(b));
		a.tap(400, 200);
		waitUntil("the menu", () -> a.screen() instanceof MainMenu);
	}

	@Test
	public void anAccountIsTakenOnceAndLogsInOnlyWithItsPassword() throws Exception {
		Side first = player();
		Side second = new Side();
		// The name is taken, so a second registration under it with another password is refused.
		second.register(first.name, "other");
		assertTrue("the name is taken", second.refused());
		second.back();
		second.logIn(first.name, "wrong");
		assertTrue("a wrong password", second.refused());
		second.back();
		// A name made fresh with the nano time belongs to no account.
		second.logIn("nobody" + System.nanoTime(), "secret");
		assertTrue("an unknown name", second.refused());
		second.back();
		second.logIn(first.name, "secret");
		assertTrue(second.choosingGameType());
	}

	@Test
	public void playersArePairedByEachKindOfSearch() throws Exception {
		// one who leaves the public queue is not paired
		Side leaving = player();
		leaving.tap(138, 191);
		pause(300);
		// leaving backs out of the public queue; had it stayed, a would be paired at once, which
		// the check below rules out.
		leaving.back();
		Side a = player(), b = player();
		a.tap(138, 191);
		pause(500);
		assertFalse(a.choosingSpells());
		b.tap(138, 191);
		waitUntil("a public game", () -> a.choosingSpells() && b.choosingSpells());

		Side c = player(), d = player(), e = player();
		// Private search by game name: c and e share one name and pair, while d searches another
		// and stays unpaired.
		c.tap(138, 224);
		waitUntil("the private game page", () -> c.app.findViewById(R.id.pgsearch) != null);
		c.type(R.id.pggamenameentry, "den");
		c.click(R.id.pgsearch);
		d.tap(138, 224);
		waitUntil("the private game page", () -> d.app.findViewById(R.id.pgsearch) != null);
		d.type(R.id.pggamenameentry, "attic");
		d.click(R.id.pgsearch);
		e.tap(138, 224);
		waitUntil("the private game page", () -> e.app.findViewById(R.id.pgsearch) != null);
		e.type(R.id.pggamenameentry, "den");
		e.click(R.id.pgsearch);
		waitUntil("a private game by its name", () -> c.choosingSpells() && e.choosingSpells());
		assertFalse(d.choosingSpells());

		Side f = player();
		f.tap(138, 257);
		pause(300);
		// d leaves its private search before g makes a ranked search.
		d.tap(716, 420);
		Side g = player();
		g.tap(138, 257);
		waitUntil("a ranked game", () -> f.choosingSpells() && g.choosingSpells());
	}

	@Test
	public void twoPlayersPlayARoundInStep() throws Exception {
		Side a = player(), b = player();
		// a: Alchemistry, Bless, Exchange Random Card, Magic Vision; b: Blind, Curse, Drain Score,
		// Exchange Random Card
		play(a, b, new int[] { 191, 226, 401, 436 }, new int[] { 261, 296, 331, 401 });
		// The sides' creator values differ, so the two connections disagree on who created the
		// game.
		assertTrue(a.game().getConnectionHandler().getServerConnection().getCreator() != b.game().getConnectionHandler().getServerConnection().getCreator());
		assertSameGame(a, b);

		// a casts Exchange Random Card, b casts Blind, then a marks its first card: a press that comes
		// while the cast is still handled is dropped, as on the phone
		a.tap(600, 415);
		b.tap(600, 345);
		// Both start with 5 mana: a's cast costs 2 and leaves 3, b's Blind costs 4 and leaves 1,
		// and each side must see both values.
		waitUntil("the casts", () -> a.game().getPlayer1().getMana() == 3 && b.game().getPlayer2().getMana() == 3 && b.game().getPlayer1().getMana() == 1 && a.game().getPlayer2().getMana() == 1);
		pause(100);
		a.tap(63, 420);
		// b sees a's mark once a's press reaches it.
		waitUntil("the mark", () -> b.game().getPlayer2().getExchangeStatus(0));
		assertSameGame(a, b);
		exchange(a, b);
		assertTrue("a is blind", a.game().getPlayer1().isBlind());
		exchange(a, b);
		exchange(a, b);
		while (!a.game().isTrickPhase() || !b.game().isTrickPhase()) {
			// no haunt
			for (Side side : new Side[] { a, b }) {
				// Declines the haunt by tapping on; a locked side still waits for the other.
				if (side.game().isHauntPhase() && !side.game().isKeysLocked()) {
					side.tap(400, 200);
				}
			}
			pause(200);
		}

		while (!a.game().anyTrickWinner() || !b.game().anyTrickWinner()) {
			for (Side side : new Side[] { a, b }) {
				Game game = side.game();
				if (!game.isKeysLocked() && !game.anyTrickWinner()) {
					Player me = game.getPlayer1(), other = game.getPlayer2();
					int slot = -1;
					// Scans from the last slot: the first unplayed card is the fallback and any
					// unplayed card of the led suit replaces it, so the lowest-indexed follower is
					// chosen; following counts only when the opponent's trick pile is longer, i.e.
					// it has led this round.
					for (int i = 4; i >= 0; i--) {
						boolean follows = other.getTrickCardPile().getSize() > me.getTrickCardPile().getSize() && me.getHand().getCard(i).getSuite() == other.getTrickCardPile().getLastCard().getSuite();
						if (!me.isCardPlayed(i) && (slot < 0 || follows)) {
							slot = i;
						}
					}
					// Slot 0 lies at x 63 and slot 4 at x 463.
					side.tap(slot * 100 + 63, 420);
				}
			}
			pause(300);
		}
		// Each side reports the winner from its own point of view, so the two flags are opposite.
		assertEquals(a.game().getTrickWinner(), !b.game().getTrickWinner());
		a.tap(400, 200);
		b.tap(400, 200);
		waitUntil("the next round", () -> a.game().isExchangePhase() && b.game().isExchangePhase() && !a.game().isKeysLocked() && !b.game().isKeysLocked());
		assertSameGame(a, b);
	}

	@Test
	public void aDifferenceBetweenTheSidesShowsAsOutOfSyncAndATapLeadsToTheMenu() throws Exception {
		Side a = player(), b = player();
		play(a, b, new int[] { 191, 226, 261, 296 }, new int[] { 191, 226, 261, 296 });
		// Only b's copy of its own score changes, so the sides differ at the next exchange.
		b.game().getPlayer1().increaseScore(1);
		a.tap(200, 250);
		b.tap(200, 250);
		waitUntil("out of sync on both sides", () -> a.game().isOutOfSync() && b.game().isOutOfSync());
		a.tap(400, 200);
		waitUntil("the menu", () -> a.screen() instanceof MainMenu);
	}

	@Test
	public void anOpponentWhoLeavesIsShownAndATapLeadsToTheMenu() throws Exception {
		Side a = player(), b = player();
		play(a, b, new int[] { 191, 226, 261, 296 }, new int[] { 191, 226, 261, 296 });
		// Destroying a's activity ends its connection, which b must notice.
		a.controller.pause().stop().destroy();
		waitUntil("the opponent left", () -> b.game().isDisconnected());
		assertTrue("shown", overlaid(b));
		b.tap(400, 200);
		waitUntil("the menu", () -> b.screen() instanceof MainMenu);
	}

	private boolean overlaid(Side side) {
		int pixel = draw(side.screen()).getPixel(210, 200);
		// The overlay is reddish: red above green by more than 100 at this point.
		return Color.red(pixel) > Color.green(pixel) + 100;
	}

	@Test
	public void aGameThatHasEndedKeepsItsWinScreenWhenTheOpponentLeaves() throws Exception {
		Side a = player(), b = player();
		play(a, b, new int[] { 191, 226, 261, 296 }, new int[] { 191, 226, 261, 296 });
		// Raises a's score by 60 on both sides, past 52 with unequal scores, so the next exchange
		// ends the game.
		a.game().getPlayer1().increaseScore(60);
		b.game().getPlayer2().increaseScore(60);
		a.tap(200, 250);
		b.tap(200, 250);
		waitUntil("the end", () -> a.game().isWinPhase() && b.game().isWinPhase());
		b.controller.pause().stop().destroy();
		waitUntil("the opponent left", () -> a.game().isDisconnected());
		// An ended game keeps its win screen and shows no disconnection overlay.
		assertTrue(a.game().isWinPhase());
		assertFalse(overlaid(a));
	}
}
