/*
 * Runs one two-player card game from deal to win: hands of five are dealt from a shared deck, up
 * to three exchange rounds replace marked cards and award score and mana for the best poker hand,
 * an optional haunt can be called, and a five-card trick is played before all cards return to the
 * deck for the next round. The integer status selects the phase (0 not started, 1 exchange, 2
 * haunt, 3 trick, 4 or more win or round end), and proceedToNextPhase moves it forward while
 * exchangeCards and playCard act within a phase. In single player the AI held in player2 is called
 * directly. In multiplayer the same steps send messages through the connection handler's output
 * stream and poll volatile flags every 15 ms until another thread reports the peer's reply through
 * setters such as setCardsRecieved, syncValueRecieved and syncAckRecieved. After key steps both
 * sides compare a checksum of the whole table state to detect divergence.
 */
package net.solvolio.hauntedpoker.game;

import android.content.Context;

import java.io.IOException;
import java.util.Random;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.online.ConnectionHandler;
import net.solvolio.hauntedpoker.spells.Spell;
import net.solvolio.hauntedpoker.spells.SpellBook;

/**
 * Owns the deck, the discard pile and both players; the board is only written to, for messages,
 * the status panel and the haunt buttons.
 */
public class Game {
	private Board board;
	private Context context;
	private boolean singlePlayer;
	/**
	 * Raised through setCardsRecieved once the creator's deck has arrived; the joining side waits
	 * on it and lowers it again so the next round waits anew.
	 */
	private volatile boolean cardsRecieved;
	/**
	 * Set on the joining side when the checksum it received differs from its own; read through
	 * isOutOfSync.
	 */
	private volatile boolean outofsync;
	/**
	 * Raised by either syncValueRecieved or syncAckRecieved and lowered by waitForSyncValue once
	 * its wait ends.
	 */
	private volatile boolean syncValueRecieved;
	/**
	 * Written before the volatile flag is raised, so the thread that sees the flag also sees this
	 * value under the Java memory model.
	 */
	private short syncValue;
	
	private ConnectionHandler connectionHandler;
	
	/**
	 * False when checkForWinner fires after an exchange or at the start of a trick, true when it
	 * fires right after new hands are dealt.
	 */
	private boolean playerWonDuringTheTrick;
	
	/**
	 * Set by each scoring pass that finds at least a pair; a pass with no pair anywhere leaves the
	 * previous value in place.
	 */
	private boolean player2GotHighestHand;
	
	/**
	 * Raised when any send fails or through setDisconnected; it ends waitForSyncValue's polling
	 * and skips the checksum comparison.
	 */
	private volatile boolean disconnected;
	
	/**
	 * Passed as the boolean argument of getScaleFactor when converting base-unit coordinates to
	 * screen pixels.
	 */
	private static final boolean X = true;
	private static final boolean Y = false;
	
	// The exchange phase's prompts, which the board shows too
	static final String EXCHANGE_MESSAGE = "Click on the cards you want to exchange then click on the deck.";
	static final String NO_EXCHANGE_MESSAGE = "You are not allowed to exchange any cards, click anywhere to continue.";
	
	// Sizes of screen and random number generator
	private DisplayInfo displayInfo;
	/**
	 * The same generator is given to the deck and exposed through getRandom.
	 */
	private Random random;
	
	// Player variables
	private Player player1;
	/**
	 * In multiplayer this object stands for the remote opponent; its hand and trick pile are
	 * filled locally from the shared deck.
	 */
	private AI player2;
	
	// Card related variables
	private Deck deck;
	private CardPile discardPile;

	/**
	 * 0 until startGame deals, then 1 exchange, 2 haunt decision, 3 trick, 4 or more win or round
	 * end, as the is...Phase getters read it.
	 */
	private int status;
	/**
	 * Counts exchanges in the current round; only the first two award points, and it returns to 0
	 * at each round end.
	 */
	private int timesExchanged;
	
	private boolean haunt;
	/**
	 * Meaningful only while haunt is true; it tells whether the opponent or the local player
	 * called it.
	 */
	private boolean player2SaidHaunt;
	/**
	 * Who led the current pair of trick cards; whoWonTheRound uses it when the two cards differ in
	 * suit.
	 */
	private boolean player2StartedTheRound;
	
	/**
	 * Who deals and draws first and leads the trick; it flips at every round end, and a haunt
	 * hands the lead to its caller.
	 */
	private boolean player2Starts;
	
	/**
	 * True while a phase method runs, so input handlers reading isKeysLocked can ignore clicks in
	 * that time.
	 */
	private boolean keysLocked;
	
	private boolean player2WonTheTrick;
	/**
	 * Set when five pairs have been played or a haunt has failed early; cleared when a new trick
	 * starts.
	 */
	private boolean trickFinnished;
	
	private boolean magicVisionInUse;
	
	/**
	 * Card spots sit at x 25, 175, 275 and 425 and y 267 in base units, each divided by the
	 * display's scale factor, for player1's trick pile, the deck, the discard pile and player2's
	 * trick pile.
	 */
	public Game(Context context, DisplayInfo displayInfo, Board board, Random random) {
		this.context = context;
		this.displayInfo = displayInfo;
		this.board = board;
		this.random = random;
		
		player1 = new Player(new TrickCardPile(displayInfo, (int) (25/displayInfo.getScaleFactor(X)), (int) (267/displayInfo.getScaleFactor(Y))));
		player2 = new AI(context, displayInfo, this, new TrickCardPile(displayInfo, (int) (425/displayInfo.getScaleFactor(X)), (int) (267/displayInfo.getScaleFactor(Y))));
		deck = new Deck(context, displayInfo, (int) (175/displayInfo.getScaleFactor(X)), (int) (267/displayInfo.getScaleFactor(Y)), random);
		discardPile = new CardPile(displayInfo, (int) (275/displayInfo.getScaleFactor(X)), (int) (267/displayInfo.getScaleFactor(Y)));
		
		haunt = false;

		keysLocked = false;
		
		player2Starts = false;
		
		// Status 0 is what lets startGame deal the first hands.
		status = 0;
		timesExchanged = 0;
		
		cardsRecieved = false;
		
		disconnected = false;
		
		outofsync = false;
		syncValue = 0;
		syncValueRecieved = false;
		
		magicVisionInUse = false;
	}
	
	/**
	 * True once the trick is decided, either after the fifth pair or when a haunt failed early.
	 */
	public boolean anyTrickWinner() {
		return trickFinnished;
	}
	
	/**
	 * Folds the whole table into one short that both peers can compare. Deck IDs are added and
	 * subtracted in turn, so order matters: IDs 3, 7, 2 give 3 − 7 + 2 = −2. Discard IDs count
	 * twice, trick-pile IDs three times, hand cards by value rather than ID, and each slot marked
	 * for exchange adds its index, so marks on slots 1 and 3 add 4. Scores and mana are added
	 * last. The short arithmetic wraps modulo 65536 without error, and the method is synchronized
	 * on this game.
	 */
	private synchronized short calculateSyncValue() {
		short syncValue = 0;
		
		boolean inc = true;
		
		for(Card c : deck.getCards()) {
			if(inc) {
				syncValue += c.getID();
			}
			else {
				syncValue -= c.getID();
			}
			
			if(inc) {
				inc = false;
			}
			else {
				inc = true;
			}
		}
		
		for(Card c : discardPile.getCards()) {
			syncValue += c.getID()*2;
		}
		
		// Assumes both hands hold exactly five cards, as after every deal.
		for(int j = 0; j < 5; j++) {
			syncValue += player1.getHand().getCard(j).getValue();
			syncValue += player2.getHand().getCard(j).getValue();
		}

		for(int j = 0; j < 5; j++) {
			syncValue += player1.getExchangeStatus(j) ? j : 0;
			syncValue += player2.getExchangeStatus(j) ? j : 0;
		}

		for(Card c : player1.getTrickCardPile().getCards()) {
			syncValue += c.getID()*3;
		}
		
		for(Card c : player2.getTrickCardPile().getCards()) {
			syncValue += c.getID()*3;
		}
		
		syncValue += player1.getScore();
		syncValue += player2.getScore();
		
		syncValue += player1.getMana();
		syncValue += player2.getMana();
		
		return syncValue;
	}
	
