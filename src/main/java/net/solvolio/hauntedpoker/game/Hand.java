package net.solvolio.hauntedpoker.game;

import java.util.LinkedList;
import java.util.List;

import net.solvolio.hauntedpoker.Animated;

/**
 * A Hand. A Hand is a group of cards a player or the computer got.
 */
public class Hand implements Animated {

    /**
     * A list of cards the Hand contains.
     */
    private List<AnimatedCard> cards;

    /**
     * Creates an new Hand.
     */
    public Hand() {
        cards = new LinkedList<AnimatedCard>();
    }

    /**
     * Adds a cards to the Hand.
     * @param card The card to add to the Hand.
     */
    public synchronized void addCard(AnimatedCard card) {
        cards.add(card);
    }

    /**
     * Checks the Hand for a specified number of value matches, comparing every card with every card (itself included).
     * @param matches The number of value matches to check for.
     * @return A boolean on whether the Hand has exactly the specified number of value matches.
     */
    private boolean checkForCardMatches(int matches) {
        // Counts ordered pairs of equal values, with each card also matching itself, so the total
        // is the sum of each value's count squared. For five cards: none 5, pair 7 (4+1+1+1), two
        // pair 9, three of a kind 11, full house 13 (9+4), four of a kind 17 (16+1). The totals
        // assume exactly five cards.
        int timesFound = 0;

        for (Card card : cards) {
            for (Card otherCard : cards) {
                if (card.getValue() == otherCard.getValue()) {
                    timesFound++;
                }
            }
        }

        return timesFound == matches;
    }

    /**
     * Clears the Hand and removes all of it's cards.
     */
    public synchronized void clear() {
        cards.clear();
    }

    /**
     * Retrieves a card from the Hand.
     * @param index The index of the card inside the list of cards.
     * @return The AnimatedCard on the index.
     */
    public synchronized AnimatedCard getCard(int index) {
        return cards.get(index);
    }

    /**
     * Retrieves the lowest value inside the Hand.
     * Aces are 14, not 1.
     * @return The lowest value inside the Hand.
     */
    private int getLowestValue() {
        // 15 is above any value (at most 14), so the first card always replaces it. An empty Hand
        // returns 15.
        int lowestFound = 15;

        for (Card card : cards) {
            if (card.getValue() < lowestFound) {
                lowestFound = card.getValue();
            }
        }

        return lowestFound;
    }

    /**
     * Retrieves the hightest value inside the Hand.
     * Aces are the highest possible value, above K.
     * @return The highest value inside the Hand.
     */
    private int getHighestValue() {
        // 1 is below any value (at least 2). An empty Hand returns 1.
        int highestFound = 1;

        for (Card card : cards) {
            if (card.getValue() > highestFound) {
                highestFound = card.getValue();
            }
        }

        return highestFound;
    }

