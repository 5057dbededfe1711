package net.solvolio.hauntedpoker.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.solvolio.hauntedpoker.AppTest;

import org.junit.Before;
import org.junit.Test;

/**
 * The computer's choices: its exchanges, its haunt, its cards in the trick and its memory.
 */
public class AITest extends AppTest {
	private Game game;
	private Player player1;
	private AI ai;

	@Before
	public void setUp() {
		game = startGame();
		player1 = game.getPlayer1();
		ai = game.getPlayer2();
		player1.resetScoreAndMana();
		ai.resetScoreAndMana();
		ai.reset();
	}

	private String marks() {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			marks.append(ai.getExchangeStatus(i) ? 'x' : '.');
		}
		return marks.toString();
	}

	@Test
	public void itKeepsWhatScoresAndExchangesTheRest() {
		// three sevens, 2C and 4C: the clubs go
		hand(ai, 7, 20, 33, 41, 43);
		ai.selectCardsToExchange();
		assertEquals("...xx", marks());
		assertEquals((int) (75 / displayInfo.getScaleFactor(false)), ai.getHand().getCard(3).getTargetLocation(false));

		// a flush led by a queen is thrown away whole, one led by a king is kept
		ai.resetExchangeStatus();
		hand(ai, 28, 31, 35, 37, 38);
		ai.selectCardsToExchange();
		assertEquals("xxxxx", marks());
		ai.resetExchangeStatus();
		hand(ai, 28, 31, 35, 37, 39);
		ai.selectCardsToExchange();
		assertEquals(".....", marks());
	}

	@Test
	public void itSaysHauntWithStrongCardsOrAgainstAPlayerNearTheEnd() {
		hand(ai, 2, 16, 30, 44, 7);
		assertFalse(ai.gonnaSayHaunt());
		hand(ai, 1, 14, 27, 13, 26);
		assertTrue(ai.gonnaSayHaunt());
		hand(ai, 2, 16, 30, 44, 7);
		player1.increaseScore(47);
		assertTrue(ai.gonnaSayHaunt());
	}

	@Test
	public void itLeadsItsWeakestCardAndFollowsCheaplyOrThrowsItsWeakest() {
		game.proceedToNextPhase();
		hand(ai, 2, 22, 39, 44, 42);
		ai.playCard();
		assertEquals("2H, its weakest card", 2, ai.getTrickCardPile().getLastCard().getID());

		// the player leads QH: 5H is sure to lose, so the AI gives it rather than a winner
		hand(ai, 1, 13, 5, 20, 33);
		ai.resetCardsPlayed();
		AnimatedCard queen = card(12);
		player1.getTrickCardPile().addCard(queen);
		ai.playerCardSeen(queen);
		ai.playCard(0);
		assertEquals(5, ai.getTrickCardPile().getLastCard().getID());
		assertFalse("a played card is no longer the player's", ai.isCardSeenOther(queen));

		// the player leads JH: no heart is sure to lose, KH is the cheapest sure winner
		AnimatedCard jack = card(11);
		player1.getTrickCardPile().addCard(jack);
		ai.playerCardSeen(jack);
		ai.playCard(0);
		assertEquals(13, ai.getTrickCardPile().getLastCard().getID());

		// without a club it throws its weakest card, face down
		player1.getTrickCardPile().addCard(card(44));
		ai.playCard(3);
		assertEquals(20, ai.getTrickCardPile().getLastCard().getID());
		assertTrue(ai.getTrickCardPile().getLastCard().isBacksideUp());
	}

	@Test
	public void itLeadsTheSuitThatThePlayerHasRunOutOf() {
		game.proceedToNextPhase();
		hand(ai, 2, 22, 39, 44, 42);
		ai.playerOutOfCardsInSuite(1);
		ai.playCard();
		assertEquals("9S, its only spade", 22, ai.getTrickCardPile().getLastCard().getID());

		// following a heart, it keeps that spade and follows suit
		ai.resetCardsPlayed();
		player1.getTrickCardPile().addCard(card(5));
		ai.playCard(0);
		assertEquals("2H, its only heart", 2, ai.getTrickCardPile().getLastCard().getID());

		ai.reset();
		ai.resetCardsPlayed();
		ai.playCard();
		assertEquals("forgotten after a reset", 2, ai.getTrickCardPile().getLastCard().getID());
	}
}
