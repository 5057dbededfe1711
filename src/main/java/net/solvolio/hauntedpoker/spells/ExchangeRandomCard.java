/*
 * Swaps one randomly chosen card of the caster with one randomly chosen card of the enemy for
 * MANACOST mana. doAction draws both indices from the game's random source and, outside single
 * player, first writes them to the server connection as two bytes. doNetworkAction performs the
 * same swap with indices given by the caller. The swap follows ExchangeCards for a single pair of
 * slots: hold the caster's card, give its slot the enemy's card, hand the held card to the enemy,
 * then flip and animate both. Only doAction updates player 2's seen-card memory and selection.
 */
package net.solvolio.hauntedpoker.spells;

import java.io.IOException;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.game.AnimatedCard;
import net.solvolio.hauntedpoker.game.Game;
import net.solvolio.hauntedpoker.game.Player;

public class ExchangeRandomCard extends Spell{
	public static final int MANACOST = 2;
	
	private static final boolean X = true;
	private static final boolean Y = false;
	
	
	public ExchangeRandomCard(DisplayInfo displayInfo, int x, int y) {
		super(displayInfo, "Exchange Random Card", x, y);						
		
		infoText = new String[5];	
		infoText[0] = text;
		infoText[1] = "Mana Cost: " + MANACOST;
		infoText[2] = "";
		
		infoText[3] = "Exchanges a random card of yours with a random card of the";
		infoText[4] = "opponent.";
		
	}
	