	/**
	 * A game ends only once a score reaches 52 and the two scores differ: 55 against 40 ends it,
	 * 52 against 52 does not.
	 */
	private boolean checkForWinner() {
		return (player1.getScore() >= 52 || player2.getScore() >= 52) && player1.getScore() != player2.getScore();
	}

	/**
	 * Both peers must call this at the same points of the game so each message pairs with the
	 * other side's wait. The creator sends its checksum and then blocks until the acknowledgement
	 * arrives; the joining side blocks for the checksum, compares it, and always answers.
	 */
	private void checkSyncValue() {
		// The side that created the server connection is the one that sends; the other side
		// checks.
		if(connectionHandler.getServerConnection().getCreator()) {
			sendSyncValue();
			
			waitForSyncValue();
		}
		else {
			waitForSyncValue();
			
			System.out.println("Sync value: " + syncValue + "   Current sync value: " + calculateSyncValue());
			System.out.flush();
			
			// This recomputes the value, so no state may change between the printed line and this
			// comparison. A lost connection brought no value to compare.
			if(!disconnected && calculateSyncValue() != syncValue) {
				sendOutOfSync();
				outofsync = true;
			}
			
			// Sent even after a mismatch, since the creator is still waiting for it.
			sendSyncAck();
		}
	}
	
	/**
	 * Carries out one exchange on the UI thread's behalf with keys locked: checksum check, AI
	 * spell choice, spell restore hooks, replacement of every marked card, scoring for the first
	 * two exchanges, post-exchange spell hooks, a second checksum check, and finally either the
	 * win phase or a return to the exchange phase (status 1) from which proceedToNextPhase moves
	 * on.
	 */
	public void exchangeCards() {
		int targetX;
		int targetY;
		
		// Lock all keys until the end of the exchange
		keysLocked = true;
		
		// The first check runs before any card moves, so both sides compare the state the marks
		// were made on.
		if(!singlePlayer) {
			checkSyncValue();
		}
		
		if(singlePlayer) {
			if(timesExchanged < 2) {
				// The AI receives false as second argument for its first two exchanges and true
				// from the third on (timesExchanged already 2).
				player2.useSpell(true, false);
			}
			else {
				player2.useSpell(true, true);
			}
		}
		
		// Each active spell gets its owner first and its opponent second; player2's spells are
		// called with the roles swapped.
		for(Spell s : player1.getSpellBook().getSpells()) {
			if(s.isActive()) {
				s.restoreAction(this, player1, player2);
			}
		}
		for(Spell s : player2.getSpellBook().getSpells()) {
			if(s.isActive()) {
				s.restoreAction(this, player2, player1);
			}
		}
		
		// Replace the cards marked for exchange
		for(int j = 0; j < 5; j++) {
			if(!player2Starts) {
				if(player1.getExchangeStatus(j)) {
					discardPile.addCard(player1.getHand().getCard(j));
					// The discarded card is flipped as it leaves the hand; the replacement is
					// flipped after its move is set up.
					player1.getHand().getCard(j).flip();
					
					// AI stuff - if the card has been seen before, remove it as card from player2's hand (this means that
					// the player has this card and this does not have to be found, player2 instead has one unknown card)
					// and add the card to the list of seen cards (so it will be found in player1's hand)
					if(singlePlayer && player2.isCardSeenOther(player1.getHand().getCard(j))) {
						player2.removeCardIfSeenAny(player1.getHand().getCard(j));
						player2.cardSeen(player1.getHand().getCard(j));
					}

					// Being blessed and cursed at once cancels out to a plain draw; blessed alone
					// draws drawAMagicalCard(true), cursed alone drawAMagicalCard(false).
					if(player1.isBlessed() && player1.isCursed()) {
						player1.getHand().setCard(j, (AnimatedCard) deck.drawACard());
					}
					else if(player1.isBlessed()) {
						player1.getHand().setCard(j, (AnimatedCard) deck.drawAMagicalCard(true));
					}
					else if(player1.isCursed()) {
						player1.getHand().setCard(j, (AnimatedCard) deck.drawAMagicalCard(false));
					}
					else {
						player1.getHand().setCard(j, (AnimatedCard) deck.drawACard());
					}
					// Slot j lands at x (j·100 + 25) base units, so slot 2 goes to 225; y keeps it
					// 55 base units plus its own height above the bottom edge, 50 higher than at
					// the deal. The move lasts 30 frames divided by the speed factor.
					targetX = (int) ((j * 100 + 25)/displayInfo.getScaleFactor(X));
					targetY = displayInfo.getHeight() - ((int) (55/displayInfo.getScaleFactor(X)) + player1.getHand().getCard(j).getHeight());
					player1.getHand().getCard(j).setTargetLocation(targetX, targetY, (int)(30/displayInfo.getSpeedFactor()));
					player1.getHand().getCard(j).flip();
				}
				
				// Create new cards
				if(player2.getExchangeStatus(j)) {
					discardPile.addCard(player2.getHand().getCard(j));

					if(player2.isBlessed() && player2.isCursed()) {
						player2.getHand().setCard(j, (AnimatedCard) deck.drawACard());
					}
					else if(player2.isBlessed()) {
						player2.getHand().setCard(j, (AnimatedCard) deck.drawAMagicalCard(true));
					}
					else if(player2.isCursed()) {
						player2.getHand().setCard(j, (AnimatedCard) deck.drawAMagicalCard(false));
					}
					else {
						player2.getHand().setCard(j, (AnimatedCard) deck.drawACard());
					}
					targetX = (int) ((j * 100 + 25)/displayInfo.getScaleFactor(X));
					// Player2's replacement rests at y 55, also 50 base units lower than its dealt
					// y of 5.
					targetY = (int) (55/displayInfo.getScaleFactor(Y));
					player2.getHand().getCard(j).setTargetLocation(targetX, targetY, (int)(30/displayInfo.getSpeedFactor()));

					if(singlePlayer) {
						// The AI records its own new card in single player only.
						player2.cardSeen(player2.getHand().getCard(j));
					}
				}
			}
			else {
				if(player2.getExchangeStatus(j)) {
					discardPile.addCard(player2.getHand().getCard(j));

					if(player2.isBlessed() && player2.isCursed()) {
						player2.getHand().setCard(j, (AnimatedCard) deck.drawACard());
					}
					else if(player2.isBlessed()) {
						player2.getHand().setCard(j, (AnimatedCard) deck.drawAMagicalCard(true));
					}
					else if(player2.isCursed()) {
						player2.getHand().setCard(j, (AnimatedCard) deck.drawAMagicalCard(false));
					}
					else {
						player2.getHand().setCard(j, (AnimatedCard) deck.drawACard());
					}
					targetX = (int) ((j * 100 + 25)/displayInfo.getScaleFactor(X));
					targetY = (int) (55/displayInfo.getScaleFactor(Y));
					player2.getHand().getCard(j).setTargetLocation(targetX, targetY, (int)(30/displayInfo.getSpeedFactor()));
						
					if(singlePlayer) {
						player2.cardSeen(player2.getHand().getCard(j));
					}
				}
				
				// Replace player 1's card if marked for exchange
				if(player1.getExchangeStatus(j)) {
					discardPile.addCard(player1.getHand().getCard(j));
					player1.getHand().getCard(j).flip();

					// AI stuff - if the card has been seen before, remove it as card from player2's hand (this means that
					// the player has this card and this does not have to be found, player2 instead has one unknown card)
					// and add the card to the list of seen cards (so it will be found in player1's hand)
					if(singlePlayer && player2.isCardSeenOther(player1.getHand().getCard(j))) {
						player2.removeCardIfSeenAny(player1.getHand().getCard(j));
						player2.cardSeen(player1.getHand().getCard(j));
					}

					if(player1.isBlessed() && player1.isCursed()) {
						player1.getHand().setCard(j, (AnimatedCard) deck.drawACard());
					}
					else if(player1.isBlessed()) {
						player1.getHand().setCard(j, (AnimatedCard) deck.drawAMagicalCard(true));
					}
					else if(player1.isCursed()) {
						player1.getHand().setCard(j, (AnimatedCard) deck.drawAMagicalCard(false));
					}
					else {
						player1.getHand().setCard(j, (AnimatedCard) deck.drawACard());
					}
					targetX = (int) ((j * 100 + 25)/displayInfo.getScaleFactor(X));
					targetY = displayInfo.getHeight() - ((int) (55/displayInfo.getScaleFactor(X)) + player1.getHand().getCard(j).getHeight());
					player1.getHand().getCard(j).setTargetLocation(targetX, targetY, (int)(30/displayInfo.getSpeedFactor()));
					player1.getHand().getCard(j).flip();
				}
			}
		}
		
		timesExchanged++;
		
		// After the third exchange timesExchanged is 3, so no points are given and the message
		// below points to the trick.
		if(timesExchanged < 3) {
			giveScoreAndManaForHands();
		}
		
		for(Spell s : player1.getSpellBook().getSpells()) {
			if(s.isActive()) {
				s.restoreActionAfterExchange(this, player1, player2);
			}
			
			if(singlePlayer) {
				// In single player every spell's availability is refreshed, active or not.
				s.setAvailability(this);
			}
		}
		for(Spell s : player2.getSpellBook().getSpells()) {
			if(s.isActive()) {
				s.restoreActionAfterExchange(this, player2, player1);
			}
			
			if(singlePlayer) {
				s.setAvailability(this);
			}
		}
		
		// The second check confirms both sides reached the same state after drawing and scoring.
		if(!singlePlayer) {
			checkSyncValue();
		}
		
		board.getMessagePanel().setText(getTimesExchanged() > 2 ? "Click anywhere to continue to the trick." : "Click anywhere to continue.");
		
		// Returning to status 1 leaves the next proceedToNextPhase call to move into the haunt
		// decision.
		if(checkForWinner()) {
			playerWonDuringTheTrick = false;
			status = 4;
		}
		else {
			status = 1;
		}
		
		// Allow keypresses again
		keysLocked = false;
	}
	
