/*
 * Swaps all five cards between caster and enemy for MANACOST mana, one slot at a time. For each
 * index the caster's card is held in tempCard while its slot takes the enemy's card, and the
 * enemy's slot then takes tempCard. Each moved card is flipped as needed and animated to its new
 * owner's row, and in single player it is recorded in player 2's seen-card memory. Afterwards
 * player 2 may reselect cards to exchange, and if it was the caster it is restarted on a new
 * thread.
 */
package net.solvolio.hauntedpoker.spells;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.game.AnimatedCard;
import net.solvolio.hauntedpoker.game.Game;
import net.solvolio.hauntedpoker.game.Player;

public class ExchangeCards extends Spell {
	
	public static final int MANACOST = 12;
	
	private static final boolean X = true;
	
	
	public ExchangeCards(DisplayInfo displayInfo, int x, int y) {
		super(displayInfo, "Exchange Cards", x, y);						
		
		infoText = new String[4];	
		infoText[0] = text;
		infoText[1] = "Mana Cost: " + MANACOST;
		infoText[2] = "";
		
		infoText[3] = "Exchanges your cards with the opponent.";
		
	}

	
	@Override
	public void doAction(Game game, Player caster, Player enemy) {
		if(caster.getMana() >= MANACOST && !active){
			caster.decreaseMana(MANACOST);
			
			
			for(int i = 0; i<5; i++){
				
				AnimatedCard tempCard = caster.getHand().getCard(i);
				// Read before slot i changes, so each card ends at the x of the slot it lands in:
				// the caster's new card takes tempCard's x and the enemy's new card takes this
				// one.
				int tempLocationX = enemy.getHand().getCard(i).getTargetLocation(X);
				
				caster.getHand().setCard(i, enemy.getHand().getCard(i));
				
				// A card entering the caster's hand is flipped when it is face down, and whenever
				// player 2 is the caster.
				if(caster.getHand().getCard(i).isBacksideUp() || caster.equals(game.getPlayer2())){
					caster.getHand().getCard(i).flip();
				}
				caster.resetExchangeStatus();
				
				if(caster.equals(game.getPlayer1())){
					// Player 1's row is at the bottom: with height 600, scale 1 and card height
					// 100, y = 600 - (5 + 100) = 495, while player 2's row is at y = 5. The move
					// time is 30/speedFactor cast to int.
					caster.getHand().getCard(i).setTargetLocation(tempCard.getTargetLocation(X), displayInfo.getHeight() - ((int)(5/displayInfo.getScaleFactor(X))+caster.getHand().getCard(i).getHeight()), (int)(30/displayInfo.getSpeedFactor()) );
				} else {
					caster.getHand().getCard(i).setTargetLocation(tempCard.getTargetLocation(X), (int)(5/displayInfo.getScaleFactor(X)), (int)(30/displayInfo.getSpeedFactor()) );
				}
				
				if(game.isSinglePlayer()){
					if(caster.equals(game.getPlayer2())){
						// Player 2's memory first drops any record of the card, then stores it as
						// its own card or as one of player 1's, depending on the hand it entered.
						game.getPlayer2().removeCardIfSeenAny(caster.getHand().getCard(i));
						game.getPlayer2().cardSeen(caster.getHand().getCard(i));
					} else {
						game.getPlayer2().removeCardIfSeenAny(caster.getHand().getCard(i));
						game.getPlayer2().playerCardSeen(caster.getHand().getCard(i));
					}
				}
				
				
				
				enemy.getHand().setCard(i, tempCard);
				
				if(!game.isMagicVisionInUse()){
					enemy.getHand().getCard(i).flip();
				}
				enemy.resetExchangeStatus();
				
				if(caster.equals(game.getPlayer1())){
					enemy.getHand().getCard(i).setTargetLocation(tempLocationX, (int)(5/displayInfo.getScaleFactor(X)), (int)(30/displayInfo.getSpeedFactor()) );
				} else {
					enemy.getHand().getCard(i).setTargetLocation(tempLocationX, displayInfo.getHeight() - ((int)(5/displayInfo.getScaleFactor(X))+enemy.getHand().getCard(i).getHeight()), (int)(30/displayInfo.getSpeedFactor()) );
				}
				
				if(game.isSinglePlayer()){
					if(enemy.equals(game.getPlayer2())){
						game.getPlayer2().removeCardIfSeenAny(enemy.getHand().getCard(i));
						game.getPlayer2().cardSeen(enemy.getHand().getCard(i));
					} else {
						game.getPlayer2().removeCardIfSeenAny(enemy.getHand().getCard(i));
						game.getPlayer2().playerCardSeen(enemy.getHand().getCard(i));
					}
				}
				
			}
			/*
			 * Need to reset the selection as the new cards might not be selected in the same way
			 */
			if(game.isSinglePlayer() && game.getPlayer2().getScore() < 42){
				game.getPlayer2().selectCardsToExchange();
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
		if(game.getPlayer1().getMana() >= MANACOST && game.isExchangePhase() && game.getTimesExchanged() <= 2){
			available = true;
		} else {
			available = false;
		}
		
	}
}
