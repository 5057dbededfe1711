/*
 * Plays a game against the AI only through taps on the screen and checks the game's state
 * afterwards. Touches are handled on threads of their own, so each step taps, then polls until its
 * effect shows. begin fixes the deal by seeding the game's random source and shuffling the deck
 * before the game screen opens. Sounds are checked through every MediaPlayer created while a test
 * runs.
 */
package net.solvolio.hauntedpoker.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.solvolio.hauntedpoker.AppTest;
import net.solvolio.hauntedpoker.mainmenu.MainMenu;
import net.solvolio.hauntedpoker.spells.Bless;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * A game against the AI as the player plays it, by touches on the game screen.
 */
public class BoardTest extends AppTest {
	/**
	 * The deck point, a point that hits no card, deck or spell (a tap there only continues or
	 * moves on a phase), and a point inside the mute icon that Board places at 525, 280 base
	 * units.
	 */
	private static final int DECK_X = 200, DECK_Y = 250, FREE_X = 400, FREE_Y = 200, MUTE_X = 549, MUTE_Y = 234;

	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private Game game;
	private Player player1;
	private AI ai;

	@Before
	public void setUp() {
		// Each MediaPlayer the app creates is recorded here, so soundsLooping and the laugh test
		// can count them.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		launch();
	}

	/**
	 * Starts a game from the menu with Alchemistry, Bless, Blind and Curse, and a fixed deal.
	 */
	private void begin() {
		tap(360, 215);
		pause(200);
		for (int y : new int[] { 191, 226, 261, 296 }) {
			tap(100, y);
		}
		game = game();
		player1 = game.getPlayer1();
		ai = game.getPlayer2();
		// Seeding and shuffling before the last menu tap makes every run get the same deal.
		game.getRandom().setSeed(7);
		game.getDeck().shuffleTheDeck();
		// Repeated until the board is on screen, since the first tap may be dropped while an
		// earlier one is still being handled.
		tapUntil(666, 420, "the game screen", () -> screen() instanceof Board);
		// the dealt cards reach their places
		pause(500);
	}

	/**
	 * New cards, in place in the hand, the player's face up.
	 */
	private void deal(Player player, int... ids) {
		hand(player, ids);
		for (int i = 0; i < 5; i++) {
			AnimatedCard card = player.getHand().getCard(i);
			// setLocation puts each card at its place right away, so the test needs no wait for
			// animation.
			card.setLocation(i * 100 + 25, player == player1 ? restY() : 3);
			if (player == player1) {
				card.flip();
			}
		}
	}

