/*
 * Spends MANACOST mana to mark the enemy as cursed, the counterpart of Bless marking the caster.
 * active stays set until restoreActionAfterExchange lifts the curse and clears it, so the curse
 * cannot be laid again before then; restoreAction does nothing.
 */
package net.solvolio.hauntedpoker.spells;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.game.Game;
import net.solvolio.hauntedpoker.game.Player;

public class Curse extends Spell {
	
	public static final int MANACOST = 4;
	
	
	public Curse(DisplayInfo displayInfo, int x, int y) {
		super(displayInfo, "Curse", x, y);						
		
		infoText = new String[4];	
		infoText[0] = text;
		infoText[1] = "Mana Cost: " + MANACOST;
		infoText[2] = "";
		infoText[3] = "Decreses your opponent's chance to get high valued cards.";
	}

	
	@Override
	public void doAction(Game game, Player caster, Player enemy) {
		if(caster.getMana() >= MANACOST && !active){
			caster.decreaseMana(MANACOST);
			enemy.setCursed(true);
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
		enemy.setCursed(false);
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
