/*
 * A scrollable rules panel: a filled rectangle showing a fixed list of text lines, with up and
 * down arrows centered above and below it. textLoc is the index of the top visible line. touched
 * starts a drag, touchedmoved steps textLoc one line per move event, dragged maps the finger
 * position straight to a line, and touchedup ends the drag. Both scroll paths clamp textLoc
 * between 0 and the text size minus the number of lines that fit, which drawMessage measures on
 * the first draw. Arrow alpha shows which directions can still scroll.
 */
package net.solvolio.hauntedpoker.mainmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.R;
import net.solvolio.hauntedpoker.Touchable;
import net.solvolio.hauntedpoker.game.Panel;

public class RulesBoard extends Panel implements Touchable {
	private int width;
	private int height;
	private Point location;
	private DisplayInfo displayInfo;
	private Paint backgroundPaint;
	private Rect backgroundRect;
	private Paint messagePaint;
	private List<String> text;
	/**
	 * Index into text of the first visible line.
	 */
	private int textLoc;
	/**
	 * -1 means the count has not been measured yet; drawMessage sets it on the first draw.
	 */
	private int numberOfViewableItems;
	private Bitmap uparrow;
	private Bitmap downarrow;
	private Paint arrowupPaint;
	private Paint arrowdownPaint;
	/**
	 * True between touch down and touch up. draggedY holds the touch-down y and is not moved by
	 * later events.
	 */
	private boolean dragged;
	private int draggedY;
	
