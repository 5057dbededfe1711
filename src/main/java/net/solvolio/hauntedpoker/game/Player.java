/*
 * Keeps one player's state for a round: a hand indexed 0 to 4 with matching flags for cards
 * already played in a trick and cards marked for exchange, plus score, mana, a spell book and
 * blind, cursed, blessed and ready flags. decreaseMana and decreaseScore never leave score below
 * zero, and decreaseMana never leaves mana below zero.
 */
package net.solvolio.hauntedpoker.game;

import net.solvolio.hauntedpoker.spells.SpellBook;

public class Player {
	protected SpellBook spellBook;
	private TrickCardPile trickCardPile;
	private boolean[] cardsPlayed;
	private Hand hand;
	private boolean[] exchange;

	private int numberOfCardsPriviousExchanged;
	private boolean blind;
	private boolean ready;
	private int score;
	private int mana;
	private boolean cursed;
	private boolean blessed;

	public Player(TrickCardPile trickCardPile) {
		super();
		this.trickCardPile = trickCardPile;
		blind = false;
		// Both flag arrays are fixed at five entries, so every index argument must be 0 to 4.
		cardsPlayed = new boolean[5];
		exchange = new boolean[5];
		hand = new Hand();
		numberOfCardsPriviousExchanged = 0;
		resetScoreAndMana();
	}

	public void clearCards() {
		hand.clear();
	}

	/**
	 * With mana 2, score 10 and num 5, mana becomes -3, so score drops to 7 and mana to 0.
	 */
	public void decreaseMana(int num) {
		mana -= num;
		if (mana < 0) {
			// Missing mana is taken from the score instead
			score += mana;
			mana = 0;
		}
		if (score < 0) {
			score = 0;
		}
	}

	public void decreaseScore(int num) {
		score -= num;
		if (score < 0) {
			score = 0;
		}
	}

	public boolean getExchangeStatus(int index) {
		return exchange[index];
	}

	public Hand getHand() {
		return hand;
	}

	public int getMana() {
		return mana;
	}

	public int getScore() {
		return score;
	}

	public SpellBook getSpellBook() {
		return spellBook;
	}

	public TrickCardPile getTrickCardPile() {
		return trickCardPile;
	}

	public void giveCard(AnimatedCard card) {
		hand.addCard(card);
	}

	public void giveNewSpellBook(SpellBook spellBook) {
		this.spellBook = spellBook;
	}

	public void increaseMana(int num) {
		mana += num;
	}

	public void increaseScore(int num) {
		score += num;
	}

	public boolean isBlessed() {
		return blessed;
	}

	public boolean isBlind() {
		return blind;
	}

	public boolean isCursed() {
		return cursed;
	}

	public boolean isCardPlayed(int index) {
		return cardsPlayed[index];
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Only slots not yet played are checked, and the hand is read at the same index, so the hand
	 * must hold a card at each such index.
	 */
	public boolean isThereAnyCardsLeftInSuite(int suit) {
		for (int i = 0; i < 5; i++) {
			if (cardsPlayed[i] == false) { // True means played
				if (hand.getCard(i).getSuite() == suit) {
					return true;
				}
			}
		}
		return false;
	}

	public int numberOfCardsPriviousExchanged() {
		return numberOfCardsPriviousExchanged;
	}

	public int numberOfCardsToExchange() {
		int number = 0;
		for (int i = 0; i < exchange.length; i++) {
			if (exchange[i]) {
				number++;
			}
		}
		return number;
	}

	public void removeSpellBook() {
		spellBook = null;
	}

	public void resetCardsPlayed() {
		for (int i = 0; i < 5; i++) {
			this.cardsPlayed[i] = false;
		}
	}

	public void resetExchangeStatus() {
		// The count is taken before the flags are cleared; swapping these steps would always
		// record zero.
		numberOfCardsPriviousExchanged = numberOfCardsToExchange();
		for (int i = 0; i < 5; i++) {
			exchange[i] = false;
		}
	}

	public void resetScoreAndMana() {
		score = 0;
		// New and reset players start with no score and five mana.
		mana = 5;
	}

	public void setBlessed(boolean blessed) {
		this.blessed = blessed;
	}

	public void setBlindness(boolean blind) {
		this.blind = blind;
	}

	public void setCardPlayed(int index) {
		cardsPlayed[index] = true;
	}

	public void setCursed(boolean cursed) {
		this.cursed = cursed;
	}

	public void swapExchangeStatus(int index) {
		exchange[index] = !exchange[index];
	}

}