    /**
     * Retrieves the equal value inside the Hand.
     * @return The equal value inside the Hand. Returns 0 if no equal valued cards were found.
     */
    private int getEqualValue() {
        int value = 0;

        for (Card card : cards) {
            for (Card otherCard : cards) {
                if (card != otherCard && card.getValue() == otherCard.getValue()) {
                    value = card.getValue();
                    // This break leaves only the inner loop, so the last card in list order that
                    // has a twin sets the value. For example, 3, 8, 3, 8, K gives 8.
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Retrieves the highest card of the specified card suite.
     * @param suite The number representing the suite.
     * @return The highest card of the specified card suite, or null if the Hand has none of that suite.
     */
    public Card getHighestCardInSuite(int suite) {
        Card highestCard = null;
        // Every value is above 0, so the first card of the suite always qualifies.
        int highestSuiteValue = 0;

        for (Card card : cards) {
            if (card.getSuite() == suite && card.getValue() > highestSuiteValue) {
                highestCard = card;
                highestSuiteValue = highestCard.getValue();
            }
        }

        return highestCard;
    }

    /**
     * Retrieves the value of the pair.
     * @return The value of the pair.
     */
    public int getPairValue() {
        return getEqualValue();
    }

    /**
     * Retrieves the lowest suite of the pair.
     * @return The lowest suite of the pair.
     */
    public int getPairHighestSuite() {
        // Returns the lowest suite number among cards of the equal value. 4 is above every suite
        // and comes back if nothing matches.
        int lowestSuite = 4;

        for (Card card : cards) {
            if (card.getValue() == getEqualValue()) {
                if (card.getSuite() < lowestSuite) {
                    lowestSuite = card.getSuite();
                }
            }
        }
        return lowestSuite;
    }

    /**
     * Retrieves the highest or lowest value from the two pairs.
     * @param highest True if the value to return is the highest value out of two, False if the lowest value out of two.
     * @return The requested value of the two pairs.
     */
    public int getTwoPairValue(boolean highest) {
        // Values fill up to three slots in order of first appearance, and a fourth distinct value
        // is dropped. For example, 5, 9, 5, 3, 9 gives values [5, 9, 3] and counts [2, 2, 1], so
        // highest returns 9 and lowest returns 5.
        int[] counts = new int[3];
        int[] values = new int[3];

        for (Card card : cards) {
            for (int i = 0; i < counts.length; i++) {
                if (values[i] == 0 || values[i] == card.getValue()) {
                    values[i] = card.getValue();
                    counts[i]++;
                    break;
                }
            }
        }

        if (counts[0] == 2 && counts[1] == 2) {
            return values[0] > values[1] ? highest ? values[0] : values[1] : highest ? values[1] : values[0];
        } else if (counts[0] == 2 && counts[2] == 2) {
            return values[0] > values[2] ? highest ? values[0] : values[2] : highest ? values[2] : values[0];
        } else {
            // Reached when slots 1 and 2 hold the pairs, and also when no two slots hold two cards
            // each.
            return values[1] > values[2] ? highest ? values[1] : values[2] : highest ? values[2] : values[1];
        }
    }

    /**
     * Retrieves the lowest suite of the two pairs of the highest value.
     * @return The lowest suite of the two pairs of the highest value.
     */
    public int getTwoPairHighestValueHighestSuite() {
        // The same as getPairHighestSuite, but for the higher pair's value; it returns 4 if
        // nothing matches.
        int lowestSuite = 4;

        for (Card card : cards) {
            if (card.getValue() == getTwoPairValue(true)) {
                if (card.getSuite() < lowestSuite) {
                    lowestSuite = card.getSuite();
                }
            }
        }
        return lowestSuite;
    }

    /**
     * Retrieves the value of the three of a kind.
     * @return The value of the three of a kind.
     */
    public int getThreeOfAKindValue() {
        return getEqualValue();
    }

    /**
     * Retrieves the highest value of the straight.
     * @return The highest value of the straight.
     */
    public int getStraightHighestValue() {
        return getHighestValue();
    }

    /**
     * Retrieves the suite of the highest value of the straight.
     * @return The suite of the highest value of the straight.
     */
    public int getStraightHighestValueSuite() {
        int suite = 4;

        // The first card in list order with the top value decides. An empty Hand returns 4.
        for (Card card : cards) {
            if (card.getValue() == getHighestValue()) {
                suite = card.getSuite();
                break;
            }
        }

        return suite;
    }

    /**
     * Retrieves the suite of the flush.
     * @return The suite of the flush.
     */
    public int getFlushSuite() {
        // Only meaningful after gotFlush; an empty Hand throws.
        return cards.get(0).getSuite();
    }

    /**
     * Retrieves the highest value of the flush.
     * @return The highest value of the flush.
     */
    public int getFlushHighestValue() {
        return getHighestValue();
    }

    /**
     * Retrieves the equal value of the full house.
     * @return The equal value of the full house.
     */
    public int getFullHouseValue() {
        // Two slots fill in order of first appearance, and a third distinct value is ignored. For
        // example, 7, 4, 7, 4, 7 gives counts [3, 2] and returns 7; if slot 0 does not hold three
        // cards, slot 1's value is returned.
        int[] counts = new int[2];
        int[] values = new int[2];

        for (Card card : cards) {
            if (values[0] == 0 || values[0] == card.getValue()) {
                values[0] = card.getValue();
                counts[0]++;
            } else if (values[1] == 0 || values[1] == card.getValue()) {
                values[1] = card.getValue();
                counts[1]++;
            }
        }

        return counts[0] == 3 ? values[0] : values[1];
    }

    /**
     * Retrieves the value of the four of a kind.
     * @return The value of the four of a kind.
     */
    public int getFourOfAKindValue() {
        return getEqualValue();
    }

    /**
     * Retrieves the highest value of the Straight Flush.
     * @return The highest value of the Straight Flush.
     */
    public int getStraightFlushHighestValue() {
        return getHighestValue();
    }

    /**
     * Retrieves the suite of the Straight Flush.
     * @return The suite of the Straight Flush.
     */
    public int getStraightFlushSuite() {
        return cards.get(0).getSuite();
    }

    /**
     * Determines whether the Hand has a pair.
     * @return True if the Hand has a pair, false if not.
     */
    public boolean gotPair() {
        // Exactly 7 means one pair and nothing more, because two pair and better give other
        // totals.
        return checkForCardMatches(7);
    }

    /**
     * Determines whether the Hand has two pair.
     * @return True if the Hand has two pair, false if not.
     */
    public boolean gotTwoPair() {
        return checkForCardMatches(9);
    }

    /**
     * Determines whether the Hand has three of a kind.
     * @return True if the Hand has three of a kind, false if not.
     */
    public boolean gotThreeOfAKind() {
        // A full house gives 13, so it never counts as three of a kind here.
        return checkForCardMatches(11);
    }

    /**
     * Determines whether the Hand has a straight.
     * @return True if the Hand has a straight, false if not.
     */
    public boolean gotStraight() {
        // Reads only the first five cards, so fewer cards throws an IndexOutOfBoundsException.
        int[] handValues = new int[5];

        for (int i = 0; i < handValues.length; i++) {
            handValues[i] = cards.get(i).getValue();
        }

        // This compare-every-pair swap leaves the values in ascending order.
        for (int i = 0; i < handValues.length; i++) {
            for (int j = 0; j < handValues.length; j++) {
                if (handValues[i] < handValues[j]) {
                    int temp = handValues[i];
                    handValues[i] = handValues[j];
                    handValues[j] = temp;
                }
            }
        }

        // Each value must be exactly one above the one before, so any duplicate fails. Aces count
        // only as 14: 10 to A is a straight, A to 5 is not.
        for (int i = 0; i < handValues.length - 1; i++) {
            if (handValues[i] != handValues[i+1] - 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Determines whether the Hand has a flush.
     * @return True if the Hand has a flush, false if not.
     */
    public boolean gotFlush() {
        // Neighbours are compared, so one differing suite anywhere fails. A Hand of 0 or 1 cards
        // counts as a flush.
        for (int i = 0; i < cards.size() - 1; i++) {
            if (cards.get(i).getSuite() != cards.get(i+1).getSuite()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Determines whether the Hand has a full house.
     * @return True if the Hand has a full house, false if not.
     */
    public boolean gotFullHouse() {
        return checkForCardMatches(13);
    }

    /**
     * Determines whether the Hand has four of a kind.
     * @return True if the Hand has four of a kind, false if not.
     */
    public boolean gotFourOfAKind() {
        return checkForCardMatches(17);
    }

    /**
     * Determines whether the Hand has a straight flush.
     * @return True if the Hand has a straight flush, false if not.
     */
    public boolean gotStraightFlush() {
        return gotStraight() && gotFlush();
    }

    /**
     * Determines whether the Hand has a royal straight flush.
     * @return True if the Hand has a royal straight flush, false if not.
     */
    public boolean gotRoyalStraightFlush() {
        // Only suite 0 (ids 1 to 13) qualifies, and a straight whose lowest value is 10 must be
        // 10, J, Q, K, A.
        return gotStraight() && gotFlush() && cards.get(0).getSuite() == 0 && getLowestValue() == 10;
    }

    /**
     * Retrieves the number of cards from the hand in the specified suite.
     * @param suite The suite to find cards in.
     * @return The number of cards from the Hand in the specified suite.
     */
    public int numberOfCardsInSuite(int suite) {
        int cardsOfSuite = 0;

        for (Card card : cards) {
            if (card.getSuite() == suite) {
                cardsOfSuite++;
            }
        }

        return cardsOfSuite;
    }

    /**
     * Retrieves the number of cards with the specified value.
     * @param value The value to count the cards of.
     * @return The number of cards with the specified value.
     */
    public int numberOfEqualValuedCards(int value) {
        int cardsOfValue = 0;

        for (Card card : cards) {
            if (card.getValue() == value) {
                cardsOfValue++;
            }
        }

        return cardsOfValue;

    }

    /**
     * Sets the card to the specified location.
     * @param index The index of the card inside the list of cards.
     * @param card The card to put in he Hand.
     */
    public synchronized void setCard(int index, AnimatedCard card) {
        // Replaces the card at index in place, so the index must already exist.
        cards.set(index, card);
    }

    @Override
    public synchronized void update() {
        for (AnimatedCard card : cards) {
            card.update();
        }
    }
}