	public RulesBoard(Context context, DisplayInfo displayInfo, int width, int height, int x, int y, Paint backgroundPaint, Paint messagePaint) {
		this.displayInfo = displayInfo;
		this.width = width;
		this.height = height;
		location = new Point(x, y);
		backgroundRect = new Rect(x, y, x + width, y + height);
		// Screens of at most 480 x 320 lose 5 px at the bottom of the background.
		if (displayInfo.getWidth() <= 480 && displayInfo.getHeight() <= 320)
			backgroundRect = new Rect(x, y, x + width, y + height - 5);
		else
			backgroundRect = new Rect(x, y, x + width, y + height);
		this.backgroundPaint = backgroundPaint;
		this.messagePaint = messagePaint;
		text = new ArrayList<String>();
		
		// Lines are drawn as given, without wrapping, so each add is one row on the board and an
		// empty string gives a blank row.
		text.add("Intro:");
		text.add("Haunted Poker is a variant of Chicago Poker card game. It adds features like spells that makes the");
		text.add("gameplay a little bit more interesting.");
		text.add("");
		
		text.add("Concept:");
		text.add("Both players got a hand of five cards that they use to play the game. The game is based on two main");
		text.add("phases. The first one is the exchange phase where the players exchanges their cards and uses spells");
		text.add("to achive certain things. The second phase is the trick where the players plays their cards and the");
		text.add("player who wins the last round is the trick winner. The goal of the game is to reach a score of 52.");
		text.add("The first player who reaches 52 in score" + "is the winner. If both player gets 52 or more score at the");
		text.add("same time the game continues until one player got higher score then the other.");
		text.add("");
		
		text.add("Spells:");
		text.add("Before the game starts both players selects four spells to play the game with. Spells are used in the");
		text.add("exchange phase to do things that helps you out or makes the life for your opponent a bit harder. The");
		text.add("selection and use of spells are an important aspect of the game since it can effect the gameplay");
		text.add("drastically. All spells Requires mana, the more powerfull the spell the more mana it costs to use it.");
		text.add("");
		
		text.add("Exchange Phase:");
		text.add("In the exchange phase the players selects what cards they want to exchange. There are three");
		text.add("exchanges. After each exchange except the last one the player with the best hand is awarded score");
		text.add("and mana. No score or mana is given after the third exchange, instead the player with the highest");
		text.add("hand is awarded score and mana after the trick to make the trick a little bit more exciting. One");
		text.add("exception is if a player said haunt before the trick. Then no points and mana are given for the best");
		text.add("hand after the trick.");
		text.add("");
		text.add("The score and mana that are given for a certain hand are as follows");
		text.add("One Pair, 1 Score and 1 Mana.");
		text.add("Two Pair, 2 Score and 1 Mana.");
		text.add("Three of a Kind, 3 Score and 2 Mana.");
		text.add("Straight, 4 Score and 2 Mana.");
		text.add("Flush, 5 Score and 3 Mana.");
		text.add("Full House, 6 Score and 3 Mana.");
		text.add("Four of a Kind, 8 Score and 4 Mana.");
		text.add("Straight Flush, 11 Score and 6 Mana.");
		text.add("Royal Straight Flush, 52 Score and 21 mana.");
		text.add("");
		text.add("Description of hands:");
		text.add("One Pair is two equals, like two kings or two sevens.");
		text.add("Two Pair is two pair of equals. Like two kings and two sevens at the same time.");
		text.add("Tree of a Kind is three of the same type, like 3 queens.");
		text.add("Straight is if a players got 5 following values, like 3, 4, 5, 6 and 7.");
		text.add("Flush is when all cards in the hand got the same color.");
		text.add("Full House is one pair and one three of a kind at the same time like three kings and two queens.");
		text.add("Four of a Kind are four equal valued cards like 4 knights.");
		text.add("Straight Flush is when a player got straight and flush at the same time. Like, 3, 4, 5, 6 and 7 in");
		text.add("hearts. Royal straight flush is straight flush with the highest valued cards in hearts. Aces are the");
		text.add("highest valued cards in this game.");
		text.add("");
		
		text.add("The Trick:");
		text.add("In the trick the player who starts selects a card to play. When a card is played the other player must");
		text.add("select a card from his hand in the same suite if he got any, else he might select any card in his");
		text.add("hand. The player with the highest valued card played wins the round and starts the next one. When");
		text.add("no cards are left the player that won the last round is the trick winner and is awarded 5 points if");
		text.add("noone said haunt. The player that started the first trick is not starting in the next trick if he does not");
		text.add("say haunt. If he doesn't then it's the other players turn to start.");
		text.add("");
		
		text.add("Haunt:");
		text.add("Before the trick a player that has 15 or more in score has the opportunity to say haunt. If a player");
		text.add("says haunt he starts the game and needs to win every round in the trick. If he does he is awarded 15");
		text.add("score, if not he looses 15 score. Who got the chance to say haunt first changes during gameplay. The");
		text.add("player ho had the chance before previous trick does not have the chance to say haunt first before the");
		text.add("next trick, but the trick after that again and so on.");
		text.add("");
		
		text.add("Special Cases:");
		text.add("If two players got the same kind of hand. The player with the highest valued card in the type that");
		text.add("gives points got the best hand. If both players got equal highest valued card, like if both got");
		text.add("straight from 5-9, then the player with the highest valued card with the best suite is the winner.");
		text.add("Hearts is the best, then Spades, then Diamonds and at last Clubs. If two pair then the lower pair");
		text.add("counts before the suite.");
		
		textLoc = 0;
		numberOfViewableItems = -1;
		
		Bitmap temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrowup);
		uparrow = Bitmap.createScaledBitmap(temp, (int)(temp.getWidth() / displayInfo.getScaleFactor(DisplayInfo.X)), 
				(int)(temp.getHeight() / displayInfo.getScaleFactor(DisplayInfo.X)), true);
		arrowupPaint = new Paint();
		// The up arrow starts dim (alpha 63) because the text starts at the top, while the down
		// arrow starts bright (191).
		arrowupPaint.setAlpha(63);
		
		temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrowdown);
		arrowdownPaint = new Paint();
		downarrow = Bitmap.createScaledBitmap(temp, (int)(temp.getWidth() / displayInfo.getScaleFactor(DisplayInfo.X)), 
				(int)(temp.getHeight() / displayInfo.getScaleFactor(DisplayInfo.X)), true);
		arrowdownPaint.setAlpha(191);
		
		dragged = false;
	}
	
	/**
	 * Acts only while a drag is active and leaves the arrow alpha unchanged.
	 */
	public void dragged(MotionEvent event) {
		if (dragged) {
			// Maps the finger's offset from the panel top onto the scroll range. With 70 lines, 13
			// visible, height 202 and the finger 100 px below the top, textLoc = 57 * 100 / 200,
			// truncated to 28.
			textLoc = (int)((text.size() - numberOfViewableItems) * (event.getY() - location.y) / (height - 2));
			if (textLoc < 0) {
				textLoc = 0;
			} else if (textLoc > text.size() - numberOfViewableItems) {
				textLoc = text.size() - numberOfViewableItems;
			}
		}
	}
	
	/**
	 * The background is drawn first, so the text and arrows sit on top of it.
	 */
	public void draw(Canvas canvas) {
		drawPanel(canvas);
		drawMessage(canvas);
		drawArrows(canvas);
	}
	
	private void drawArrows(Canvas canvas) {
		// Both arrows are centered horizontally, and their vertical offsets are scaled by the
		// display factors.
		canvas.drawBitmap(uparrow, displayInfo.getWidth() / 2 - uparrow.getWidth() / 2, (int)(113.0f / displayInfo.getScaleFactor(DisplayInfo.X)), arrowupPaint);
		canvas.drawBitmap(downarrow, displayInfo.getWidth() / 2 - downarrow.getWidth() / 2, displayInfo.getHeight() - (int)(105.0f / displayInfo.getScaleFactor(DisplayInfo.Y)), arrowdownPaint);
	}
	
	private void drawMessage(Canvas canvas) {
		// Any exception, such as reading past the end of text, silently stops drawing the
		// remaining lines for this frame.
		try {
			// The first line sits one text size plus a scaled 2 px gap below the panel top.
			canvas.drawText(text.get(textLoc), location.x + (int)(5.0f / displayInfo.getScaleFactor(DisplayInfo.X)), 
					location.y + messagePaint.getTextSize() + (int)(2.0f / displayInfo.getScaleFactor(DisplayInfo.X)), messagePaint);
			
			// The number of lines that fit is computed once, on the first draw
			if (numberOfViewableItems < 0) {
				// Lines that fit = height / (text size + gap), minus the scaled 1. With height
				// 200, size 12, gap 2 and factor 1: 200 / 14 = 14, minus 1 = 13. Small screens
				// give up two more lines.
				numberOfViewableItems = (int)(height / (messagePaint.getTextSize() + (int)(2.0f / displayInfo.getScaleFactor(DisplayInfo.X))));
				numberOfViewableItems -= (int)(1.0f / displayInfo.getScaleFactor(DisplayInfo.X));
				
				if (displayInfo.getWidth() <= 480 && displayInfo.getHeight() <= 320)
					numberOfViewableItems -= 2;
			}

			// Later rows start at slot 3. With size 12 and gap 2, the first row is at y+14, the
			// second at y+44, and each after that 14 px lower (58, 72, ...).
			int spacer = 3;
			
			// Draws the remaining numberOfViewableItems - 1 lines after the first.
			for (int i = textLoc + 1; i < textLoc + numberOfViewableItems; i++) {
				canvas.drawText(text.get(i), location.x + (int)(5.0f / displayInfo.getScaleFactor(DisplayInfo.X)),
						location.y + (int)(2.0f / displayInfo.getScaleFactor(DisplayInfo.X)) + ((int)(2.0f / displayInfo.getScaleFactor(DisplayInfo.X))) * spacer + (spacer * messagePaint.getTextSize()),
						messagePaint);
				spacer++;
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Fills backgroundRect with the paint given to the constructor.
	 */
	protected void drawPanel(Canvas canvas) {
		canvas.drawRect(backgroundRect, backgroundPaint);
	}

	/**
	 * Always returns false. The drag starts wherever the touch lands, even outside the panel.
	 */
	public boolean touched(MotionEvent event) {
		dragged = true;
		draggedY = (int)event.getY();
		return false;
	}

	public void touchedmoved(MotionEvent event) {
		// Compared with the touch-down y rather than the last move, so every move event while the
		// finger stays below that point advances one more line.
		if (event.getY() > draggedY) {
			textLoc++;
			
			// Both arrows are bright while the text is between its ends. The arrow pointing toward
			// an end dims to 63 once textLoc is clamped there.
			arrowupPaint.setAlpha(191);
			arrowdownPaint.setAlpha(191);
			
			if (textLoc > text.size() - numberOfViewableItems) {
				textLoc = text.size() - numberOfViewableItems;
				
				arrowupPaint.setAlpha(191);
				arrowdownPaint.setAlpha(63);
			}
		} else if (event.getY() < draggedY) {
			textLoc--;
			
			arrowupPaint.setAlpha(191);
			arrowdownPaint.setAlpha(191);
			
			if (textLoc < 0) {
				textLoc = 0;
				
				arrowdownPaint.setAlpha(191);
				arrowupPaint.setAlpha(63);
			}
		}
	}

	public void touchedup(MotionEvent event) {
		// Ends drag mode, so dragged() stops moving the text.
		dragged = false;
	}
}
