/*
 * Paints a translucent box listing both players' score and mana and, in some game phases, a note
 * on which side holds the most valuable hand. The constructor fixes every paint and text position
 * once from the panel's top-left corner and the display scale factor. Each draw then reads the
 * players and the game afresh, so the figures follow play without extra calls. The hand note is
 * set by setMostValuableHandMessage and hidden by resetMostValuableHandMessage.
 */
package net.solvolio.hauntedpoker.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.Drawable;

public class StatusPanel extends Panel implements Drawable {
	/**
	 * X is the argument given to getScaleFactor for every size and offset in this panel.
	 */
	private final static boolean X = true, Y = false;
	private Point location;
	private Paint panelPaint;
	private Rect panelRect;
	private Paint textPaint, headerTextPaint;
	private Player player1, player2;
	private Point locationYou, locationYouScore, locationYouMana, locationAI,
			locationAIScore, locationAIMana;
	private boolean singlePlayer;
	private DisplayInfo displayInfo;
	private Game game;
	private String mostValuableHandMessage;
	private Point locationMostValuableMessagePlayer,
			locationMostValuableMessage;

	public StatusPanel(DisplayInfo displayInfo, String mostValuableHandMessage,
			int x, int y, int w, int h, Game game, Player player1,
			Player player2, boolean singlePlayer) {
		this.displayInfo = displayInfo;
		this.mostValuableHandMessage = mostValuableHandMessage;
		location = new Point(x, y);
		this.game = game;
		this.player1 = player1;
		this.player2 = player2;
		this.singlePlayer = singlePlayer;

		panelPaint = new Paint();
		// Alpha 191 of 255 leaves the panel about three quarters opaque.
		panelPaint.setARGB(191, 31, 31, 127);
		panelRect = new Rect(location.x, location.y, location.x + w - 1,
				location.y + h - 1);
		textPaint = new Paint();
		textPaint.setARGB(255, 255, 255, 255);
		// Sizes are divided by the scale factor, so a factor of 0.5 turns 16 into 32 pixels.
		textPaint
				.setTextSize((int) (16.0f / displayInfo.getScaleFactor(X)));
		headerTextPaint = new Paint();
		headerTextPaint.setARGB(255, 255, 255, 255);
		headerTextPaint.setTextSize((int) (18.0f / displayInfo
				.getScaleFactor(X)));

		// Each baseline is the panel top plus a scaled offset plus the header text size. At scale
		// 1 with an 18 pixel header, the lines fall at top+21, 41 and 55 for the first player, 94,
		// 114 and 128 for the second, and 170 and 184 for the hand note. The 3 pixel left margin
		// is not scaled.
		locationYou = new Point(location.x + 3, (int) (location.y + (int) (3.0f / displayInfo
				.getScaleFactor(X)) + headerTextPaint.getTextSize()));
		locationYouScore = new Point(location.x + 3, (int) (location.y + (int) (23.0f / displayInfo
				.getScaleFactor(X)) + headerTextPaint.getTextSize()));
		locationYouMana = new Point(location.x + 3, (int) (location.y + (int) (37.0f / displayInfo
				.getScaleFactor(X)) + headerTextPaint.getTextSize()));
		locationAI = new Point(location.x + 3, (int) (location.y + (int) (76.0f / displayInfo
				.getScaleFactor(X)) + headerTextPaint.getTextSize()));
		locationAIScore = new Point(location.x + 3, (int) (location.y + (int) (96.0f / displayInfo
				.getScaleFactor(X)) + headerTextPaint.getTextSize()));
		locationAIMana = new Point(location.x + 3, (int) (location.y + (int) (110.0f / displayInfo
				.getScaleFactor(X)) + headerTextPaint.getTextSize()));
		locationMostValuableMessagePlayer = new Point(location.x + 3, (int) (location.y
				+ (int) (152.0f / displayInfo.getScaleFactor(X)) + headerTextPaint
				.getTextSize()));
		locationMostValuableMessage = new Point(location.x + 3, (int) (location.y
				+ (int) (166.0f / displayInfo.getScaleFactor(X)) + headerTextPaint
				.getTextSize()));
	}

	@Override
	public void draw(Canvas canvas) {
		drawPanel(canvas);
		drawScore(canvas);
		drawMostValuableHandMessage(canvas);
	}

	private void drawMostValuableHandMessage(Canvas canvas) {
		// An empty message hides the note, and the message must not be null since length() is
		// called on it. The note shows only in the exchange phase before the third exchange, or in
		// the trick phase once a trick has a winner.
		if (mostValuableHandMessage.length() != 0) {
			if ((game.isExchangePhase() && game.getTimesExchanged() < 3)
					|| (game.isTrickPhase() && game.anyTrickWinner())) {
				String message;
				// The first line names the side from player2GotHighestHand, and the second line is
				// the stored message.
				if (!game.player2GotHighestHand()) {
					message = "You got the most valuable hand.";
				} else {
					message = (singlePlayer ? "AI" : "Opponent") + " got the most valuable hand.";
				}
				canvas.drawText(message, locationMostValuableMessagePlayer.x,
						locationMostValuableMessagePlayer.y, textPaint);
				canvas.drawText(mostValuableHandMessage,
						locationMostValuableMessage.x,
						locationMostValuableMessage.y, textPaint);
			}
		}
	}

	@Override
	protected void drawPanel(Canvas canvas) {
		canvas.drawRect(panelRect, panelPaint);
	}

	private void drawScore(Canvas canvas) {
		canvas.drawText("You", locationYou.x,
				locationYou.y, headerTextPaint);
		canvas.drawText("Score: " + player1.getScore(),
				locationYouScore.x, locationYouScore.y, textPaint);
		canvas.drawText("Mana: " + player1.getMana(), locationYouMana.x,
				locationYouMana.y, textPaint);
		// This label follows singlePlayer, which setSinglePlayer may change between frames.
		if (singlePlayer) {
			canvas.drawText("AI", locationAI.x, locationAI.y,
					headerTextPaint);
		} else {
			canvas.drawText("Opponent", locationAI.x, locationAI.y,
					headerTextPaint);
		}
		canvas.drawText("Score: " + player2.getScore(),
				locationAIScore.x, locationAIScore.y, textPaint);
		canvas.drawText("Mana: " + player2.getMana(), locationAIMana.x,
				locationAIMana.y, textPaint);
	}

	public void setSinglePlayer(boolean singlePlayer) {
		this.singlePlayer = singlePlayer;
	}

	public void resetMostValuableHandMessage() {
		mostValuableHandMessage = "";
	}

	public void setMostValuableHandMessage(String mostValuableHandMessage) {
		this.mostValuableHandMessage = mostValuableHandMessage;
	}
}
