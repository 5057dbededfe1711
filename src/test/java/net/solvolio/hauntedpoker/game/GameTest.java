package net.solvolio.hauntedpoker.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.solvolio.hauntedpoker.AppTest;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that Game keeps: scoring the best hand, the trick, haunt, 42 and the win at 52.
 */
public class GameTest extends AppTest {
	private Game game;
	private Player player1;
	private AI player2;

	@Before
	public void setUp() {
		game = startGame();
		player1 = game.getPlayer1();
		player2 = game.getPlayer2();
		player1.resetScoreAndMana();
		player2.resetScoreAndMana();
	}

	@Test
	public void onlyTheSingleBestHandScoresAfterEachOfTheFirstTwoExchanges() {
		// a pair of twos against two pair: only the two pair scores
		hand(player1, 2, 15, 31, 48, 13);
		hand(player2, 5, 22, 44, 35, 3);
		game.exchangeCards();
		assertEquals(0, player1.getScore());
		assertEquals(2, player2.getScore());
		assertEquals(6, player2.getMana());
		assertTrue(game.player2GotHighestHand());

		// two pairs of kings: the one with the best suit (hearts) wins the tie
		hand(player1, 13, 39, 2, 17, 45);
		hand(player2, 26, 52, 5, 20, 48);
		game.exchangeCards();
		assertEquals(1, player1.getScore());
		assertEquals(6, player1.getMana());
		assertFalse(game.player2GotHighestHand());

		// a flush after the third exchange scores nothing
		hand(player1, 28, 31, 35, 37, 39);
		game.exchangeCards();
		assertEquals(1, player1.getScore());
		assertEquals(2, player2.getScore());
	}

	@Test
	public void theLedSuitMustBeFollowedAndItsHigherCardWinsTheRound() {
		hand(player1, 5, 48, 47, 46, 4);
		hand(player2, 1, 12, 11, 10, 9);
		player2.reset();
		game.proceedToNextPhase();
		assertTrue(game.isTrickPhase());

		// the player leads 5H, the AI follows with a heart and wins, so it leads the next round
		game.playCard(0);
		assertEquals(9, player2.getTrickCardPile().getCard(0).getID());
		assertEquals(2, player2.getTrickCardPile().getSize());
		assertEquals(0, player2.getTrickCardPile().getLastCard().getSuite());

		// holding 4H, the player may not answer with a club
		game.playCard(1);
		assertFalse(player1.isCardPlayed(1));
		assertEquals(1, player1.getTrickCardPile().getSize());
		game.playCard(4);
		assertTrue(player1.isCardPlayed(4));
		assertFalse(game.anyTrickWinner());
	}

	@Test
	public void aHauntIsWonForFifteenAndLostForFifteenAtTheFirstLostRound() {
		player1.increaseScore(20);
		game.proceedToNextPhase();
		assertTrue(game.isHauntPhase());
		game.sayHaunt(false);
		hand(player1, 2, 15, 28, 41, 16);
		hand(player2, 1, 14, 27, 40, 17);
		game.proceedToNextPhase();
		assertEquals("the caller leads", 0, player2.getTrickCardPile().getSize());
		game.playCard(0);
		assertTrue(game.anyTrickWinner());
		assertEquals(5, player1.getScore());

		// the next round: the player, at 20 again, wins every round of a haunt
		game.proceedToNextPhase();
		assertTrue(game.isExchangePhase());
		player1.increaseScore(15);
		player2.resetScoreAndMana();
		game.proceedToNextPhase();
		game.sayHaunt(false);
		hand(player1, 1, 14, 27, 40, 26);
		hand(player2, 2, 15, 28, 41, 16);
		game.proceedToNextPhase();
		for (int i = 0; i < 5; i++) {
			game.playCard(i);
		}
		assertTrue(game.anyTrickWinner());
		assertFalse(game.getTrickWinner());
		assertEquals(35, player1.getScore());
		assertEquals(5, player1.getMana());
	}

	@Test
	public void atFortyTwoTheAIMarksNoCardsForTheExchange() {
		player1.increaseScore(40);
		player2.increaseScore(43);
		game.proceedToNextPhase();
		game.proceedToNextPhase();
		game.proceedToNextPhase();
		assertTrue(game.isExchangePhase());
		assertEquals(0, player2.numberOfCardsToExchange());
	}

	@Test
	public void theGameIsWonAtFiftyTwoOnlyWithUnequalScores() {
		hand(player1, 2, 18, 35, 50, 13);
		hand(player2, 3, 19, 36, 51, 8);
		player1.increaseScore(52);
		player2.increaseScore(52);
		game.exchangeCards();
		assertTrue(game.isExchangePhase());
		player2.increaseScore(1);
		game.exchangeCards();
		assertTrue(game.isWinPhase());
	}
}
