/*
 * Turns score into mana. A caster with at least SCORECOST score loses that score and gains twice
 * as much mana, so with SCORECOST 1 one score becomes two mana. No flag is set and both restore
 * hooks are empty, so the spell can be cast again at once.
 */
package net.solvolio.hauntedpoker.spells;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.game.Game;
import net.solvolio.hauntedpoker.game.Player;

public class Alchemistry extends Spell {
	
	public static final int SCORECOST = 1;
	
	
	public Alchemistry(DisplayInfo displayInfo, int x, int y) {
		super(displayInfo, "Alchemistry", x, y);						
		
		infoText = new String[4];	
		infoText[0] = text;
		infoText[1] = "Score Cost: " + SCORECOST;
		infoText[2] = "";
		infoText[3] = "Makes 2 mana out of 1 score.";
	}

	
	@Override
	public void doAction(Game game, Player caster, Player enemy) {
		if(caster.getScore() >= SCORECOST && !active){
			caster.decreaseScore(SCORECOST);
			caster.increaseMana(SCORECOST*2);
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
		if(game.getPlayer1().getScore() >= SCORECOST && game.isExchangePhase() && game.getTimesExchanged() <= 2){
			available = true;
		} else {
			available = false;
		}
		
	}
	
}
