/*
 * Spends MANACOST mana to mark the caster as blessed and sets active, so further casts do nothing
 * until restoreActionAfterExchange clears both the blessing and active. restoreAction is empty, so
 * the blessing holds through the exchange and ends only after it.
 */
package net.solvolio.hauntedpoker.spells;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.game.Game;
import net.solvolio.hauntedpoker.game.Player;

public class Bless extends Spell {

	public static final int MANACOST = 8;
	
	
	public Bless(DisplayInfo displayInfo, int x, int y) {
		super(displayInfo, "Bless", x, y);		
		
		infoText = new String[4];	
		infoText[0] = text;
		infoText[1] = "Mana Cost: " + MANACOST;
		infoText[2] = "";
		infoText[3] = "Increases your chance to get high valued cards.";
	}
	
	@Override
	public void doAction(Game game, Player caster, Player enemy){
		if(caster.getMana() >= MANACOST && !active){
			caster.decreaseMana(MANACOST);
			caster.setBlessed(true);
			active = true;
			/*
			 * If player2 starts chances are he won't get any good cards, so get new ones.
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
		caster.setBlessed(false);
		active = false;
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