	public ConnectionHandler getConnectionHandler() {
		return connectionHandler;
	}
	
	public Deck getDeck() {
		return deck;
	}
	
	public CardPile getDiscardPile() {
		return discardPile;
	}
	
	public Player getPlayer1() {
		return player1;
	}
	
	public AI getPlayer2() {
		return player2;
	}
	
	public Random getRandom() {
		return random;
	}
	
	public int getTimesExchanged() {
		return timesExchanged;
	}
	
	public boolean getTrickWinner() {
		return player2WonTheTrick;
	}
	
	/**
	 * Deals five cards each from the top of the deck, alternating per slot with the leading player
	 * first so both peers deal identically. Player1's cards come to rest 5 base units plus their
	 * height above the bottom and are flipped; player2's rest at y 5 and are recorded by the AI.
	 */
	public void givePlayerNewHands() {
		int targetX;
		int targetY;
		
		// Clearing first means getCard(j) below refers to the card just given, since the hands
		// refill in slot order.
		player1.clearCards();
		player2.clearCards();
		
		// Give both player new set of cards
		for(int j = 0; j < 5; j++) {
			// Create new cards
			if(!player2Starts) {
				player1.giveCard((AnimatedCard) deck.drawACard());
				targetX = (int) ((j * 100 + 25)/displayInfo.getScaleFactor(X));
				targetY = displayInfo.getHeight() - ((int) (5/displayInfo.getScaleFactor(X)) + player1.getHand().getCard(j).getHeight());
				player1.getHand().getCard(j).setTargetLocation(targetX, targetY, (int) (20/displayInfo.getSpeedFactor()));
				player1.getHand().getCard(j).flip();
				
				player2.giveCard((AnimatedCard) deck.drawACard());
				targetX = (int) ((j * 100 + 25)/displayInfo.getScaleFactor(X));
				targetY = (int) (5/displayInfo.getScaleFactor(Y));
				player2.getHand().getCard(j).setTargetLocation(targetX, targetY, (int) (20/displayInfo.getSpeedFactor()));
				player2.cardSeen(player2.getHand().getCard(j));
			}
			else {
				player2.giveCard((AnimatedCard) deck.drawACard());
				targetX = (int) ((j * 100 + 25)/displayInfo.getScaleFactor(X));
				targetY = (int) (5/displayInfo.getScaleFactor(Y));
				player2.getHand().getCard(j).setTargetLocation(targetX, targetY, (int) (20/displayInfo.getSpeedFactor()));
				player2.cardSeen(player2.getHand().getCard(j));
				
				player1.giveCard((AnimatedCard) deck.drawACard());
				targetX = (int) ((j * 100 + 25)/displayInfo.getScaleFactor(X));
				targetY = displayInfo.getHeight() - ((int) (5/displayInfo.getScaleFactor(X)) + player1.getHand().getCard(j).getHeight());
				player1.getHand().getCard(j).setTargetLocation(targetX, targetY, (int) (20/displayInfo.getSpeedFactor()));
				player1.getHand().getCard(j).flip();
			}
		}
	}

