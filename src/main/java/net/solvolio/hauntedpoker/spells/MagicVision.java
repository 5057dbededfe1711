package net.solvolio.hauntedpoker.spells;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.game.Game;
import net.solvolio.hauntedpoker.game.Player;

/**
 * Turns the enemy's five cards over until restoreAction turns them back. The game's magic vision
 * flag keeps the swap spells from flipping incoming enemy cards meanwhile.
 */
public class MagicVision extends Spell {

	public static final int MANACOST = 6;
	
	
	public MagicVision(DisplayInfo displayInfo, int x, int y) {
		super(displayInfo, "Magic Vision", x, y);						
		
		infoText = new String[4];	
		infoText[0] = text;
		infoText[1] = "Mana Cost: " + MANACOST;
		infoText[2] = "";
		
		infoText[3] = "Makes you see the opponent's cards until next exchange.";
		
	}

	
	@Override
	public void doAction(Game game, Player caster, Player enemy) {
		if(caster.getMana() >= MANACOST && !active){
			caster.decreaseMana(MANACOST);
			
			//If the caster is the AI, don't fake-flip the cards...
			if(!caster.equals(game.getPlayer2())){
				// This flip and the one in restoreAction must stay paired. Both run only for a
				// caster other than player2, so the cards end in their original orientation.
				for(int i = 0; i< 5; i++){
					enemy.getHand().getCard(i).flip();
				}
				// ExchangeCards and ExchangeRandomCard read this flag and skip flipping the
				// enemy's incoming card while it is set.
				game.setMagicVisionInUse(true);
			}
			/*
			 * If caster=player2, set seen cards
			 */
			if(game.isSinglePlayer() && caster.equals(game.getPlayer2())){
				// Against the AI, its memory records all five of the player's cards.
				for(int i = 0; i <5; i++){
					game.getPlayer2().removeCardIfSeenAny(enemy.getHand().getCard(i));
					game.getPlayer2().playerCardSeen(enemy.getHand().getCard(i));
				}
			}
			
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
		//If the caster is the AI, don't fake-flip the cards back...
		if(!caster.equals(game.getPlayer2())){
			for(int i = 0; i< 5; i++){
				enemy.getHand().getCard(i).flip();
			}
			game.setMagicVisionInUse(false);
		}
		// active is cleared whoever cast the spell, while the flips and the flag are undone only
		// for a caster other than player2.
		active = false;
	}


	@Override
	public void restoreActionAfterExchange(Game game, Player caster, Player enemy){
		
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
