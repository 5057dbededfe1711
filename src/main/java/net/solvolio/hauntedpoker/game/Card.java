package net.solvolio.hauntedpoker.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.Drawable;
import net.solvolio.hauntedpoker.R;
import net.solvolio.hauntedpoker.Touchable;

/**
 * The card class is a visual card element of the game. It knows it's id, value and suite. It can be drawn on a canvas and "touched".
 */
public class Card implements Drawable, Touchable {

    /**
     * The X-axis is simply true
     */
    protected static final boolean X = true;

    /**
     * The Y-axis is simply false
     */
    protected static final boolean Y = false;
    /**
     * The bitmap of the front of the card.
     */
    private Bitmap front;
    /**
     * The bitmap of the back of the card.
     */
    private Bitmap back;
    /**
     * The bitmap of a "blank"image of a card.
     */
    private Bitmap blank;
    /**
     * The location of the card.
     */
    private PointF location;
    /**
     * A boolean that determines the side of the card to show.
     */
    private boolean backsideUp;
    /**
     * The width of the card (taken from the back of the card).
     */
    private int width;
    /**
     * The height of the card (taken from the back of the card).
     */
    private int height;
    /**
     * The id of the card.
     */
    private int id;
    /**
     * The value of the card.
     */
    private int value;
    /**
     * The suite of the card.
     */
    private int suite;

