/*
 * Blinds the enemy for one exchange through two calls to restoreAction. doAction only pays
 * MANACOST and sets passive and active. The first restore turns the enemy's blindness on and
 * clears passive, and the second turns it off and clears active, so the hook has to run both
 * before and after the exchange for the effect to end.
 */
package net.solvolio.hauntedpoker.spells;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.game.Game;
import net.solvolio.hauntedpoker.game.Player;

public class Blind extends Spell {
	
	public static final int MANACOST = 4;
	
	
	public Blind(DisplayInfo displayInfo, int x, int y) {
		super(displayInfo, "Blind", x, y);						
		
		infoText = new String[6];	
		infoText[0] = text;
		infoText[1] = "Mana Cost: " + MANACOST;
		infoText[2] = "";
		
		infoText[3] = "Makes the opponent blind during next exchange. He will not be";
		infoText[4] = "able to see his cards. Even if he remembers the cards he didn't";
		infoText[5] = "exchange he wont be able to see his new cards.";
		
	}

	
	@Override
	public void doAction(Game game, Player caster, Player enemy) {
		// passive blocks a recast before the first restore, and active blocks one until the
		// second; casting is also refused after more than one exchange.
		if(caster.getMana() >= MANACOST && !active && !passive && game.getTimesExchanged() <= 1){
			caster.decreaseMana(MANACOST);
			passive = true;
			active = true;
			if(caster.equals(game.getPlayer2())){
				new Thread(game.getPlayer2()).start();
			}
		} 
	}

	@Override
	public void restoreAction(Game game, Player caster, Player enemy) {
		//restoreAction will be called before actual exchange, so set passive to false
		//which will make the next restore action actually restore it.
		if(passive){
			enemy.setBlindness(true);		
			passive = false;
		} else {
			enemy.setBlindness(false);
			active = false;
		}
	}


	@Override
	public void restoreActionAfterExchange(Game game, Player caster, Player enemy) {
		
	}
	

	@Override
	public void setAvailability(Game game) {
		//Only available during the exchange phase
		if(game.getPlayer1().getMana() >= MANACOST && game.isExchangePhase() && game.getTimesExchanged() <= 1){
			available = true;
		} else {
			available = false;
		}
		
	}
	
}