	/**
	 * Taps again while a tap brings no change: a press that comes while the last one is still
	 * handled is dropped, as on the phone.
	 */
	private void tapUntil(int x, int y, String what, BooleanSupplier condition) {
		// Up to ten taps, and after each one up to 1.5 seconds of polling; the message names what
		// never happened.
		for (int tries = 0; tries < 10 && !condition.getAsBoolean(); tries++) {
			tap(x, y);
			long end = System.currentTimeMillis() + 1500;
			while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
				pause(20);
			}
		}
		assertTrue(what, condition.getAsBoolean());
	}

	private int cardX(int slot) {
		// Board puts slot i's left edge at i * 100 + 25, so this point lies 38 units inside that
		// card.
		return slot * 100 + 63;
	}

	private int restY() {
		// The same resting height that Board's moveCard computes for an unmarked card of the
		// player.
		return displayInfo.getHeight() - ((int) (5 / displayInfo.getScaleFactor(true)) + player1.getHand().getCard(0).getHeight());
	}

	/**
	 * Marks the first card, taps the deck, then taps to continue.
	 */
	private void exchangeOnce() {
		int times = game.getTimesExchanged();
		// The count is read before the exchange so that the second step can wait for exactly one
		// more.
		tapUntil(cardX(0), 420, "marked", () -> player1.getExchangeStatus(0));
		tapUntil(DECK_X, DECK_Y, "exchanged", () -> game.getTimesExchanged() == times + 1);
		// Continuing is done once the first card is back at rest and touches are accepted again.
		tapUntil(FREE_X, FREE_Y, "continued", () -> player1.getHand().getCard(0).getTargetLocation(false) == restY() && !game.isKeysLocked());
		pause(100);
	}

	private long soundsLooping() {
		// Only the looping players count, which at most is the board's wind sound.
		return players.stream().filter(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED && p.isLooping()).count();
	}

	@Test
	public void cardsAreMarkedAndReplacedThreeTimesARound() {
		begin();
		for (int i = 0; i < 5; i++) {
			assertFalse(player1.getHand().getCard(i).isBacksideUp());
			assertTrue(ai.getHand().getCard(i).isBacksideUp());
		}
		AnimatedCard card = player1.getHand().getCard(1);
		tapUntil(cardX(1), 420, "marked", () -> player1.getExchangeStatus(1));
		// Marking moves the card's target up by 50; the test takes that 50 as it is, so it relies
		// on a scale factor that leaves it unchanged.
		assertEquals("it rises", restY() - 50, card.getTargetLocation(false));
		tapUntil(cardX(1), 420, "unmarked", () -> !player1.getExchangeStatus(1));
		assertEquals(restY(), card.getTargetLocation(false));
		tapUntil(cardX(1), 420, "marked again", () -> player1.getExchangeStatus(1));
		// near the deck's right edge
		tapUntil(DECK_X + 62, DECK_Y, "exchanged", () -> game.getTimesExchanged() == 1);
		assertNotEquals(card, player1.getHand().getCard(1));
		assertTrue(game.getDiscardPile().getCards().contains(card));

		tapUntil(FREE_X, FREE_Y, "continued", () -> !player1.getExchangeStatus(1));
		pause(100);
		exchangeOnce();
		assertTrue(game.isExchangePhase());
		exchangeOnce();
		waitUntil("the trick", () -> game.isTrickPhase());
	}

	@Test
	public void atFortyTwoThePlayersTapRunsTheExchangeWithoutMarks() {
		begin();
		player1.increaseScore(42);
		AnimatedCard card = player1.getHand().getCard(0);
		// At 42 points exchangePhaseTouched calls readyForExchange before it looks at the cards,
		// so the tapped card is neither marked nor replaced.
		tapUntil(cardX(0), 420, "exchanged", () -> game.getTimesExchanged() == 1);
		assertFalse(player1.getExchangeStatus(0));
		assertEquals(card, player1.getHand().getCard(0));
	}

	@Test
	public void aTappedSpellIsCastAndAnUnavailableOneShowsItsDescription() {
		begin();
		tapUntil(600, 450, "Curse cast", () -> ai.isCursed());
		assertEquals(1, player1.getMana());

		// The press is held with no release, and the panel's colour is sampled while it is down
		// and again once it has been released.
		touch(MotionEvent.ACTION_DOWN, 600, 380);
		pause(150);
		int panel = draw(screen()).getPixel(300, 270);
		assertTrue("Bless's description", Color.blue(panel) > Color.red(panel) + 60);
		touch(MotionEvent.ACTION_UP, 600, 380);
		pause(150);
		panel = draw(screen()).getPixel(300, 270);
		assertFalse(Color.blue(panel) > Color.red(panel) + 60);
		// Mana is still 1, which shows the unavailable Bless was not cast.
		assertEquals("Bless was not cast", 1, player1.getMana());
	}

	@Test
	public void theAICastsItsSpellsWithAnEvilLaugh() {
		begin();
		ai.getSpellBook().getSpells().clear();
		ai.getSpellBook().getSpells().add(new Bless(displayInfo, 0, 0));
		ai.increaseMana(10);
		ai.resetExchangeStatus();
		for (int i = 0; i < 3; i++) {
			ai.swapExchangeStatus(i);
		}
		int sounds = players.size(), mana = ai.getMana();
		// The tap that continues runs beginExchange, where the AI may cast; a new MediaPlayer
		// created after that is taken as the laugh.
		exchangeOnce();
		assertTrue("Bless cast", ai.getMana() < mana);
		waitUntil("the laugh", () -> players.size() > sounds);
	}

	@Test
	public void aPlayerWithFifteenIsAskedAndTheCallerLeadsTheTrick() {
		begin();
		player1.increaseScore(15);
		exchangeOnce();
		exchangeOnce();
		exchangeOnce();
		waitUntil("the question", () -> game.isHauntPhase());
		// The AI's empty pile shows that the player, who said haunt, leads the trick.
		tapUntil(125, 200, "haunt said", () -> game.isTrickPhase());
		assertTrue(game.hauntSaid());
		assertEquals(0, ai.getTrickCardPile().getSize());
	}

	@Test
	public void theLedSuitIsFollowedAndTheLastRoundsWinnerTakesTheTrick() {
		begin();
		exchangeOnce();
		exchangeOnce();
		exchangeOnce();
		waitUntil("the trick", () -> game.isTrickPhase() && !game.isKeysLocked());
		deal(player1, 5, 48, 47, 46, 4);
		deal(ai, 1, 12, 11, 10, 9);
		// The AI forgets what it had seen before these hands were dealt.
		ai.reset();
		int[] score = { player1.getScore(), ai.getScore() }, mana = { player1.getMana(), ai.getMana() };

		// 5H led, the AI follows with 9H, wins and leads
		tapUntil(cardX(0), 420, "led", () -> player1.isCardPlayed(0));
		waitUntil("the AI's lead", () -> !game.isKeysLocked() && ai.getTrickCardPile().getSize() == 2);
		assertEquals(9, ai.getTrickCardPile().getCard(0).getID());
		tap(cardX(1), 420);
		pause(300);
		// A club is refused because the player still holds a heart.
		assertFalse("a club is refused while the player holds a heart", player1.isCardPlayed(1));
		for (int slot : new int[] { 4, 1, 2, 3 }) {
			tapUntil(cardX(slot), 420, "played", () -> player1.isCardPlayed(slot));
			waitUntil("the round", () -> !game.isKeysLocked());
		}
		assertTrue(game.anyTrickWinner());
		assertTrue(game.getTrickWinner());
		assertTrue("+5 for the trick", ai.getScore() >= score[1] + 5);
		assertTrue("+3 mana each", player1.getMana() >= mana[0] + 3 && ai.getMana() >= mana[1] + 3);
		tapUntil(FREE_X, FREE_Y, "the next round", () -> game.isExchangePhase());
	}

	@Test
	public void theFirstToFiftyTwoWinsAndATapLeadsBackToTheMenuForANewGame() {
		begin();
		player1.increaseScore(60);
		// The deck tap runs the exchange, after which showWinner finds the game in its win phase.
		tapUntil(DECK_X, DECK_Y, "the win", () -> game.isWinPhase());
		tapUntil(FREE_X, FREE_Y, "the menu", () -> screen() instanceof MainMenu);
		tap(360, 215);
		pause(200);
		for (int y : new int[] { 191, 226, 261, 296 }) {
			tap(100, y);
		}
		// A new game begins from a score of 0 rather than the 60 left over from the last one.
		tapUntil(666, 420, "a new game", () -> screen() instanceof Board && game.isExchangePhase());
		assertEquals(0, player1.getScore());
	}

	@Test
	public void theMuteIconTurnsTheGameSoundOffAndOn() {
		begin();
		assertEquals(1, soundsLooping());
		tapUntil(MUTE_X, MUTE_Y, "muted", () -> soundsLooping() == 0);
		tapUntil(MUTE_X, MUTE_Y, "sounding", () -> soundsLooping() == 1);
	}

	@Test
	public void closingTheAppStopsTheSoundAndReleasesTheWakeLock() {
		begin();
		// The wake lock has to be held while the game runs and given up once the app closes.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().stop().destroy();
		waitUntil("the wake lock released", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(0, soundsLooping());
	}
}