    /**
     * Creates a new Card.
     * @param context The context of the parent (current activity).
     * @param displayInfo The display information of the parent.
     * @param id The id of the card.
     * @param x The x-location of the card.
     * @param y The y-location of the card.
     */
    public Card(Context context, DisplayInfo displayInfo, int id, float x, float y) {
        location = new PointF(x, y);
        // Every new card starts face down.
        backsideUp = true;
        this.id = id;
        // id runs 1 to 52 in blocks of 13 per suite. The remainder gives the rank, and the values
        // 0 and 1 are patched below.
        value = id % 13;

        // A remainder of 0 is the last card of a block, a K. For example, id 26 gives value 13 and
        // suite (26 - 13) / 13 = 1.
        if (value == 0) {
            value = 13;
            suite = (id - value) / 13;
        } else if (value == 1) {
            // The suite must be computed while value is still 1. With 14 it would be off: id 14
            // would give (14 - 14) / 13 = 0 instead of 1.
            suite = (id - value) / 13;
            // Aces rank 14, above K, so value runs from 2 to 14 and 1 is never kept.
            value = 14;
        } else {
            // For example, id 30 gives value 4 and suite (30 - 4) / 13 = 2. For ids 1 to 52 the
            // suite is always 0 to 3.
            suite = (id - value) / 13;
        }

        Bitmap temp = null;

        // The id must be 1 to 52. Any other id matches no case and leaves temp null, so the
        // scaling below throws a NullPointerException. The case order fixes the suite numbers:
        // hearts images are suite 0, spades 1, diamonds 2 and clubs 3.
        switch (id) {
            case 1:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_hearts_a);
                break;
            case 2:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_hearts_2);
                break;
            case 3:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_hearts_3);
                break;
            case 4:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_hearts_4);
                break;
            case 5:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_hearts_5);
                break;
            case 6:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_hearts_6);
                break;
            case 7:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_hearts_7);
                break;
            case 8:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_hearts_8);
                break;
            case 9:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_hearts_9);
                break;
            case 10:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_hearts_10);
                break;
            case 11:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_hearts_j);
                break;
            case 12:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_hearts_q);
                break;
            case 13:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_hearts_k);
                break;
            case 14:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spades_a);
                break;
            case 15:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spades_2);
                break;
            case 16:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spades_3);
                break;
            case 17:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spades_4);
                break;
            case 18:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spades_5);
                break;
            case 19:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spades_6);
                break;
            case 20:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spades_7);
                break;
            case 21:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spades_8);
                break;
            case 22:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spades_9);
                break;
            case 23:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spades_10);
                break;
            case 24:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spades_j);
                break;
            case 25:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spades_q);
                break;
            case 26:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_spades_k);
                break;
            case 27:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamons_a);
                break;
            case 28:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamons_2);
                break;
            case 29:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamons_3);
                break;
            case 30:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamons_4);
                break;
            case 31:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamons_5);
                break;
            case 32:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamons_6);
                break;
            case 33:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamons_7);
                break;
            case 34:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamons_8);
                break;
            case 35:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamons_9);
                break;
            case 36:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamons_10);
                break;
            case 37:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamons_j);
                break;
            case 38:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamons_q);
                break;
            case 39:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_diamons_k);
                break;
            case 40:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_clubs_a);
                break;
            case 41:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_clubs_2);
                break;
            case 42:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_clubs_3);
                break;
            case 43:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_clubs_4);
                break;
            case 44:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_clubs_5);
                break;
            case 45:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_clubs_6);
                break;
            case 46:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_clubs_7);
                break;
            case 47:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_clubs_8);
                break;
            case 48:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_clubs_9);
                break;
            case 49:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_clubs_10);
                break;
            case 50:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_clubs_j);
                break;
            case 51:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_clubs_q);
                break;
            case 52:
                temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_clubs_k);
                break;
        }

        // Both sides are divided by the X-axis scale factor, which keeps the aspect ratio, and the
        // cast truncates. For example, a 200 x 300 image with factor 2.5 becomes 80 x 120.
        front = Bitmap.createScaledBitmap(temp, (int) (temp.getWidth()/displayInfo.getScaleFactor(X)), (int) (temp.getHeight()/displayInfo.getScaleFactor(X)), true);

        // temp is reused for each decode; the scaled front no longer needs it.
        temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_backside);

        back = Bitmap.createScaledBitmap(temp, (int) (temp.getWidth()/displayInfo.getScaleFactor(X)), (int) (temp.getHeight()/displayInfo.getScaleFactor(X)), true);

        temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.blank);

        blank = Bitmap.createScaledBitmap(temp, (int) (temp.getWidth()/displayInfo.getScaleFactor(X)), (int) (temp.getHeight()/displayInfo.getScaleFactor(X)), true);

        // The size is taken from the back only, so the touch area is the same whichever side is
        // drawn. The front's own size is never consulted.
        width = back.getWidth();
        height = back.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // Only one side is drawn, chosen by backsideUp. The blank is drawn only through drawBlank.
        canvas.drawBitmap(backsideUp ? back : front, location.x, location.y, null);
    }

    /**
     * Draws a blank to the Canvas.
     * @param canvas The Canvas to draw on.
     */
    public void drawBlank(Canvas canvas) {
        canvas.drawBitmap(blank, location.x, location.y, null);
    }

    /**
     * Flips the card. The backside will be shown if the front is shown and vice versa.
     */
    public void flip() {
        backsideUp = !backsideUp;
    }

    /**
     * Retrieves the id of the card.
     * @return The id of the card.
     */
    public int getID() {
        return id;
    }

    /**
     * Retrieves the location of the card.
     * @param axis The axis of the location that is asked for.
     * @return The location of the card on the selected axis.
     */
    public float getLocation(boolean axis) {
        // An axis of true (X) selects x, and false (Y) selects y.
        return axis ? location.x : location.y;
    }

    /**
     * Retrieves the height of the card.
     * @return The height of the card.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Retrieves the suite of the card.
     * @return The suite of the card.
     */
    public int getSuite() {
        return suite;
    }

    /**
     * Retrieves the value of the card.
     * @return The value of the card.
     */
    public int getValue() {
        return value;
    }

    /**
     * Retrieves the width of the card.
     * @return The width of the card.
     */
    public int getWidth() {
        return width;
    }

    public boolean isBacksideUp() {
        return backsideUp;
    }

    /**
     * Moves the card at once by changing the existing PointF in place.
     */
    public void setLocation(float x, float y) {
        location.x = x;
        location.y = y;
    }

    @Override
    public boolean touched(MotionEvent event) {
        // Bounds are inclusive at both ends, so a card 100 wide at x = 10 reacts from 10 to 109.
        return event.getX() >= location.x && event.getX() <= location.x + width - 1 && event.getY() >= location.y && event.getY() <= location.y + height - 1;
    }

    /**
     * Card ignores move and release events; only touched does hit testing.
     */
    @Override
    public void touchedmoved(MotionEvent event) {

    }

    @Override
    public void touchedup(MotionEvent event) {

    }
}
