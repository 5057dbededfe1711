/*
 * Checks each spell's mana and score cost, its effect on both hands and its undoing, and when it
 * is offered. `start` builds a game that holds the given spells, resets both players' score and
 * mana, and deals each a fixed hand. Player1's hand lies face up in the lower row and player2's
 * hand lies in the upper row. Spells are cast with `doAction(game, caster, target)`. Hands are
 * compared as sets of card IDs, so a swap can be checked whatever the slot order. Whether a spell
 * is offered is read from `available`, after `setAvailability` has been called.
 */
package net.solvolio.hauntedpoker.spells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import net.solvolio.hauntedpoker.AppTest;
import net.solvolio.hauntedpoker.game.AI;
import net.solvolio.hauntedpoker.game.Game;
import net.solvolio.hauntedpoker.game.Player;

import org.junit.Test;

/**
 * Each spell's cost, effect, its undoing and when it is offered.
 */
public class SpellsTest extends AppTest {
	private Game game;
	private Player player1;
	private AI player2;

	/**
	 * The resets come after `startGame`, so every mana and score assertion counts from the reset
	 * values rather than from what the game set up.
	 */
	private void start(Spell... spells) {
		game = startGame(spells);
		player1 = game.getPlayer1();
		player2 = game.getPlayer2();
		player1.resetScoreAndMana();
		player2.resetScoreAndMana();
		seat(player1, 2, 18, 35, 50, 13);
		seat(player2, 3, 19, 36, 51, 8);
	}

	/**
	 * New cards in their places, the player's face up.
	 */
	private void seat(Player player, int... ids) {
		hand(player, ids);
		for (int i = 0; i < 5; i++) {
			if (player == player1) {
				player.getHand().getCard(i).flip();
			}
			// Each card is sent to its slot's x position, in row y 369 for player1 and y 3 for
			// player2.
			player.getHand().getCard(i).setTargetLocation(slotX(i), player == player1 ? 369 : 3, 1);
		}
	}

	/**
	 * The x position is computed in unscaled units and then divided by the scale factor. For slot
	 * 2 with a factor of 2, this gives (200 + 25) / 2, which the cast truncates to 112.
	 */
	private int slotX(int slot) {
		return (int) ((slot * 100 + 25) / displayInfo.getScaleFactor(true));
	}

