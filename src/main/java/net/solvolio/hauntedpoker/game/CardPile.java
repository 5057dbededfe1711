package net.solvolio.hauntedpoker.game;

import android.graphics.Canvas;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import net.solvolio.hauntedpoker.Animated;
import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.Drawable;

/**
 * A cardpile is a list of cards placed on one location. It is drawable and animatable.
 */
public class CardPile implements Animated, Drawable {

    /**
     * The X-axis is simply true
     */
    private static final boolean X = true;

    /**
     * The Y-axis is simply false
     */
    private static final boolean Y = false;
    /**
     * The location of the card pile.
     */
    protected Point location;
    /**
     * The displayInfo of the parent (current activity).
     */
    private DisplayInfo displayInfo;
    /**
     * The list of cards.
     */
    protected List<AnimatedCard> cards;

    /**
     * Creates a new CardPile.
     * @param displayInfo The display information of the parent.
     * @param x The location on the X-axis.
     * @param y The location on the Y-axis.
     */
    public CardPile(DisplayInfo displayInfo, int x, int y) {
        this.displayInfo = displayInfo;
        location = new Point(x, y);
        cards = new ArrayList<>();
    }

    /**
     * Adds a card to the CardPile.
     * @param card The card to add; it is sent moving to its place on top of the pile.
     */
    public synchronized void addCard(AnimatedCard card) {
        cards.add(card);

        // The new card's slot follows its index n = size - 1. It goes right by n / 2 (integer
        // halving) and up by n, both divided by the Y scale factor; with factor 1 the 5th card
        // aims at x + 2, y - 4. This matches Deck.pack. The last argument is 20 divided by the
        // speed factor, truncated.
        card.setTargetLocation((int) (location.x + ((cards.size() - 1) / 2) / displayInfo.getScaleFactor(Y)), (int) (location.y - (cards.size() - 1) / displayInfo.getScaleFactor(Y)), (int) (20 / displayInfo.getSpeedFactor()));
    }

    /**
     * Clears the CardPile and removes all the cards.
     */
    public synchronized void clear() {
        // Only forgets the cards; their positions and faces stay as they were.
        cards.clear();
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        // Cards are drawn in list order, so the last card shows on top.
        for (int i = 0; i < getSize(); i++) {
            cards.get(i).draw(canvas);
        }
    }

    /**
     * Retrieves all the cards that the CardPile containts.
     * @return A list with the Cards of the CardPile.
     */
    public List<AnimatedCard> getCards() {
        // Returns the backing list itself, so changes made through it change the pile.
        return cards;
    }

    /**
     * Retrieves the size of the CardPile.
     * @return The size of the CardPile.
     */
    public int getSize() {
        return cards.size();
    }

    @Override
    public synchronized void update() {
        for (AnimatedCard card : cards) {
            card.update();
        }
    }

}
