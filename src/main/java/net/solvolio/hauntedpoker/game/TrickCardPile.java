/*
 * Holds at most five played cards and animates each added card to a spot stepped from the pile's
 * location, so the stack shows depth.
 */
package net.solvolio.hauntedpoker.game;

import net.solvolio.hauntedpoker.DisplayInfo;

public class TrickCardPile extends CardPile {
	private final static boolean X = true, Y = false;
	private DisplayInfo displayInfo;

	public TrickCardPile(DisplayInfo displayInfo, int x, int y) {
		super(displayInfo, x, y);
		this.displayInfo = displayInfo;
	}

	@Override
	public synchronized void addCard(AnimatedCard card) {
		// A sixth card is neither added nor moved.
		if (cards.size() < 5) {
			cards.add(card);
			// The x step halves with integer division before scaling, so at scale 1 the third card
			// goes to x+1, y-2; the move lasts 20 divided by the speed factor.
			card.setTargetLocation((int) (location.x + (cards.size() - 1) / 2
					/ displayInfo.getScaleFactor(Y)),
					(int) (location.y - (cards.size() - 1)
							/ displayInfo.getScaleFactor(Y)), (int) (20.0f
							/ displayInfo.getSpeedFactor()));
		}
	}

	public Card getCard(int index) {
		return cards.get(index);
	}

	public Card getLastCard() {
		return cards.get(getSize() - 1);
	}

}