	/**
	 * Awards one bonus per call: hand ranks are tested from highest to lowest and the first rank
	 * either hand holds decides, with points then mana of royal straight flush 52/21, straight
	 * flush 11/6, four of a kind 8/4, full house 6/3, flush 5/3, straight 4/2, three of a kind
	 * 3/2, two pair 2/1 and pair 1/1. Only the winner of that rank is paid and named in
	 * player2GotHighestHand.
	 */
	private void giveScoreAndManaForHands() {
		// Royal Straight Flush
		if(player1.getHand().gotRoyalStraightFlush()) {
			player1.increaseScore(52);
			player1.increaseMana(21);
			
			player2GotHighestHand = false;
			
			board.getStatusPanel().setMostValuableHandMessage("Royal Straight Flush (+52/+21)");
		}
		else if(player2.getHand().gotRoyalStraightFlush()) {
			player2.increaseScore(52);
			player2.increaseMana(21);
			
			player2GotHighestHand = true;
			
			board.getStatusPanel().setMostValuableHandMessage("Royal Straight Flush (+52/+21)");
		}
		
		// Straight Flush
		else if(player1.getHand().gotStraightFlush() && player2.getHand().gotStraightFlush()) {
			if(player1.getHand().getStraightFlushHighestValue() > player2.getHand().getStraightFlushHighestValue()) {
				player1.increaseScore(11);
				player1.increaseMana(6);
				
				player2GotHighestHand = false;
				
				board.getStatusPanel().setMostValuableHandMessage("Straight Flush (+11/+6)");
			}
			else if(player1.getHand().getStraightFlushHighestValue() < player2.getHand().getStraightFlushHighestValue()) {
				player2.increaseScore(11);
				player2.increaseMana(6);
				
				player2GotHighestHand = true;
				
				board.getStatusPanel().setMostValuableHandMessage("Straight Flush (+11/+6)");
			}
			else {
				// Equal top values fall to the suite number: the lower one wins, and an equal
				// suite goes to player2.
				if(player1.getHand().getStraightFlushSuite() < player2.getHand().getStraightFlushSuite()) {
					player1.increaseScore(11);
					player1.increaseMana(6);
					
					player2GotHighestHand = false;
					
					board.getStatusPanel().setMostValuableHandMessage("Straight Flush (+11/+6)");
				}
				else {
					player2.increaseScore(11);
					player2.increaseMana(6);
					
					player2GotHighestHand = true;
					
					board.getStatusPanel().setMostValuableHandMessage("Straight Flush (+11/+6)");
				}
			}
		}
		else if(player1.getHand().gotStraightFlush()) {
			player1.increaseScore(11);
			player1.increaseMana(6);
			
			player2GotHighestHand = false;
			
			board.getStatusPanel().setMostValuableHandMessage("Straight Flush (+11/+6)");
		}
		else if(player2.getHand().gotStraightFlush()) {
			player2.increaseScore(11);
			player2.increaseMana(6);
			
			player2GotHighestHand = true;
			
			board.getStatusPanel().setMostValuableHandMessage("Straight Flush (+11/+6)");
		}

		// 4 of a kind
		else if(player1.getHand().gotFourOfAKind() && player2.getHand().gotFourOfAKind()) {
			// No tie-break exists here: equal values go to player2.
			if(player1.getHand().getFourOfAKindValue() > player2.getHand().getFourOfAKindValue()) {
				player1.increaseScore(8);
				player1.increaseMana(4);
				
				player2GotHighestHand = false;
			
				board.getStatusPanel().setMostValuableHandMessage("Four of a Kind (+8/+4)");
			}
			else {
				player2.increaseScore(8);
				player2.increaseMana(4);
				
				player2GotHighestHand = true;
			
				board.getStatusPanel().setMostValuableHandMessage("Four of a Kind (+8/+4)");
			}
		}
		else if(player1.getHand().gotFourOfAKind()) {
			player1.increaseScore(8);
			player1.increaseMana(4);
			
			player2GotHighestHand = false;
			
			board.getStatusPanel().setMostValuableHandMessage("Four of a Kind (+8/+4)");
		}
		else if(player2.getHand().gotFourOfAKind()) {
			player2.increaseScore(8);
			player2.increaseMana(4);
			
			player2GotHighestHand = true;
			
			board.getStatusPanel().setMostValuableHandMessage("Four of a Kind (+8/+4)");
		}

		// Full house
		else if(player1.getHand().gotFullHouse() && player2.getHand().gotFullHouse()) {
			// Equal full-house values also go to player2.
			if(player1.getHand().getFullHouseValue() > player2.getHand().getFullHouseValue()) {
				player1.increaseScore(6);
				player1.increaseMana(3);
				
				player2GotHighestHand = false;

				board.getStatusPanel().setMostValuableHandMessage("Full House (+6/+3)");
			}
			else {
				player2.increaseScore(6);
				player2.increaseMana(3);
				
				player2GotHighestHand = true;

				board.getStatusPanel().setMostValuableHandMessage("Full House (+6/+3)");
			}
		}
		else if(player1.getHand().gotFullHouse()) {
			player1.increaseScore(6);
			player1.increaseMana(3);
			
			player2GotHighestHand = false;

			board.getStatusPanel().setMostValuableHandMessage("Full House (+6/+3)");
		}
		else if(player2.getHand().gotFullHouse()) {
			player2.increaseScore(6);
			player2.increaseMana(3);
			
			player2GotHighestHand = true;

			board.getStatusPanel().setMostValuableHandMessage("Full House (+6/+3)");
		}
		
		// Flush
		else if(player1.getHand().gotFlush() && player2.getHand().gotFlush()) {
			// Flushes of different suites are decided by suite alone, the lower number winning;
			// only flushes of the same suite compare their highest values, with a tie going to
			// player2.
			if(player1.getHand().getFlushSuite() != player2.getHand().getFlushSuite()) {
				if(player1.getHand().getFlushSuite() < player2.getHand().getFlushSuite()) {
					player1.increaseScore(5);
					player1.increaseMana(3);
					
					player2GotHighestHand = false;

					board.getStatusPanel().setMostValuableHandMessage("Flush (+5/+3)");
				}
				else {
					player2.increaseScore(5);
					player2.increaseMana(3);
					
					player2GotHighestHand = true;

					board.getStatusPanel().setMostValuableHandMessage("Flush (+5/+3)");
				}
			}
			else {
				if(player1.getHand().getFlushHighestValue() > player2.getHand().getFlushHighestValue()) {
					player1.increaseScore(5);
					player1.increaseMana(3);
					
					player2GotHighestHand = false;

					board.getStatusPanel().setMostValuableHandMessage("Flush (+5/+3)");
				}
				else {
					player2.increaseScore(5);
					player2.increaseMana(3);
					
					player2GotHighestHand = true;

					board.getStatusPanel().setMostValuableHandMessage("Flush (+5/+3)");
				}
			}
		}
		else if(player1.getHand().gotFlush()) {
			player1.increaseScore(5);
			player1.increaseMana(3);
			
			player2GotHighestHand = false;

			board.getStatusPanel().setMostValuableHandMessage("Flush (+5/+3)");
		}
		else if(player2.getHand().gotFlush()) {
			player2.increaseScore(5);
			player2.increaseMana(3);
			
			player2GotHighestHand = true;

			board.getStatusPanel().setMostValuableHandMessage("Flush (+5/+3)");
		}
		
		// Straight
		else if(player1.getHand().gotStraight() && player2.getHand().gotStraight()) {
			if(player1.getHand().getStraightHighestValue() > player2.getHand().getStraightHighestValue()) {
				player1.increaseScore(4);
				player1.increaseMana(2);
				
				player2GotHighestHand = false;

				board.getStatusPanel().setMostValuableHandMessage("Straight (+4/+2)");
			}
			else if(player1.getHand().getStraightHighestValue() < player2.getHand().getStraightHighestValue()) {
				player2.increaseScore(4);
				player2.increaseMana(2);
				
				player2GotHighestHand = true;

				board.getStatusPanel().setMostValuableHandMessage("Straight (+4/+2)");
			}
			else {
				// Straights with the same top value compare the suite of that top card, the lower
				// number winning.
				if(player1.getHand().getStraightHighestValueSuite() < player2.getHand().getStraightHighestValueSuite()) {
					player1.increaseScore(4);
					player1.increaseMana(2);
					
					player2GotHighestHand = false;

					board.getStatusPanel().setMostValuableHandMessage("Straight (+4/+2)");
				}
				else {
					player2.increaseScore(4);
					player2.increaseMana(2);
					
					player2GotHighestHand = true;

					board.getStatusPanel().setMostValuableHandMessage("Straight (+4/+2)");
				}
			}
		}
		else if(player1.getHand().gotStraight()) {
			player1.increaseScore(4);
			player1.increaseMana(2);
			
			player2GotHighestHand = false;

			board.getStatusPanel().setMostValuableHandMessage("Straight (+4/+2)");
		}
		else if(player2.getHand().gotStraight()) {
			player2.increaseScore(4);
			player2.increaseMana(2);
			
			player2GotHighestHand = true;

			board.getStatusPanel().setMostValuableHandMessage("Straight (+4/+2)");
		}
		
		// Three of a kind
		else if(player1.getHand().gotThreeOfAKind() && player2.getHand().gotThreeOfAKind()) {
			if(player1.getHand().getThreeOfAKindValue() > player2.getHand().getThreeOfAKindValue()) {
				player1.increaseScore(3);
				player1.increaseMana(2);
				
				player2GotHighestHand = false;

				board.getStatusPanel().setMostValuableHandMessage("Three of a Kind (+3/+2)");
			}
			else {
				player2.increaseScore(3);
				player2.increaseMana(2);
				
				player2GotHighestHand = true;

				board.getStatusPanel().setMostValuableHandMessage("Three of a Kind (+3/+2)");
			}
		}
		else if(player1.getHand().gotThreeOfAKind()) {
			player1.increaseScore(3);
			player1.increaseMana(2);
			
			player2GotHighestHand = false;

			board.getStatusPanel().setMostValuableHandMessage("Three of a Kind (+3/+2)");
		}
		else if(player2.getHand().gotThreeOfAKind()) {
			player2.increaseScore(3);
			player2.increaseMana(2);
			
			player2GotHighestHand = true;

			board.getStatusPanel().setMostValuableHandMessage("Three of a Kind (+3/+2)");
		}
		
		// Two pair
		else if(player1.getHand().gotTwoPair() && player2.getHand().gotTwoPair()) {
			// Two pairs compare the higher pair first (true), then the lower pair (false), then
			// the suite of the highest card; for example 9s and 4s beat 9s and 3s at the second
			// step.
			if(player1.getHand().getTwoPairValue(true) > player2.getHand().getTwoPairValue(true)) {
				player1.increaseScore(2);
				player1.increaseMana(1);
				
				player2GotHighestHand = false;

				board.getStatusPanel().setMostValuableHandMessage("Two Pair (+2/+1)");
			}
			else if(player1.getHand().getTwoPairValue(true) < player2.getHand().getTwoPairValue(true)) {
				player2.increaseScore(2);
				player2.increaseMana(1);
				
				player2GotHighestHand = true;

				board.getStatusPanel().setMostValuableHandMessage("Two Pair (+2/+1)");
			}
			else {
				if(player1.getHand().getTwoPairValue(false) > player2.getHand().getTwoPairValue(false)) {
					player1.increaseScore(2);
					player1.increaseMana(1);
					
					player2GotHighestHand = false;

					board.getStatusPanel().setMostValuableHandMessage("Two Pair (+2/+1)");
				}
				else if(player1.getHand().getTwoPairValue(false) < player2.getHand().getTwoPairValue(false)) {
					player2.increaseScore(2);
					player2.increaseMana(1);
					
					player2GotHighestHand = true;

					board.getStatusPanel().setMostValuableHandMessage("Two Pair (+2/+1)");
				}
				else if(player1.getHand().getTwoPairHighestValueHighestSuite() < player2.getHand().getTwoPairHighestValueHighestSuite()) {
					player1.increaseScore(2);
					player1.increaseMana(1);
					
					player2GotHighestHand = false;

					board.getStatusPanel().setMostValuableHandMessage("Two Pair (+2/+1)");
				}
				else {
					player2.increaseScore(2);
					player2.increaseMana(1);
					
					player2GotHighestHand = true;

					board.getStatusPanel().setMostValuableHandMessage("Two Pair (+2/+1)");
				}
			}
		}
		else if(player1.getHand().gotTwoPair()) {
			player1.increaseScore(2);
			player1.increaseMana(1);
			
			player2GotHighestHand = false;

			board.getStatusPanel().setMostValuableHandMessage("Two Pair (+2/+1)");
		}
		else if(player2.getHand().gotTwoPair()) {
			player2.increaseScore(2);
			player2.increaseMana(1);
			
			player2GotHighestHand = true;

			board.getStatusPanel().setMostValuableHandMessage("Two Pair (+2/+1)");
		}
		
		// One pair
		else if(player1.getHand().gotPair() && player2.getHand().gotPair()) {
			if(player1.getHand().getPairValue() > player2.getHand().getPairValue()) {
				player1.increaseScore(1);
				player1.increaseMana(1);
				
				player2GotHighestHand = false;

				board.getStatusPanel().setMostValuableHandMessage("Pair (+1/+1)");
			}
			else if(player1.getHand().getPairValue() < player2.getHand().getPairValue()) {
				player2.increaseScore(1);
				player2.increaseMana(1);
				
				player2GotHighestHand = true;

				board.getStatusPanel().setMostValuableHandMessage("Pair (+1/+1)");
			}
			else {
				// Pairs of equal value fall to the lower highest suite, so with equal values and
				// suites 1 against 2, player1 gains 1 score and 1 mana.
				if(player1.getHand().getPairHighestSuite() < player2.getHand().getPairHighestSuite()) {
					player1.increaseScore(1);
					player1.increaseMana(1);
					
					player2GotHighestHand = false;

					board.getStatusPanel().setMostValuableHandMessage("Pair (+1/+1)");
				}
				else {
					player2.increaseScore(1);
					player2.increaseMana(1);
					
					player2GotHighestHand = true;

					board.getStatusPanel().setMostValuableHandMessage("Pair (+1/+1)");
				}
			}
		}
		else if(player1.getHand().gotPair()) {
			player1.increaseScore(1);
			player1.increaseMana(1);
			
			player2GotHighestHand = false;

			board.getStatusPanel().setMostValuableHandMessage("Pair (+1/+1)");
		}
		else if(player2.getHand().gotPair()) {
			player2.increaseScore(1);
			player2.increaseMana(1);
			
			player2GotHighestHand = true;

			board.getStatusPanel().setMostValuableHandMessage("Pair (+1/+1)");
		}
		else {
			board.getStatusPanel().resetMostValuableHandMessage();
		}
	}
	
