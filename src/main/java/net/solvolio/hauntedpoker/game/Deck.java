package net.solvolio.hauntedpoker.game;

import android.content.Context;
import android.view.MotionEvent;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.Touchable;

/**
 * The deck of cards.
 */
public class Deck extends CardPile implements Touchable {

    /**
     * The X-axis is simply true
     */
    private static final boolean X = true;

    /**
     * The Y-axis is simply false
     */
    private static final boolean Y = false;
    /**
     * The context of the parent (current activity).
     */
    private Context context;
    /**
     * The displayInfo of the parent (current activity).
     */
    private DisplayInfo displayInfo;
    /**
     * The width of the deck of cards.
     */
    private int width;
    /**
     * The height of the deck of cards.
     */
    private int height;
    /**
     * A random number generator.
     */
    private Random random;

    /**
     * Deck constructur. A new deck of cards is created and shuffled.
     * @param context The context of the parent (current activity).
     * @param displayInfo The displayInfo of the parent (current activity).
     * @param x The location of the Deck on the X-axis.
     * @param y The location of the Deck on the Y-axis.
     * @param random A local Random generator.
     */
    public Deck(Context context, DisplayInfo displayInfo, int x, int y, Random random) {
        super(displayInfo, x, y);

        this.context = context;
        this.displayInfo = displayInfo;
        this.random = random;

        // The deck is filled and shuffled before its size is read from cards.get(0), so the list
        // is never empty here.
        fillTheDeck();
        shuffleTheDeck();

        // For example, a card 100 wide with an X scale factor of 2 gives a deck width of 50.
        width = (int) (cards.get(0).getWidth()/displayInfo.getScaleFactor(X));
        height = (int) (cards.get(0).getHeight()/displayInfo.getScaleFactor(Y));
    }

    /**
     * Adds the specified cards to the deck of cards.
     * @param cardsToAdd A list with cards to add to the deck of cards.
     */
    public synchronized void addCards(List<AnimatedCard> cardsToAdd) {

        for (AnimatedCard card : cardsToAdd) {
            // Returned cards are always turned face down before they join the pile.
            if (!card.isBacksideUp()) {
                card.flip();
            }

            addCard(card);
        }
    }

    /**
     * Draws a magical card: the first card with a value above 9 if blessed, otherwise the first card with a value of 9 or less.
     * If no such card is left, the top most card is drawn.
     * @param blessed The luck of the computer.
     * @return The drawn card from the deck of cards.
     */
    public synchronized Card drawAMagicalCard(boolean blessed) {
        Card cardTemp;
        int index;
        boolean valuedCardsLeft = false;

        // This scan proves a matching card exists, so the while loops below always stop inside the
        // list. Values above 9 are 10, J, Q, K and A.
        for (Card card : cards) {
            if (blessed && card.getValue() > 9) {
                valuedCardsLeft = true;
                break;
            } else if (!blessed && card.getValue() <= 9) {
                valuedCardsLeft = true;
                break;
            }
        }


        if (valuedCardsLeft) {
            index = 0;

            if (blessed) {
                // The search starts at index 0, the bottom of the pile, since the top card is the
                // last element.
                while (cards.get(index).getValue() <= 9) {
                    index++;
                }
            } else {
                while (cards.get(index).getValue() > 9) {
                    index++;
                }
            }

            cardTemp = cards.remove(index);
            // Taking a card from the middle shifts the later ones down one index, so positions are
            // recomputed.
            pack();
        } else {
            // Falls back to the top card; removing the last element shifts nothing, so no repack
            // is needed. An empty deck gives index -1 and remove throws.
            index = getSize() - 1;

            cardTemp = cards.remove(index);
        }
        return cardTemp;
    }

    /**
     * Draws a card. The top most card will be the drawn card.
     * @return The drawn card.
     */
    public synchronized Card drawACard() {
        // The top card is the last element, and the deck must not be empty.
        return cards.remove(getSize() - 1);
    }

    /**
     * Fills the deck with 52 cards.
     */
    public synchronized void fillTheDeck() {
        cards.clear();
        for (int i = 1; i < 53; i++) {
            // i runs from 1 to 52, giving every id once. The start position matches pack for index
            // i - 1.
            cards.add(new AnimatedCard(context, displayInfo, i, location.x + ((i - 1) / 2) / displayInfo.getScaleFactor(Y), location.y - (i - 1) / displayInfo.getScaleFactor(Y)));
        }
    }

    /**
     * Orders the deck of cards in a specific way for the cards to be drawn on the screen.
     */
    public synchronized void pack() {
        for (int i = 0; i < getSize(); i++) {
            // Index i sits i / 2 (integer halving) to the right and i up, divided by the Y scale
            // factor. With factor 1, index 5 is at x + 2, y - 5, so the pile leans right as it
            // rises.
            cards.get(i).setLocation(location.x + (i / 2) / displayInfo.getScaleFactor(Y), location.y - i / displayInfo.getScaleFactor(Y));
        }
    }

    /**
     * Shuffles the deck of cards.
     */
    public synchronized void shuffleTheDeck() {
        Collections.shuffle(cards, random);
        // Positions depend on list index, so they are recomputed after the order changes.
        pack();
    }

    @Override
    public boolean touched(MotionEvent event) {
        // The hit area grows right by the pile's lean and up by size - 1 unscaled pixels. With 52
        // cards and factor 1, that is 25 to the right and 51 up.
        return event.getX() >= location.x && event.getX() <= location.x + width - 1 + (int) (((cards.size() - 1) / 2)/displayInfo.getScaleFactor(Y)) && event.getY() >= location.y - (cards.size()) + 1 && event.getY() <= location.y + height - 1;
    }

    @Override
    public void touchedmoved(MotionEvent event) {

    }

    @Override
    public void touchedup(MotionEvent event) {

    }

}
