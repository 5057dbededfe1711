/*
 * Spends MANACOST mana to lower the enemy's score by 1. active is never set and both restore hooks
 * are empty, so the spell can be cast again while mana lasts.
 */
package net.solvolio.hauntedpoker.spells;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.game.Game;
import net.solvolio.hauntedpoker.game.Player;

public class DrainScore extends Spell {

	public static final int MANACOST = 3;
	
	
	public DrainScore(DisplayInfo displayInfo, int x, int y) {
		super(displayInfo, "Drain Score", x, y);		
		
		infoText = new String[4];	
		infoText[0] = text;
		infoText[1] = "Mana Cost: " + MANACOST;
		infoText[2] = "";
		
		infoText[3] = "Reduces the opponent's score by 1.";
		
	}
	
	@Override
	public void doAction(Game game, Player caster, Player enemy){
		// The cast does not check the enemy's score; only setAvailability does, and only for
		// player 2's score.
		if(caster.getMana() >= MANACOST && !active){
			caster.decreaseMana(MANACOST);
			enemy.decreaseScore(1);
			/*
			 * Need to get new cards for player2 as they might have bad cards now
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
		if(game.getPlayer1().getMana() >= MANACOST && game.getPlayer2().getScore() > 0 && game.isExchangePhase() && game.getTimesExchanged() <= 2){
			available = true;
		} else {
			available = false;
		} 
		
	}
}
