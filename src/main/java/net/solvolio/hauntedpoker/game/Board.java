package net.solvolio.hauntedpoker.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.solvolio.hauntedpoker.BackgroundScaler;
import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.GameOptions;
import net.solvolio.hauntedpoker.HauntedPoker;
import net.solvolio.hauntedpoker.R;
import net.solvolio.hauntedpoker.online.ConnectionHandler;
import net.solvolio.hauntedpoker.spells.Spell;
import net.solvolio.hauntedpoker.spells.SpellBook;

/**
 * The game screen. It draws the game's parts, moves their cards and turns touches into the game's
 * moves. Each touch is handled on a thread of its own, since the game may wait for the AI or the
 * opponent.
 */
public class Board extends SurfaceView implements SurfaceHolder.Callback {
	private static final boolean X = true;
	private static final boolean Y = false;

	private HauntedPoker main;
	private Context context;
	private DisplayInfo displayInfo;
	private GameOptions gameOptions;

	private GameThread thread;
	private Game game;
	private MessagePanel messagePanel;
	private StatusPanel statusPanel;
	private List<Button> buttons;
	private MediaPlayer sound;

	private Bitmap background;
	private Bitmap disconnected;
	private Bitmap gameOutOfSync;
	private Bitmap muteSoundOn;
	private Bitmap muteSoundOff;
	private Point mutePoint;

	// A press that arrives while an earlier press is still being handled is dropped
	private boolean action;
	// An exchange has run and waits for the tap that continues
	private boolean exchanged;
	// Online: the player is ready and waits for the opponent to be ready too
	private boolean waitingForOpponent;

	public Board(HauntedPoker main, Context context, DisplayInfo displayInfo, GameOptions gameOptions, Random random) {
		super(context);
		this.main = main;
		this.context = context;
		this.displayInfo = displayInfo;
		this.gameOptions = gameOptions;

		buttons = new ArrayList<Button>();

		Paint borderPaint = new Paint();
		borderPaint.setARGB(63, 63, 63, 78);
		Paint backgroundPaint = new Paint();
		backgroundPaint.setARGB(127, 32, 32, 43);
		Paint textPaint = new Paint();
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setTextSize((int) (14 / displayInfo.getScaleFactor(X)));
		// The message panel lies between the AI's cards and the row of piles, left of the status
		// panel.
		messagePanel = new MessagePanel(displayInfo, "", (int) (25 / displayInfo.getScaleFactor(X)), (int) (200 / displayInfo.getScaleFactor(Y)), (int) (495 / displayInfo.getScaleFactor(X)), (int) (32 / displayInfo.getScaleFactor(Y)), false, borderPaint, backgroundPaint, textPaint, false);

		game = new Game(context, displayInfo, this, random);

		// The status panel fills the top of the column right of the cards, above the spells.
		statusPanel = new StatusPanel(displayInfo, "", (int) (525 / displayInfo.getScaleFactor(X)), (int) (5 / displayInfo.getScaleFactor(Y)), (int) (250 / displayInfo.getScaleFactor(X)), (int) (200 / displayInfo.getScaleFactor(X)), game, game.getPlayer1(), game.getPlayer2(), true);

		background = BackgroundScaler.scaleToBackground(BitmapFactory.decodeResource(context.getResources(), R.drawable.gamebackground), displayInfo);
		disconnected = loadScaled(R.drawable.disconnected);
		gameOutOfSync = loadScaled(R.drawable.gameoutofsync);
		muteSoundOn = loadScaled(R.drawable.mutesound_on);
		muteSoundOff = loadScaled(R.drawable.mutesound_off);
		mutePoint = new Point((int) (525 / displayInfo.getScaleFactor(X)), (int) (280 / displayInfo.getScaleFactor(Y)));

		getHolder().addCallback(this);
		setFocusable(true);
	}

	public synchronized void addButton(Button button) {
		buttons.add(button);
	}

