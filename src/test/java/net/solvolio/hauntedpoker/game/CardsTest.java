package net.solvolio.hauntedpoker.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import net.solvolio.hauntedpoker.AppTest;

import org.junit.Before;
import org.junit.Test;

/**
 * Cards, hands, the deck and a player's score and mana.
 */
public class CardsTest extends AppTest {
	private Hand hand;

	@Before
	public void setUp() {
		launch();
		hand = new Hand();
	}

	private Hand hand(int... ids) {
		hand.clear();
		for (int id : ids) {
			hand.addCard(card(id));
		}
		return hand;
	}

	@Test
	public void anIdGivesValueAndSuitWithAcesHigh() {
		int[][] idValueSuit = { { 1, 14, 0 }, { 13, 13, 0 }, { 14, 14, 1 }, { 26, 13, 1 }, { 27, 14, 2 }, { 30, 4, 2 }, { 40, 14, 3 }, { 52, 13, 3 } };
		for (int[] expected : idValueSuit) {
			Card card = card(expected[0]);
			assertEquals("value of " + expected[0], expected[1], card.getValue());
			assertEquals("suit of " + expected[0], expected[2], card.getSuite());
		}
	}

	@Test
	public void eachKindOfHandIsRecognisedAlone() {
		// 2H 2S 5D 9C KH: one pair of twos, its best suit hearts
		assertTrue(hand(2, 15, 31, 48, 13).gotPair());
		assertFalse(hand.gotTwoPair());
		assertEquals(2, hand.getPairValue());
		assertEquals(0, hand.getPairHighestSuite());
		// 5H 9S 5C 9D 3H: two pair, nines above fives, the nines' best suit spades
		assertTrue(hand(5, 22, 44, 35, 3).gotTwoPair());
		assertFalse(hand.gotPair());
		assertEquals(9, hand.getTwoPairValue(true));
		assertEquals(5, hand.getTwoPairValue(false));
		assertEquals(1, hand.getTwoPairHighestValueHighestSuite());
		// QH QS QD 4C 7H: three of a kind
		assertTrue(hand(12, 25, 38, 43, 7).gotThreeOfAKind());
		assertEquals(12, hand.getThreeOfAKindValue());
		// 7H 4S 7D 4C 7C: full house of sevens, not three of a kind
		assertTrue(hand(7, 17, 33, 43, 46).gotFullHouse());
		assertFalse(hand.gotThreeOfAKind());
		assertEquals(7, hand.getFullHouseValue());
		// four eights
		assertTrue(hand(8, 21, 34, 47, 2).gotFourOfAKind());
		assertEquals(8, hand.getFourOfAKindValue());
		// 6H 7S 8D 9C 10H: a straight topped by the ten of hearts
		assertTrue(hand(6, 20, 34, 48, 10).gotStraight());
		assertFalse(hand.gotFlush());
		assertEquals(10, hand.getStraightHighestValue());
		assertEquals(0, hand.getStraightHighestValueSuite());
		// 2D 5D 9D JD KD: a flush in diamonds
		assertTrue(hand(28, 31, 35, 37, 39).gotFlush());
		assertFalse(hand.gotStraight());
		assertEquals(2, hand.getFlushSuite());
		assertEquals(13, hand.getFlushHighestValue());
	}

	@Test
	public void straightsCountAcesHighOnly() {
		// 10S JS QD KC AH
		assertTrue(hand(23, 24, 38, 52, 1).gotStraight());
		// AH 2S 3D 4C 5H
		assertFalse(hand(1, 15, 29, 43, 5).gotStraight());
	}

	@Test
	public void onlyHeartsMakeARoyalStraightFlush() {
		// 10H JH QH KH AH
		assertTrue(hand(10, 11, 12, 13, 1).gotRoyalStraightFlush());
		// 10S JS QS KS AS is a straight flush, not a royal one
		assertFalse(hand(23, 24, 25, 26, 14).gotRoyalStraightFlush());
		assertTrue(hand.gotStraightFlush());
		assertEquals(14, hand.getStraightFlushHighestValue());
		assertEquals(1, hand.getStraightFlushSuite());
		// 9H to KH is no royal one either
		assertFalse(hand(9, 10, 11, 12, 13).gotRoyalStraightFlush());
		assertTrue(hand.gotStraightFlush());
	}

	@Test
	public void aBlessedOrCursedDrawTakesTheFirstHighOrLowCardElseTheTopCard() {
		Deck deck = new Deck(activity, displayInfo, 175, 200, new Random(1));
		deck.getCards().clear();
		// bottom to top: 3H, QS, 4D, KC, 5H
		for (int id : new int[] { 3, 25, 30, 52, 5 }) {
			deck.getCards().add(card(id));
		}
		assertEquals(25, deck.drawAMagicalCard(true).getID());
		assertEquals(3, deck.drawAMagicalCard(false).getID());
		assertEquals(52, deck.drawAMagicalCard(true).getID());
		// no high card left: the top card
		assertEquals(5, deck.drawAMagicalCard(true).getID());
		assertEquals(30, deck.drawACard().getID());
		assertEquals(0, deck.getSize());
	}

	@Test
	public void manaShortfallIsTakenFromTheScoreAndNeitherGoesBelowZero() {
		Player player = new Player(new TrickCardPile(displayInfo, 0, 0));
		assertEquals(5, player.getMana());
		player.increaseScore(10);
		player.decreaseMana(8);
		assertEquals(0, player.getMana());
		assertEquals(7, player.getScore());
		player.decreaseMana(20);
		assertEquals(0, player.getScore());
		player.increaseScore(3);
		player.decreaseScore(15);
		assertEquals(0, player.getScore());
	}
}