	public boolean hauntSaid() {
		return haunt;
	}
	
	public boolean isDisconnected() {
		return disconnected;
	}
	
	public void setDisconnected(boolean disconnected) {
		this.disconnected = disconnected;
	}
	
	/**
	 * The four phase getters below read the status codes 1 to 4.
	 */
	public boolean isExchangePhase() {
		return status == 1;
	}
	
	public boolean isHauntPhase() {
		return status == 2;
	}
	
	public boolean isKeysLocked() {
		return keysLocked;
	}
	
	public boolean isMagicVisionInUse() {
		return magicVisionInUse;
	}
	
	public boolean isOutOfSync() {
		return outofsync;
	}
	
	public void setOutOfSync(boolean outofsync) {
		this.outofsync = outofsync;
	}
	
	public boolean isPlayer2Starting() {
		return player2Starts;
	}
	
	public boolean isSinglePlayer() {
		return singlePlayer;
	}
	
	public boolean isTrickPhase() {
		return status == 3;
	}
	
	public boolean isWinPhase() {
		return status == 4;
	}
	
	/**
	 * Plays player1's hand slot id into the trick. Equal pile sizes mean player1 leads the pair;
	 * otherwise player1 answers player2's last card and must follow its suit if able, an off-suit
	 * choice then being refused with keys unlocked. Lacking the suit, any card may be played and
	 * is flipped. After the fifth pair the last pair's winner takes the trick: +5 without a haunt,
	 * +15 for a successful haunt, −15 for its caller otherwise. Before that, a haunt caller who
	 * loses any pair ends the trick at once with −15.
	 */
	public void playCard(int id) {
		keysLocked = true;
		
		// When player2 led, its pile is already one card longer, so equal sizes can only mean
		// player1 leads.
		if(player2.getTrickCardPile().getSize() == player1.getTrickCardPile().getSize()) {
			if(!singlePlayer) {
				sendPlayedCard(id, true);
			}
			playCards(id, false);
		}
		else if(player1.isThereAnyCardsLeftInSuite(player2.getTrickCardPile().getCard(player2.getTrickCardPile().getSize() - 1).getSuite())){
			if(player1.getHand().getCard(id).getSuite() != player2.getTrickCardPile().getCard(player2.getTrickCardPile().getSize() - 1).getSuite()) {
				keysLocked = false;
				return;
			}
			else {
				if(!singlePlayer) {
					sendPlayedCard(id, true);
				}
				playCards(id, false);
			}
		}
		else {
			if(singlePlayer) {
				// The AI learns that player1 has no cards left in the led suit.
				player2.playerOutOfCardsInSuite(player2.getTrickCardPile().getCard(player2.getTrickCardPile().getSize() - 1).getSuite());
			}
			
			if(!singlePlayer) {
				sendPlayedCard(id, false);
			}
			playCards(id, true);
		}
		
		// Player1's fifth trick card means all five pairs are done, as playCards has waited for
		// player2's reply.
		if(player1.getTrickCardPile().getSize() == 5) {
			// The trick is won by whoever takes the last pair, not by a count of pairs.
			player2WonTheTrick = whoWonTheRound();
			trickFinnished = true;
			
			if(!player2WonTheTrick) {
				if(!haunt) {
					player1.increaseScore(5);
					board.getMessagePanel().setText("You won the trick. Click anywhere to continue to the exchange.");
				}
				else {
					if(!player2SaidHaunt) {
						player1.increaseScore(15);
						board.getMessagePanel().setText("You succeded with the haunt! Click anywhere to continue to the exchange.");
					}
					else {
						player2.decreaseScore(15);
						board.getMessagePanel().setText((singlePlayer ? "AI" : "Opponent") + " failed with the haunt! Click anywhere to continue to the exchange.");
					}
				}
			}
			else {
				if(!haunt) {
					player2.increaseScore(5);
					board.getMessagePanel().setText((singlePlayer ? "AI" : "Opponent") + " won the trick! Click anywhere to continue to the exchange.");
				}
				else {
					if(player2SaidHaunt) {
						player2.increaseScore(15);
						board.getMessagePanel().setText((singlePlayer ? "AI" : "Opponent") + " succeded with the haunt! Click anywhere to continue to the exchange.");
					}
					else {
						player1.decreaseScore(15);
						board.getMessagePanel().setText("You failed with the haunt! Click anywhere to continue to the exchange.");
					}
				}
			}
			
			// Mana and the hand bonus are paid only for a trick without a haunt; after a haunt the
			// hand message is cleared instead.
			if(!haunt) {
				player1.increaseMana(3);
				player2.increaseMana(3);
			
				giveScoreAndManaForHands();
			}
			
			// Reset
			else {
				board.getStatusPanel().setMostValuableHandMessage("");
			}
		}
		
		// Continue trick
		else {
			boolean player2IsTheWinner = whoWonTheRound();
			// The pair's winner leads the next pair, which whoWonTheRound and playCards read.
			player2StartedTheRound = player2IsTheWinner;
			
			if(haunt) {
				if(!player2SaidHaunt) {
					// A local haunt fails as soon as the opponent takes any pair; player2's haunt
					// fails when player1 takes one.
					if(player2IsTheWinner) {
						trickFinnished = true;
						player1.decreaseScore(15);
						board.getMessagePanel().setText("You failed with the haunt! Click anywhere to continue to the exchange.");
					}
				}
				else {
					if(!player2IsTheWinner) {
						trickFinnished = true;
						player2.decreaseScore(15);
						board.getMessagePanel().setText((singlePlayer ? "AI" : "Opponent") + " failed with the haunt! Click anywhere to continue to the exchange.");
					}
				}
				
				// Reset
				board.getStatusPanel().setMostValuableHandMessage("");
			}
			
			if(!trickFinnished) {
				if(player2IsTheWinner) {
					if(singlePlayer) {
						board.getMessagePanel().setText("Waiting for AI to decide a card to play...");
						player2.playCard();
					}
					else {
						board.getMessagePanel().setText("Waiting for the opponent to decide a card to play...");
						
						// The opponent's card arrives through another thread, so this polls until
						// player2's pile grows past player1's; an interrupt is ignored and polling
						// continues.
						while(player1.getTrickCardPile().getSize() == player2.getTrickCardPile().getSize()) {
							try {
								Thread.sleep(15);
							} catch (InterruptedException e) {
							}
						}
					}
				}
				board.getMessagePanel().setText("Click on a card you want to play.");
			}
		}
		
		keysLocked = false;
	}
	