	private void castSpell(Spell spell) {
		Player player1 = game.getPlayer1();
		if (!game.isSinglePlayer()) {
			send(ConnectionHandler.USE_SPELL, player1.getSpellBook().getSpells().indexOf(spell));
			// The opponent has to confirm its exchange again, as this side does when it receives a cast
			game.getPlayer2().setReady(false);
		}
		spell.doAction(game, player1, game.getPlayer2());
		updateAvailability();
		placeCards();
	}

	/**
	 * The tap after an exchange: the marks are cleared and the cards go back in place. After the
	 * first and the second exchange the next one begins, after the third the game moves on.
	 */
	private void continueAfterExchange() {
		exchanged = false;
		game.getPlayer1().resetExchangeStatus();
		if (game.getTimesExchanged() < 3) {
			beginExchange();
			messagePanel.setText(game.getPlayer1().getScore() < 42 ? Game.EXCHANGE_MESSAGE : Game.NO_EXCHANGE_MESSAGE);
		} else {
			placeCards();
			game.proceedToNextPhase();
		}
	}

	/**
	 * The cards go back in place. The AI marks its cards again as Game does at the start of a
	 * round, and it may cast before the exchange.
	 */
	private void beginExchange() {
		if (game.isSinglePlayer()) {
			if (game.getTimesExchanged() > 0 && game.getPlayer2().getScore() < 42) {
				game.getPlayer2().selectCardsToExchange();
			}
			game.getPlayer2().useSpell(false, false);
		}
		placeCards();
		updateAvailability();
	}

	private void drawButtons(Canvas canvas) {
		synchronized (this) {
			for (Button button : buttons) {
				button.draw(canvas);
			}
		}
	}

	private void drawGraphics(Canvas canvas) {
		canvas.drawBitmap(background, 0, 0, null);
		game.getDeck().draw(canvas);
		game.getDiscardPile().draw(canvas);
		drawHands(canvas);
		// Between the tricks the piles still list the cards that went back to the deck
		if (game.isTrickPhase()) {
			game.getPlayer1().getTrickCardPile().draw(canvas);
			game.getPlayer2().getTrickCardPile().draw(canvas);
		}
		statusPanel.draw(canvas);
		messagePanel.draw(canvas);
		game.getPlayer1().getSpellBook().draw(canvas);
		drawButtons(canvas);
		canvas.drawBitmap(gameOptions.muteSound() ? muteSoundOn : muteSoundOff, mutePoint.x, mutePoint.y, null);
		if (game.isOutOfSync()) {
			canvas.drawBitmap(gameOutOfSync, (displayInfo.getWidth() - gameOutOfSync.getWidth()) / 2, (displayInfo.getHeight() - gameOutOfSync.getHeight()) / 2, null);
		} else if (game.isDisconnected() && !game.isWinPhase()) {
			canvas.drawBitmap(disconnected, (displayInfo.getWidth() - disconnected.getWidth()) / 2, (displayInfo.getHeight() - disconnected.getHeight()) / 2, null);
		}
	}

	private void drawHands(Canvas canvas) {
		for (int i = 0; i < 5; i++) {
			game.getPlayer2().getHand().getCard(i).draw(canvas);
			// A blind player sees only blanks
			if (game.getPlayer1().isBlind()) {
				game.getPlayer1().getHand().getCard(i).drawBlank(canvas);
			} else {
				game.getPlayer1().getHand().getCard(i).draw(canvas);
			}
		}
	}

	private void exchange() {
		game.exchangeCards();
		// Cleared on both sides at the same point of an online game; the player's own marks go at
		// the tap that continues
		game.getPlayer2().resetExchangeStatus();
		exchanged = true;
	}

	private void exchangePhaseTouched(MotionEvent event) {
		Player player1 = game.getPlayer1();
		if (exchanged) {
			continueAfterExchange();
			return;
		}
		if (player1.isReady()) {
			return;
		}
		for (Spell spell : player1.getSpellBook().getSpells()) {
			if (spell.touched(event)) {
				castSpell(spell);
				return;
			}
		}
		if (player1.getScore() >= 42) {
			readyForExchange();
			return;
		}
		for (int i = 0; i < 5; i++) {
			if (player1.getHand().getCard(i).touched(event)) {
				player1.swapExchangeStatus(i);
				moveCard(player1, i, player1.getExchangeStatus(i));
				if (!game.isSinglePlayer()) {
					send(ConnectionHandler.CHANGE_CARD, i);
					game.getPlayer2().setReady(false);
				}
				return;
			}
		}
		if (game.getDeck().touched(event)) {
			readyForExchange();
		}
	}