	/**
	 * The IDs go into a set, so that a hand can be compared after cards have moved between slots.
	 */
	private Set<Integer> ids(Player player) {
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < 5; i++) {
			ids.add(player.getHand().getCard(i).getID());
		}
		return ids;
	}

	/**
	 * Counts the IDs found in both sets. For example, {2, 18, 35} and {18, 35, 8} give 2.
	 */
	private int shared(Set<Integer> a, Set<Integer> b) {
		Set<Integer> both = new HashSet<Integer>(a);
		both.retainAll(b);
		return both.size();
	}

	@Test
	public void eachSpellTakesItsCostAndActsAtOnce() {
		start();
		player1.increaseScore(3);
		new Alchemistry(displayInfo, 0, 0).doAction(game, player1, player2);
		// Alchemistry turns 1 score into 7 mana, so the score falls from 3 to 2.
		assertEquals(2, player1.getScore());
		assertEquals(7, player1.getMana());

		player2.increaseScore(4);
		new DrainScore(displayInfo, 0, 0).doAction(game, player1, player2);
		// DrainScore takes 1 from the opponent's score of 4 and costs 3 mana, leaving player1 with
		// 4.
		assertEquals(3, player2.getScore());
		assertEquals(4, player1.getMana());

		Set<Integer> mine = ids(player1), theirs = ids(player2);
		new ExchangeRandomCard(displayInfo, 0, 0).doAction(game, player1, player2);
		assertEquals(2, player1.getMana());
		// Exactly one card has moved each way, at a cost of 2 mana.
		assertEquals(1, shared(ids(player1), theirs));
		assertEquals(1, shared(ids(player2), mine));

		// cast by the AI, its new card (an ace or a king, which it keeps) goes into the slot of the
		// card it gave
		seat(player1, 1, 14, 27, 40, 13);
		mine = ids(player1);
		new ExchangeRandomCard(displayInfo, 0, 0).doAction(game, player2, player1);
		// Only the card that came from player1 is checked, against the x position of its slot.
		for (int i = 0; i < 5; i++) {
			if (mine.contains(player2.getHand().getCard(i).getID())) {
				assertEquals(slotX(i), player2.getHand().getCard(i).getTargetLocation(true));
			}
		}

		mine = ids(player1);
		theirs = ids(player2);
		// Player1's mana goes from 2 to 12, and ExchangeCards leaves it at 0.
		player1.increaseMana(10);
		new ExchangeCards(displayInfo, 0, 0).doAction(game, player1, player2);
		assertEquals(0, player1.getMana());
		assertEquals(theirs, ids(player1));
		assertEquals(mine, ids(player2));
		for (int i = 0; i < 5; i++) {
			// Once the hands are swapped, the cards are turned by their new owner, so player1's
			// cards are face up and player2's are face down.
			assertFalse(player1.getHand().getCard(i).isBacksideUp());
			assertTrue(player2.getHand().getCard(i).isBacksideUp());
		}

		// without the mana nothing happens
		new ExchangeCards(displayInfo, 0, 0).doAction(game, player1, player2);
		assertEquals(mine, ids(player2));

		// MagicVision takes the mana from 6 to 0.
		player1.increaseMana(6);
		MagicVision magicVision = new MagicVision(displayInfo, 0, 0);
		magicVision.doAction(game, player1, player2);
		assertEquals(0, player1.getMana());
		assertTrue(game.isMagicVisionInUse());
		assertFalse(player2.getHand().getCard(0).isBacksideUp());
		magicVision.restoreAction(game, player1, player2);
		assertFalse(game.isMagicVisionInUse());
		assertTrue(player2.getHand().getCard(0).isBacksideUp());

		// cast by the AI, it learns the player's cards
		seat(player1, 6, 21, 38, 45, 11);
		player2.increaseMana(6);
		new MagicVision(displayInfo, 0, 0).doAction(game, player2, player1);
		assertTrue(player2.isCardSeenOther(player1.getHand().getCard(0)));
	}

	@Test
	public void blessCurseAndBlindLastUntilTheNextExchange() {
		launch();
		Bless bless = new Bless(displayInfo, 0, 0);
		Curse curse = new Curse(displayInfo, 0, 0);
		Blind blind = new Blind(displayInfo, 0, 0);
		start(bless, curse, blind);
		player1.increaseMana(15);
		bless.doAction(game, player1, player2);
		bless.doAction(game, player1, player2);
		// Bless costs 3 mana (15 to 12), so Curse and Blind together cost the remaining 8, leaving
		// 4.
		assertEquals("a second Bless is refused", 12, player1.getMana());
		curse.doAction(game, player1, player2);
		blind.doAction(game, player1, player2);
		assertEquals(4, player1.getMana());
		assertTrue(player1.isBlessed());
		assertTrue(player2.isCursed());
		assertFalse("blindness begins with the exchange", player2.isBlind());

		// from the bottom: KH, 3S, QD, 4C, and 2H on top
		game.getDeck().getCards().clear();
		for (int id : new int[] { 13, 16, 38, 43, 2 }) {
			game.getDeck().getCards().add(card(id));
		}
		// Both players mark slot 0 for the exchange, so each draws exactly one card from the
		// prepared deck.
		player1.swapExchangeStatus(0);
		player2.swapExchangeStatus(0);
		game.exchangeCards();
		assertEquals("blessed: a high card", 13, player1.getHand().getCard(0).getID());
		assertEquals("cursed: a low card", 16, player2.getHand().getCard(0).getID());
		assertFalse(player1.isBlessed());
		assertFalse(player2.isCursed());
		assertTrue(player2.isBlind());

		// After its status is reset, the AI chooses again while blind, and it chooses nothing.
		player2.resetExchangeStatus();
		player2.selectCardsToExchange();
		assertEquals("a blind AI exchanges nothing", 0, player2.numberOfCardsToExchange());
		// This second exchange is the one that ends the blindness.
		game.exchangeCards();
		assertFalse(player2.isBlind());
	}

	@Test
	public void spellsAreOfferedByManaPhaseAndExchangeCount() {
		launch();
		Bless bless = new Bless(displayInfo, 0, 0);
		Blind blind = new Blind(displayInfo, 0, 0);
		Alchemistry alchemistry = new Alchemistry(displayInfo, 0, 0);
		DrainScore drainScore = new DrainScore(displayInfo, 0, 0);
		start(bless, blind, alchemistry, drainScore);
		player1.increaseMana(2);
		bless.setAvailability(game);
		alchemistry.setAvailability(game);
		drainScore.setAvailability(game);
		// At 2 mana, Bless is not yet offered.
		assertFalse("7 mana", bless.available);
		assertFalse("no score to pay with", alchemistry.available);
		assertFalse("no score to drain", drainScore.available);

		// At 3 mana, Bless is offered. Each player now has 1 score, so Alchemistry and DrainScore
		// are offered too.
		player1.increaseMana(1);
		player1.increaseScore(1);
		player2.increaseScore(1);
		bless.setAvailability(game);
		alchemistry.setAvailability(game);
		drainScore.setAvailability(game);
		assertTrue(bless.available && alchemistry.available && drainScore.available);

		// Two exchanges are made before any spell is checked again.
		game.exchangeCards();
		game.exchangeCards();
		player1.increaseMana(20);
		blind.setAvailability(game);
		bless.setAvailability(game);
		assertFalse("Blind only before the second exchange", blind.available);
		assertTrue(bless.available);

		game.exchangeCards();
		bless.setAvailability(game);
		assertFalse("nothing after the third exchange", bless.available);
		// Leaving the exchange phase withdraws even a spell that mana and score would allow.
		game.proceedToNextPhase();
		alchemistry.setAvailability(game);
		assertFalse("nothing in the trick", alchemistry.available);
	}
}