	/**
	 * Moves hand slot cardID onto player1's trick pile, marks it played, updates the AI's card
	 * knowledge, and when player1 has just led, gets player2's answer before returning, so both
	 * piles are equal in size afterwards.
	 */
	private void playCards(int cardID, boolean flipped) {
		// Flip the card
		if(flipped) {
			player1.getHand().getCard(cardID).flip();
		}

		player1.getTrickCardPile().addCard(player1.getHand().getCard(cardID));
		player1.setCardPlayed(cardID);
		
		// AI stuff - if the card has been seen before, remove it as card from player2's hand (this means that
		// the player has this card and this does not have to be found, player2 instead has one unknown card)
		// and add the card to the list of seen cards (so it will be found in player2's hand)
		if(singlePlayer) {
			boolean seenAlready = false;
			
			if(player2.isCardSeenOther(player1.getHand().getCard(cardID))) {
				player2.removeCardIfSeenAny(player1.getHand().getCard(cardID));
				seenAlready = true;
			}
			
			// A card led by player1 always goes to playerCardSeen; a card answering the AI's lead
			// is recorded only if the AI had seen it before.
			if(!player2StartedTheRound) {
				player2.playerCardSeen(player1.getHand().getCard(cardID));
			}
			else {
				if(seenAlready) {
					player2.cardSeen(player1.getHand().getCard(cardID));
				}
			}
		}
		
		// Player2's pile being shorter means player1 led and player2 still has to answer.
		if(player2.getTrickCardPile().getSize() < player1.getTrickCardPile().getSize()) {
			if(singlePlayer) {
				board.getMessagePanel().setText("Waiting for AI to decide a card to play...");
				// The AI is told the suit it has to follow.
				player2.playCard(player1.getTrickCardPile().getCard(player1.getTrickCardPile().getSize() - 1).getSuite());
			}
			else {
				board.getMessagePanel().setText("Waiting for the opponent to decide a card to play...");
				
				while(player1.getTrickCardPile().getSize() > player2.getTrickCardPile().getSize()) {
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
	
	public boolean player2GotHighestHand() {
		return player2GotHighestHand;
	}
	
	/**
	 * Advances status by one and runs the setup of the phase reached. From 1 it reaches 2, where
	 * the haunt decision is skipped straight to 3 when both scores are under 15; the status 3
	 * block then runs in the same call. From 3 or from a win phase it reaches 4 or more, which
	 * returns cards to the deck, deals new hands and goes back to 1 or to 4 on a win. Spell
	 * availability is refreshed at the end of every call.
	 */
	public void proceedToNextPhase() {
		keysLocked = true;
		
		status++;
		
		if(status == 2) {
			haunt = false;
			// If both players got less than 15 score then skip calling haunt
			if(player1.getScore() < 15 && player2.getScore() < 15) {
				status++;
			}
			else {
				boolean got15Points = false;
				
				// Player 2 got 15 points, starts, and decides to say haunt (singleplayer/multiplayer)
				if(player2.getScore() >= 15 && player2Starts
						&& ((singlePlayer && player2.gonnaSayHaunt()) || (!singlePlayer && waitForHauntDecision()))) {
					if(singlePlayer) {
						sayHaunt(true);
					}
					// Status becomes 3 and the trick setup below runs right away.
					status++;
				}
				
				// Player 1 got 15 points
				else if(player1.getScore() >= 15) {
					got15Points = true;
				}
				
				else {
					status++;
				}
				
				if(got15Points) {
					player1.resetExchangeStatus();
					player2.resetExchangeStatus();
					
					board.getMessagePanel().setText("Do you want to say haunt?");
				
					// YES sits at x 25 and NO at x 300, both at y 240 with size 200 by 40 base
					// units.
					board.addButton(
						new Button(
							displayInfo, 
							"YES", 
							"yes", 
							(int) (25/displayInfo.getScaleFactor(X)), 
							(int) (240/displayInfo.getScaleFactor(Y)), 
							(int) (200/displayInfo.getScaleFactor(X)), 
							(int) (40/displayInfo.getScaleFactor(X))
						)
					);
				
					board.addButton(
						new Button(
							displayInfo, 
							"NO", 
							"no", 
							(int) (300/displayInfo.getScaleFactor(X)), 
							(int) (240/displayInfo.getScaleFactor(Y)), 
							(int) (200/displayInfo.getScaleFactor(X)), 
							(int) (40/displayInfo.getScaleFactor(X))
						)
					);
				}
			}
		}
		if(status == 3) {
			if(!haunt) {
				// The player who does not lead decides second, so only a non-leading player2 with
				// at least 15 points is asked here; in multiplayer the call waits for the decision
				// and the body does nothing more.
				if(player2.getScore() >= 15 && player2Starts == false) {
					// Check whether player 2 says haunt
					if((singlePlayer && player2.gonnaSayHaunt()) || ((!singlePlayer && waitForHauntDecision()))) {
						if(singlePlayer) {
							sayHaunt(true);
						}
					}
				}
			}
			
			// Played-card markers and both trick piles are cleared from the previous trick before
			// the first card.
			player1.resetCardsPlayed();
			player2.resetCardsPlayed();
			
			player1.getTrickCardPile().clear();
			player2.getTrickCardPile().clear();
			
			if(haunt) {
				// Whoever called the haunt leads the trick.
				player2Starts = player2SaidHaunt;
			}
			
			player2StartedTheRound = player2Starts;
			trickFinnished = false;
			
			if(!singlePlayer) {
				// Checked after the haunt decision and before any card is played.
				checkSyncValue();
			}
			
			if(player2Starts) {
				if(singlePlayer) {
					board.getMessagePanel().setText("Waiting for AI to decide a card to play...");
					player2.playCard();
				}
				else {
					board.getMessagePanel().setText("Waiting for the opponent to decide a card to play...");	
	
					// Waits until the opponent's lead makes player2's pile longer.
					while(player1.getTrickCardPile().getSize() == player2.getTrickCardPile().getSize()) {
						try {
							Thread.sleep(15);
						} catch (InterruptedException e) {
						}
					}
				}
			}
			
			// Turns to the win phase here when the score condition already holds, so a win is not
			// played through another trick.
			if(checkForWinner()) {
				playerWonDuringTheTrick = false;
				status = 4;
			}
			else {
				board.getMessagePanel().setText("Click on a card you want to play.");
			}
		}
		else if(status >= 4) {
			// The unplayed hand cards, both trick piles and the discard pile all return to the
			// deck. Player1's hand cards are turned back over first. In multiplayer the joining
			// side's deck is replaced by the creator's, which may have arrived already.
			player1.resetExchangeStatus();
			player2.resetExchangeStatus();
			
			// Only the single-player side or the creator rebuilds and shuffles the deck.
			if(singlePlayer || connectionHandler.getServerConnection().getCreator()) {
				for(int i = 0; i < 5; i++) {
					if(!player1.isCardPlayed(i)) {
						// Player1's unplayed cards are flipped back before joining the deck;
						// player2's are added as they are.
						player1.getHand().getCard(i).flip();
						deck.addCard(player1.getHand().getCard(i));
					}
					
					if(!player2.isCardPlayed(i)) {
						deck.addCard(player2.getHand().getCard(i));
					}
				}
				
				deck.addCards(player1.getTrickCardPile().getCards());
				deck.addCards(player2.getTrickCardPile().getCards());
				deck.addCards(discardPile.getCards());
			}
			
			if(singlePlayer) {
				deck.shuffleTheDeck();
			}
			else {
				if(connectionHandler.getServerConnection().getCreator()) {
					deck.shuffleTheDeck();
				}
			}
			
			// The discard pile is emptied only after its cards were added to the deck above.
			discardPile.clear();
			
			player2.reset();
			
			// The lead passes to the other player every round on both devices, so they stay in
			// step.
			player2Starts = !player2Starts;
			
			timesExchanged = 0;
	
			player2GotHighestHand = false;
			
			board.getStatusPanel().resetMostValuableHandMessage();
			
			if(!singlePlayer) {
				// The joining side polls until the creator's deck has arrived and lowers the flag
				// for the next round; the creator sends its freshly shuffled deck.
				if(!connectionHandler.getServerConnection().getCreator()) {
					while(!cardsRecieved) {
						try {
							Thread.sleep(15);
						} catch (InterruptedException e) {
						} 
					}
					
					setCardsRecieved(false);
				}
				else {
					sendDeck();
				}
			}
			
			// Both peers then deal from decks in the same order.
			givePlayerNewHands();
			
			if(!singlePlayer) {
				checkSyncValue();
			}
			
			if(checkForWinner()) {
				playerWonDuringTheTrick = true;
				status = 4;
			}
			else {
				if(singlePlayer) {
					// A score of 42 or more rules out exchanging: the AI then marks nothing and
					// player1 is shown the no-exchange prompt.
					if(player2.getScore() < 42) {
						player2.selectCardsToExchange();
					}
				}
				
				board.getMessagePanel().setText(player1.getScore() < 42 ? EXCHANGE_MESSAGE : NO_EXCHANGE_MESSAGE);
				status = 1;
			}
		}
		
		for(Spell s : player1.getSpellBook().getSpells()) {
			s.setAvailability(this);
		}
		for(Spell s : player2.getSpellBook().getSpells()) {
			s.setAvailability(this);
		}
		
		keysLocked = false;
	}
	
	/**
	 * Returns the game to status 0 so startGame deals again: a full shuffled deck, empty piles,
	 * zero scores and mana, no blessing, blindness or curse, and cleared sync and connection
	 * flags. In multiplayer it also clears both ready flags, gives the creator's side the lead
	 * again and stops the connection; in single player it resets the AI. Player2's spell book is
	 * removed in both modes.
	 */
	public void resetGame() {
		keysLocked = true;
		
		status = 0;
		
		deck.fillTheDeck();
		deck.shuffleTheDeck();
		discardPile.clear();
		
		player1.getTrickCardPile().clear();
		player2.getTrickCardPile().clear();
	
		player1.resetScoreAndMana();
		player2.resetScoreAndMana();
		
		player1.setBlessed(false);
		player2.setBlessed(false);
		player1.setBlindness(false);
		player2.setBlindness(false);
		player1.setCursed(false);
		player2.setCursed(false);
		
		magicVisionInUse = false;
		
		// Used in multiplayer
		if(!singlePlayer) {
			player1.setReady(false);
			player2.setReady(false);
			
			player2Starts = false;
		}
		
		timesExchanged = 0;

		player2GotHighestHand = false;
	
		haunt = false;
		
		cardsRecieved = false;
		
		magicVisionInUse = false;
		
		board.getMessagePanel().setText(EXCHANGE_MESSAGE);
		
		board.getStatusPanel().resetMostValuableHandMessage();
		
		disconnected = false;
		
		outofsync = false;
		
		syncValue = 0;
		syncValueRecieved = false;
		
		if(singlePlayer) {
			player2.reset();
		}
		else {
			connectionHandler.stop();
		}

		player2.removeSpellBook();
		
		keysLocked = false;
	}
	
	/**
	 * Records who called the haunt; playCard and the trick setup read these fields to score and to
	 * choose the trick's leader.
	 */
	public void sayHaunt(boolean player2) {
		haunt = true;
		player2SaidHaunt = player2;
		
		if(!player2SaidHaunt) {
			board.getMessagePanel().setText("You said haunt! Click on a card you want to play.");
		}
		else {
			board.getMessagePanel().setText((singlePlayer ? "AI" : "Opponent") + " said haunt!");
		}
	}

	/**
	 * Sends the SEND_CARDS code and then a fixed block of 52 bytes holding the card IDs in deck
	 * order, each cut to its low 8 bits. Entries past the deck's size keep Java's default 0. A
	 * send failure stops the connection and marks it lost, which ends any checksum wait.
	 */
	private void sendDeck() {
		try {
			connectionHandler.getServerConnection().getDataOutputStream().writeByte(ConnectionHandler.SEND_CARDS);
			connectionHandler.getServerConnection().getDataOutputStream().flush();
			
			byte[] cardIDs = new byte[52];
			
			for(int i = 0; i < deck.getCards().size(); i++) {
				cardIDs[i] = (byte) deck.getCards().get(i).getID();
			}
			
			connectionHandler.getServerConnection().getDataOutputStream().write(cardIDs);
			connectionHandler.getServerConnection().getDataOutputStream().flush();
		} catch (IOException e) {
			connectionHandler.stop();
			disconnected = true;
			e.printStackTrace();
		}
	}
	
	private void sendOutOfSync() {
		try {
			connectionHandler.getServerConnection().getDataOutputStream().writeByte(ConnectionHandler.OUT_OF_SYNC);
			connectionHandler.getServerConnection().getDataOutputStream().flush();
		} catch (IOException e) {
			connectionHandler.stop();
			disconnected = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the PLAY_CARD code, the hand slot as one byte and whether the card was played flipped,
	 * so the peer can repeat the same move.
	 */
	private void sendPlayedCard(int cardID, boolean flipped) {
		try {
			connectionHandler.getServerConnection().getDataOutputStream().writeByte(ConnectionHandler.PLAY_CARD);
			connectionHandler.getServerConnection().getDataOutputStream().flush();

			connectionHandler.getServerConnection().getDataOutputStream().writeByte(cardID);
			connectionHandler.getServerConnection().getDataOutputStream().flush();
			
			connectionHandler.getServerConnection().getDataOutputStream().writeBoolean(flipped);
			connectionHandler.getServerConnection().getDataOutputStream().flush();
		} catch (IOException e) {
			connectionHandler.stop();
			disconnected = true;
			e.printStackTrace();
		}
	}

	/**
	 * Sends the SEND_SPELLS code and four bytes, one per spell in book order, mapping each spell's
	 * text to its protocol code. A slot with no spell or an unmatched text stays 0, and the method
	 * relies on the book holding at most four spells.
	 */
	private void sendSpells(SpellBook sB) {
		try {
			connectionHandler.getServerConnection().getDataOutputStream().writeByte(ConnectionHandler.SEND_SPELLS);
			connectionHandler.getServerConnection().getDataOutputStream().flush();
			
			byte[] spells = new byte[4];
			
			for(int i = 0; i < sB.getSpells().size(); i++) {
				if(sB.getSpells().get(i).getText().equals("Alchemistry")) {
					spells[i] = ConnectionHandler.ALCHEMISTRY;
				}
				else if(sB.getSpells().get(i).getText().equals("Bless")) {
					spells[i] = ConnectionHandler.BLESS;
				}
				else if(sB.getSpells().get(i).getText().equals("Blind")) {
					spells[i] = ConnectionHandler.BLIND;
				}
				else if(sB.getSpells().get(i).getText().equals("Curse")) {
					spells[i] = ConnectionHandler.CURSE;
				}
				else if(sB.getSpells().get(i).getText().equals("Drain Score")) {
					spells[i] = ConnectionHandler.DRAIN_SCORE;
				}
				else if(sB.getSpells().get(i).getText().equals("Exchange Cards")) {
					spells[i] = ConnectionHandler.EXCHANGE_CARDS;
				}
				else if(sB.getSpells().get(i).getText().equals("Exchange Random Card")) {
					spells[i] = ConnectionHandler.EXCHANGE_RANDOM_CARD;
				}
				else if(sB.getSpells().get(i).getText().equals("Magic Vision")) {
					spells[i] = ConnectionHandler.MAGIC_VISION;
				}
			}
			
			connectionHandler.getServerConnection().getDataOutputStream().write(spells);
			connectionHandler.getServerConnection().getDataOutputStream().flush();
		} catch (IOException e) {
			connectionHandler.stop();
			disconnected = true;
			e.printStackTrace();
		}
	}

	private void sendSyncAck() {
		try {
			connectionHandler.getServerConnection().getDataOutputStream().writeByte(ConnectionHandler.SYNC_ACK);
			connectionHandler.getServerConnection().getDataOutputStream().flush();
		} catch (IOException e) {
			connectionHandler.stop();
			disconnected = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the SYNC_VALUE code followed by the checksum as two bytes, high byte first, as
	 * DataOutputStream writes shorts; the value is computed at the moment of sending.
	 */
	private void sendSyncValue() {
		try {
			connectionHandler.getServerConnection().getDataOutputStream().writeByte(ConnectionHandler.SYNC_VALUE);
			connectionHandler.getServerConnection().getDataOutputStream().flush();
			
			connectionHandler.getServerConnection().getDataOutputStream().writeShort(calculateSyncValue());
			connectionHandler.getServerConnection().getDataOutputStream().flush();
		} catch (IOException e) {
			connectionHandler.stop();
			disconnected = true;
			e.printStackTrace();
		}
	}

	public void setCardsRecieved(boolean cardsRecieved) {
		this.cardsRecieved = cardsRecieved;
	}
	
	public void setMagicVisionInUse(boolean magicVisionInUse) {
		this.magicVisionInUse = magicVisionInUse;
	}
	
	public void setStartingPlayer(boolean player2Starts) {
		this.player2Starts = player2Starts;
	}
	
	/**
	 * Starts play only from status 0. In multiplayer both sides first send their own spells and
	 * poll until player2 has a spell book; then the creator sends its deck and lets itself lead,
	 * while the joining side waits for that deck and lets its opponent, the creator, lead. Both
	 * then deal, clear exchange marks, hand out spell books (a fresh one for the AI in single
	 * player), enter the exchange phase and refresh spell availability.
	 */
	public void startGame(SpellBook sB, boolean single, ConnectionHandler c) {
		singlePlayer = single;
		connectionHandler = c;
		
		board.getStatusPanel().setSinglePlayer(single);
		
		if(status == 0) {
			if(!singlePlayer) {
				sendSpells(sB);
				
				while(player2.getSpellBook() == null) {
					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
					}
				}
				
				if(c.getServerConnection().getCreator()) {
					sendDeck();
					player2Starts = false;
				}
				else {
					while(!cardsRecieved) {
						try {
							Thread.sleep(15);
						} catch (InterruptedException e) {
						} 
					}
					
					setCardsRecieved(false);
					
					player2Starts = true;
				}
			}
			
			givePlayerNewHands();	
			
			player1.resetExchangeStatus();
			player2.resetExchangeStatus();
		
			if(singlePlayer) {
				player2.selectCardsToExchange();
			}
			
			player1.giveNewSpellBook(sB);
			if(singlePlayer) {
				player2.giveNewSpellBook(new SpellBook());
			}
			
			status = 1;
			
			for(Spell s : player1.getSpellBook().getSpells()) {
				s.setAvailability(this);
			}
			for(Spell s : player2.getSpellBook().getSpells()) {
				s.setAvailability(this);
			}
		}
	}
	
	/**
	 * Raises the same flag as a received checksum: the creator waits for this acknowledgement, the
	 * joining side for the value.
	 */
	public void syncAckRecieved() {
		syncValueRecieved = true;
	}
	
	public void syncValueRecieved(short syncValue) {
		this.syncValue = syncValue;
		syncValueRecieved = true;
	}
	
	/**
	 * In multiplayer polls every 15 ms until the opponent is marked ready, rewriting the waiting
	 * message each time, then lowers the ready flag for the next decision and returns the haunt
	 * flag as it now stands. In single player it returns false at once.
	 */
	private boolean waitForHauntDecision() {
		boolean result = false;
	
		if(!singlePlayer) {
			while(!player2.isReady()) {
				try {
					Thread.sleep(15);
					board.getMessagePanel().setText("Waiting for the opponent to decide if to say haunt.");
				} catch (InterruptedException e) {
				}
			}
			
			player2.setReady(false);
			result = haunt; 
		}
		
		return result;
	}
	
	/**
	 * Polls every 15 ms; the flag is lowered afterwards so the next checksum exchange waits again.
	 */
	private void waitForSyncValue() {
		// A lost connection ends the wait too, as no value or ack will come
		while(!syncValueRecieved && !disconnected) {
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
			} 
		}
		
		syncValueRecieved = false;
	}
	
	/**
	 * Decides the pair formed by the last card on each trick pile. Same suit: the higher value
	 * wins and an equal value goes to player2, so player2's 7 against player1's 9 gives player1
	 * the pair. Different suits: the pair goes to whoever led it, held in player2StartedTheRound.
	 */
	private boolean whoWonTheRound() {
		boolean player2WonTheTrick;
		
		if(player1.getTrickCardPile().getCard(player1.getTrickCardPile().getSize() - 1).getSuite() == player2.getTrickCardPile().getCard(player2.getTrickCardPile().getSize() - 1).getSuite()) {
			if(player1.getTrickCardPile().getCard(player1.getTrickCardPile().getSize() - 1).getValue() <= player2.getTrickCardPile().getCard(player2.getTrickCardPile().getSize() - 1).getValue()) {
				player2WonTheTrick = true;
			}
			else {
				player2WonTheTrick = false;
			}
		}
		else {
			player2WonTheTrick = player2StartedTheRound;
		}
		
		return player2WonTheTrick;
	}
	
	/**
	 * Tells which check found the winner: true after a fresh deal, false after an exchange or at
	 * the start of a trick.
	 */
	public boolean wonDuringTheTrick() {
		return playerWonDuringTheTrick;
	}
}