	public Game getGame() {
		return game;
	}

	public MessagePanel getMessagePanel() {
		return messagePanel;
	}

	public StatusPanel getStatusPanel() {
		return statusPanel;
	}

	private void hauntPhaseTouched(MotionEvent event) {
		for (Button button : buttons) {
			if (button.touched(event)) {
				boolean haunt = button.getID().equals("yes");
				if (haunt) {
					game.sayHaunt(false);
				}
				if (!game.isSinglePlayer()) {
					send(ConnectionHandler.SAY_HAUNT, haunt ? 1 : 0);
				}
				synchronized (this) {
					buttons.clear();
				}
				game.proceedToNextPhase();
				return;
			}
		}
	}

	private Bitmap loadScaled(int resource) {
		Bitmap temp = BitmapFactory.decodeResource(context.getResources(), resource);
		return Bitmap.createScaledBitmap(temp, (int) (temp.getWidth() / displayInfo.getScaleFactor(X)), (int) (temp.getHeight() / displayInfo.getScaleFactor(X)), true);
	}

	/**
	 * A marked card rises 50 base units from its place in the hand, towards the middle of the
	 * board.
	 */
	private void moveCard(Player player, int index, boolean marked) {
		AnimatedCard card = player.getHand().getCard(index);
		int margin = marked ? 55 : 5;
		int targetY = (player == game.getPlayer1()) ? displayInfo.getHeight() - ((int) (margin / displayInfo.getScaleFactor(X)) + card.getHeight()) : (int) (margin / displayInfo.getScaleFactor(Y));
		card.setTargetLocation((int) ((index * 100 + 25) / displayInfo.getScaleFactor(X)), targetY, (int) (10 / displayInfo.getSpeedFactor()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			drawGraphics(canvas);
		} catch (Exception e) {
			// Supress
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is copied, since Android reuses it once this returns
		new OnTouchEventThread(MotionEvent.obtain(event)).start();
		return true;
	}

	/**
	 * The player's cards follow their marks; the opponent's marked cards stay where its own moves
	 * put them.
	 */
	private void placeCards() {
		for (int i = 0; i < 5; i++) {
			moveCard(game.getPlayer1(), i, game.getPlayer1().getExchangeStatus(i));
			if (!game.getPlayer2().getExchangeStatus(i)) {
				moveCard(game.getPlayer2(), i, false);
			}
		}
	}

	/**
	 * Online, the exchange runs once both players are ready (see update).
	 */
	private void readyForExchange() {
		if (game.isSinglePlayer()) {
			exchange();
		} else {
			game.getPlayer1().setReady(true);
			waitingForOpponent = true;
			messagePanel.setText("Waiting for the opponent to exchange cards...");
			send(ConnectionHandler.IS_READY);
		}
	}

	private void send(int... data) {
		try {
			DataOutputStream out = game.getConnectionHandler().getServerConnection().getDataOutputStream();
			for (int b : data) {
				out.writeByte(b);
			}
			out.flush();
		} catch (IOException e) {
			game.getConnectionHandler().stop();
			game.setDisconnected(true);
		}
	}

	private void showWinner() {
		if (game.isWinPhase()) {
			String winner = game.getPlayer1().getScore() > game.getPlayer2().getScore() ? "You" : game.isSinglePlayer() ? "AI" : "Opponent";
			messagePanel.setText(winner + " won the game! Click anywhere to return to the menu.");
		}
	}

	public void start(SpellBook spellBook, boolean singlePlayer, ConnectionHandler connectionHandler) {
		exchanged = false;
		waitingForOpponent = false;
		thread = new GameThread(getHolder(), this, displayInfo, gameOptions);
		thread.setRunning(true);
		thread.start();
		if (!gameOptions.muteSound()) {
			startSound();
		}
		messagePanel.setText(Game.EXCHANGE_MESSAGE);
		game.startGame(spellBook, singlePlayer, connectionHandler);
		beginExchange();
	}

	private void startSound() {
		sound = MediaPlayer.create(context, R.raw.wind);
		sound.setLooping(true);
		sound.start();
	}

	public void stop() {
		thread.setRunning(false);
		stopSound();
	}

	private void stopSound() {
		if (sound != null) {
			sound.stop();
			sound.release();
			sound = null;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void threadStopped() {
		Log.d("HAUNTED POKER", "GAME THREAD DONE!");
	}

	private void toMenu() {
		// A second tap before the menu shows finds the loop already stopped
		synchronized (this) {
			if (!thread.isRunning()) {
				return;
			}
			stop();
			buttons.clear();
		}
		game.resetGame();
		main.resumeToMenu();
	}

	private void touched(MotionEvent event) {
		if (game.isKeysLocked()) {
			return;
		}
		if (event.getX() >= mutePoint.x && event.getX() < mutePoint.x + muteSoundOn.getWidth() && event.getY() >= mutePoint.y && event.getY() < mutePoint.y + muteSoundOn.getHeight()) {
			gameOptions.setMuteSound(!gameOptions.muteSound());
			if (gameOptions.muteSound()) {
				stopSound();
			} else {
				startSound();
			}
		} else if (game.isWinPhase()) {
			toMenu();
			return;
		} else if (game.isExchangePhase()) {
			exchangePhaseTouched(event);
		} else if (game.isHauntPhase()) {
			hauntPhaseTouched(event);
		} else if (game.isTrickPhase()) {
			trickPhaseTouched(event);
		}
		showWinner();
	}

	private void trickPhaseTouched(MotionEvent event) {
		Player player1 = game.getPlayer1();
		if (game.anyTrickWinner()) {
			game.proceedToNextPhase();
			if (game.isExchangePhase()) {
				beginExchange();
			}
			return;
		}
		for (int i = 0; i < 5; i++) {
			if (!player1.isCardPlayed(i) && player1.getHand().getCard(i).touched(event)) {
				game.playCard(i);
				return;
			}
		}
	}

	private void updateAvailability() {
		for (Spell spell : game.getPlayer1().getSpellBook().getSpells()) {
			spell.setAvailability(game);
		}
		for (Spell spell : game.getPlayer2().getSpellBook().getSpells()) {
			spell.setAvailability(game);
		}
	}

	/**
	 * Moves the cards. Online, it also starts the exchange once both players are ready.
	 */
	public void update() {
		game.getDeck().update();
		game.getDiscardPile().update();
		game.getPlayer1().getHand().update();
		game.getPlayer2().getHand().update();
		game.getPlayer1().getTrickCardPile().update();
		game.getPlayer2().getTrickCardPile().update();

		if (!game.isSinglePlayer() && game.isExchangePhase() && !exchanged) {
			if (game.getPlayer1().isReady() && game.getPlayer2().isReady()) {
				game.getPlayer1().setReady(false);
				game.getPlayer2().setReady(false);
				waitingForOpponent = false;
				// The exchange waits for the opponent's sync value, so it runs off the drawing thread
				new Thread(new Runnable() {
					public void run() {
						exchange();
						showWinner();
					}
				}).start();
			} else if (waitingForOpponent && !game.getPlayer1().isReady()) {
				// The opponent changed a card or cast a spell, so the player confirms again
				waitingForOpponent = false;
				messagePanel.setText(Game.EXCHANGE_MESSAGE);
			}
		}
	}

	private class OnTouchEventThread extends Thread {
		private MotionEvent event;

		public OnTouchEventThread(MotionEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Out of sync or left by the opponent, a tap returns to the menu even while the game
				// waits for the opponent
				if (game.isOutOfSync() || game.isDisconnected() && !game.isWinPhase()) {
					toMenu();
				} else if (!action) {
					action = true;
					try {
						touched(event);
					} finally {
						action = false;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (game.getPlayer1().getSpellBook() != null) {
					for (Spell spell : game.getPlayer1().getSpellBook().getSpells()) {
						spell.touchedup(event);
					}
				}
				break;
			}
		}
	}
}