	@Override
	public void doAction(Game game, Player caster, Player enemy){
		// Each index is in 0..4, one of the five hand slots, and the two are drawn independently.
		// They are drawn before the mana check, so a cast that then fails still uses up two random
		// values.
		int casterCard = game.getRandom().nextInt(5);
		int targetCard = game.getRandom().nextInt(5);
		
		//Inform both connections about the usage of this spell
		if(!game.isSinglePlayer()){
			// The indices are written before the mana and active checks, so they are sent even
			// when this side then makes no swap. On IOException the trace is printed and the
			// method returns with no swap and no mana spent.
			try {
				// The caster index and the target index follow the cast's USE_SPELL message, each
				// as one byte. Values 0..4 fit in a byte.
				game.getConnectionHandler().getServerConnection().getDataOutputStream().writeByte(casterCard);
				game.getConnectionHandler().getServerConnection().getDataOutputStream().flush();
				game.getConnectionHandler().getServerConnection().getDataOutputStream().writeByte(targetCard);
				game.getConnectionHandler().getServerConnection().getDataOutputStream().flush();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		
		if(caster.getMana() >= MANACOST && !active){
			caster.decreaseMana(MANACOST);
			
			
				
				// tempCard holds the caster's card, which would be lost once its slot takes the
				// enemy's card.
				AnimatedCard tempCard = caster.getHand().getCard(casterCard);
				// Read before the enemy slot is overwritten, so the caster's old card moves to the
				// x of the enemy slot it lands in.
				int tempLocationX = enemy.getHand().getCard(targetCard).getTargetLocation(X);
				
				caster.getHand().setCard(casterCard, enemy.getHand().getCard(targetCard));
				// The card entering the caster's hand is flipped when it is face down, and
				// whenever player 2 is the caster.
				if(caster.getHand().getCard(casterCard).isBacksideUp() || caster.equals(game.getPlayer2())){
					caster.getHand().getCard(casterCard).flip();
				}
				caster.resetExchangeStatus();
				
				if(caster.equals(game.getPlayer1())){
					// Example: height 600, scale 1 and card height 100 put player 1's card at y =
					// 600 - (5 + 100) = 495; player 2's row is at y = 5 divided by the scale
					// factor.
					caster.getHand().getCard(casterCard).setTargetLocation(tempCard.getTargetLocation(X), displayInfo.getHeight() - ((int)(5/displayInfo.getScaleFactor(X))+caster.getHand().getCard(casterCard).getHeight()), (int)(30/displayInfo.getSpeedFactor()) );
				} else {
					caster.getHand().getCard(casterCard).setTargetLocation(tempCard.getTargetLocation(X), (int)(5/displayInfo.getScaleFactor(Y)), (int)(30/displayInfo.getSpeedFactor()) );
				}
				
				if(game.isSinglePlayer()){
					if(caster.equals(game.getPlayer2())){
						// Player 2's memory drops any older record of the card, then stores it as
						// its own or as player 1's, depending on the hand it now sits in.
						game.getPlayer2().removeCardIfSeenAny(caster.getHand().getCard(casterCard));
						game.getPlayer2().cardSeen(caster.getHand().getCard(casterCard));
					} else {
						game.getPlayer2().removeCardIfSeenAny(caster.getHand().getCard(casterCard));
						game.getPlayer2().playerCardSeen(caster.getHand().getCard(casterCard));
					}
				}
				
				
				
				enemy.getHand().setCard(targetCard, tempCard);
				if(!game.isMagicVisionInUse()){
					enemy.getHand().getCard(targetCard).flip();
				}
				enemy.resetExchangeStatus();
				
				if(caster.equals(game.getPlayer1())){
					enemy.getHand().getCard(targetCard).setTargetLocation(tempLocationX, (int)(5/displayInfo.getScaleFactor(Y)), (int)(30/displayInfo.getSpeedFactor()) );
				} else {
					enemy.getHand().getCard(targetCard).setTargetLocation(tempLocationX, displayInfo.getHeight() - ((int)(5/displayInfo.getScaleFactor(X))+enemy.getHand().getCard(targetCard).getHeight()), (int)(30/displayInfo.getSpeedFactor()) );
				}
				
				if(game.isSinglePlayer()){
					if(enemy.equals(game.getPlayer2())){
						game.getPlayer2().removeCardIfSeenAny(enemy.getHand().getCard(targetCard));
						game.getPlayer2().cardSeen(enemy.getHand().getCard(targetCard));
					} else {
						game.getPlayer2().removeCardIfSeenAny(enemy.getHand().getCard(targetCard));
						game.getPlayer2().playerCardSeen(enemy.getHand().getCard(targetCard));
					}					
					// Player 2 reselects cards to exchange only in single player and only while
					// its score is below 42.
					if(game.getPlayer2().getScore() < 42){
						game.getPlayer2().selectCardsToExchange();
					}
				}
				
			
			/*
			 * Also need to get new cards for player2 here as they might have bad cards now
			 */
			if(caster.equals(game.getPlayer2())){
				new Thread(game.getPlayer2()).start();
			}
		}
	}
	
	/**
	 * Applies a swap with indices supplied by the caller instead of drawn here. It sends nothing
	 * and updates no seen-card memory.
	 */
	public void doNetworkAction(Game game, Player caster, Player enemy, int casterCard, int targetCard){
		// casterCard and targetCard are used as given, so they must be hand slots 0..4 like the
		// ones doAction draws; the mana and active guards are the same as in doAction.
		if(caster.getMana() >= MANACOST && !active){
			caster.decreaseMana(MANACOST);
			
				
				AnimatedCard tempCard = caster.getHand().getCard(casterCard);
				int tempLocationX = enemy.getHand().getCard(targetCard).getTargetLocation(X);
				
				caster.getHand().setCard(casterCard, enemy.getHand().getCard(targetCard));
				if(caster.getHand().getCard(casterCard).isBacksideUp() || caster.equals(game.getPlayer2())){
					caster.getHand().getCard(casterCard).flip();
				}
				caster.resetExchangeStatus();
				
				if(caster.equals(game.getPlayer1())){
					// The cards go to their owners' places in the hands, as in doAction.
					caster.getHand().getCard(casterCard).setTargetLocation(tempCard.getTargetLocation(X), displayInfo.getHeight() - ((int)(5/displayInfo.getScaleFactor(X))+caster.getHand().getCard(casterCard).getHeight()), (int)(30/displayInfo.getSpeedFactor()) );
				} else {
					caster.getHand().getCard(casterCard).setTargetLocation(tempCard.getTargetLocation(X), (int)(5/displayInfo.getScaleFactor(Y)), (int)(30/displayInfo.getSpeedFactor()) );
				}
				
				
				
				// The held card goes to the enemy's slot and is flipped unless the game reports
				// magic vision in use.
				enemy.getHand().setCard(targetCard, tempCard);
				if(!game.isMagicVisionInUse()){
					enemy.getHand().getCard(targetCard).flip();
				}
				enemy.resetExchangeStatus();
				
				if(caster.equals(game.getPlayer1())){
					enemy.getHand().getCard(targetCard).setTargetLocation(tempLocationX, (int)(5/displayInfo.getScaleFactor(Y)), (int)(30/displayInfo.getSpeedFactor()) );
				} else {
					enemy.getHand().getCard(targetCard).setTargetLocation(tempLocationX, displayInfo.getHeight() - ((int)(5/displayInfo.getScaleFactor(X))+enemy.getHand().getCard(targetCard).getHeight()), (int)(30/displayInfo.getSpeedFactor()) );
				}
				
				
			
			/*
			 * Also need to get new cards for player2 here as they might have bad cards now
			 */
			if(caster.equals(game.getPlayer2())){
				new Thread(game.getPlayer2()).start();
			}
		}
	}

	@Override
	public void restoreAction(Game game, Player caster, Player enemy) {
		
		
		
	}


	@Override
	public void restoreActionAfterExchange(Game game, Player caster, Player enemy) {
		
	}
	

	@Override
	public void setAvailability(Game game) {
		//Only available during the exchange phase
		if(game.getPlayer1().getMana() >= MANACOST && game.isExchangePhase()  && game.getTimesExchanged() <= 2){
			available = true;
		} else {
			available = false;
		}
		
	}
}
