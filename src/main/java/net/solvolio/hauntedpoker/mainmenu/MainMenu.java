/*
 * Runs the animated main menu on a SurfaceView, with falling rain, occasional lightning, a looping
 * rain sound and a panel whose content depends on the integer status. update() moves the rain and
 * lightning, and drawGraphics paints them under the title, the panel for the current status and
 * the menu items. menuItemClicked and onClick change status and then call updateMenuItems, which
 * rebuilds the buttons for the new status. The online steps run on background threads that call
 * ServerConnection, swap Android layouts through runOnUiThread and then show this view again.
 * start() must run before the menu is drawn or touched; stop() and threadStopped() undo it.
 */
package net.solvolio.hauntedpoker.mainmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import net.solvolio.hauntedpoker.BackgroundScaler;
import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.GameOptions;
import net.solvolio.hauntedpoker.HauntedPoker;
import net.solvolio.hauntedpoker.R;
import net.solvolio.hauntedpoker.game.MessagePanel;
import net.solvolio.hauntedpoker.online.ConnectionHandler;
import net.solvolio.hauntedpoker.online.ServerConnection;
import net.solvolio.hauntedpoker.spells.Alchemistry;
import net.solvolio.hauntedpoker.spells.Bless;
import net.solvolio.hauntedpoker.spells.Blind;
import net.solvolio.hauntedpoker.spells.Curse;
import net.solvolio.hauntedpoker.spells.DrainScore;
import net.solvolio.hauntedpoker.spells.ExchangeCards;
import net.solvolio.hauntedpoker.spells.ExchangeRandomCard;
import net.solvolio.hauntedpoker.spells.MagicVision;
import net.solvolio.hauntedpoker.spells.Spell;
import net.solvolio.hauntedpoker.spells.SpellBook;

/**
 * Besides drawing, the class is its own surface callback and the click listener for the buttons of
 * the login, registration and private game layouts, so onClick dispatches on view ids from all
 * three.
 */
public class MainMenu extends SurfaceView implements SurfaceHolder.Callback, View.OnClickListener {
	private static final String version = "v1.01";
	private static final String athor = "© 2010-2011 Alex Holm, All rights reserved.";

	private Context context;

	private HauntedPoker main;
	private MainMenu mainMenu;
	private DisplayInfo displayInfo;
	private GameOptions gameOptions;
	private Random random;

	/**
	 * Looping rain sound, created in start() and released in stop(); each start() makes a new
	 * player.
	 */
	private MediaPlayer rain;
	/**
	 * rainDrops holds the drops that are drawn and moved each frame; rainDropPool holds idle
	 * drops. Drops move back and forth between the two lists, and no RainDrop is created after
	 * setupRainDrops.
	 */
	private List<RainDrop> rainDrops;
	private List<RainDrop> rainDropPool;
	private List<LightningStrike> lightningStrikes;
	/**
	 * A single strike object is reset and re-added each time lightning fires, rather than a new
	 * one being built.
	 */
	private LightningStrike lightningStrike;

	/**
	 * Replaced by a fresh thread in start(), because a Java Thread can be started only once.
	 */
	private MainMenuThread thread;

	/**
	 * Set while an ACTION_DOWN is being handled, so another DOWN that arrives on a parallel touch
	 * thread during that time is dropped.
	 */
	private boolean action;

	private List<MenuItem> menuItems;
	private MessagePanel messagePanel;

	private Bitmap background;
	private Bitmap text;
	private Point textPoint;

	private Bitmap selectSpells;
	private Bitmap rules;
	private Bitmap onlinegame;
	private Bitmap selectgametype;
	private Bitmap loadingBitmap;
	private Point menuRectTitelPoint;

	private RectF menuRect;
	private float menuRectRounding;

	private RulesBoard rulesBoard;

	private List<Spell> spells;

	private Paint athorAndVersionTextPaint;
	private Paint menuRectPaint;

	/**
	 * Earliest System.currentTimeMillis() value at which a new lightning strike may begin.
	 */
	private long thunderWait;

	// Statuses:
	// 0 = Menu
	// 1 = Spell selecting for AI game
	// 2 = login input
	// 3 = Spell selecting for tutorial game
	// 4 = Rules reading screen
	// 5 = Game type selecting
	// 7 = Spell selecting for online game
	// 8 = Error page
	// 9 = Waiting for game connection...
	private int status;
	// Loading
	private boolean loading;

	// Connection
	private ServerConnection sc;
	/**
	 * Stays null for offline games and is set once an online opponent is found; the "continue"
	 * item passes connectionHandler == null to startGame.
	 */
	private ConnectionHandler connectionHandler;

	// Login page
	private Button loginButton;
	private Button cancelButton;
	private Button registerButton;
	private EditText usernameEntry;
	private EditText passwordEntry;
	// Registration page
	private Button regloginButton;
	private Button regcancelButton;
	private Button regregisterButton;
	private EditText regusernameEntry;
	private EditText regpasswordEntry;
	// Private games page
	private Button pgsearchButton;
	private Button pgcancelButton;
	private EditText pggamenameEntry;

	/**
	 * Loads only the loading bitmap and sets loading to true, so drawGraphics shows only that
	 * image until start() has built everything else.
	 */
	public MainMenu(HauntedPoker main, Context context, DisplayInfo displayInfo, GameOptions gameOptions, Random random) {
		super(context);
		this.main = main;
		this.context = context;
		this.displayInfo = displayInfo;
		this.gameOptions = gameOptions;
		this.random = random;

		mainMenu = this;

		lightningStrikes = new ArrayList<LightningStrike>();
		menuItems = new ArrayList<MenuItem>();
		rainDrops = new LinkedList<RainDrop>();
		rainDropPool = new ArrayList<RainDrop>();
		spells = new LinkedList<Spell>();

		loading = true;
		Bitmap temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading);
		// The bitmap is scaled by dividing both sides by the X scale factor; with a factor of 1.5,
		// a 300 px wide image becomes 200 px.
		loadingBitmap = Bitmap.createScaledBitmap(temp, (int) (temp.getWidth() / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (temp.getHeight() / displayInfo.getScaleFactor(DisplayInfo.X)), true);

		getHolder().addCallback(this);
		setFocusable(true);

		// The thread that builds the menu gets top priority, while the menu thread below gets the
		// lowest.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		thread = new MainMenuThread(getHolder(), this, displayInfo, gameOptions);
		thread.setPriority(Thread.MIN_PRIORITY);
	}

	/**
	 * Appends eight spells in one column at x 38, with y going from 176 in steps of 35 units, each
	 * divided by the X scale factor; with a factor of 2 the first two sit at (19, 88) and (19,
	 * 105). It adds without clearing, and prepareSpellBook is what empties the list.
	 */
	private synchronized void createSelectableSpells() {
		spells.add(new Alchemistry(displayInfo, (int) (38.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (176.0f / displayInfo.getScaleFactor(DisplayInfo.X))));
		spells.add(new Bless(displayInfo, (int) (38.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (211.0f / displayInfo.getScaleFactor(DisplayInfo.X))));
		spells.add(new Blind(displayInfo, (int) (38.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (246.0f / displayInfo.getScaleFactor(DisplayInfo.X))));
		spells.add(new Curse(displayInfo, (int) (38.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (281.0f / displayInfo.getScaleFactor(DisplayInfo.X))));
		spells.add(new DrainScore(displayInfo, (int) (38.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (316.0f / displayInfo.getScaleFactor(DisplayInfo.X))));
		spells.add(new ExchangeCards(displayInfo, (int) (38.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (351.0f / displayInfo.getScaleFactor(DisplayInfo.X))));
		spells.add(new ExchangeRandomCard(displayInfo, (int) (38.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (386.0f / displayInfo.getScaleFactor(DisplayInfo.X))));
		spells.add(new MagicVision(displayInfo, (int) (38.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (421.0f / displayInfo.getScaleFactor(DisplayInfo.X))));
	}

	/**
	 * The credit line is drawn 3 px from the left and the version is right-aligned 3 px from the
	 * right edge by subtracting its measured width; both sit 4 px above the bottom.
	 */
	private synchronized void drawAthorAndVersionText(Canvas canvas) {
		canvas.drawText(athor, 3, displayInfo.getHeight() - 4, athorAndVersionTextPaint);
		canvas.drawText(version, displayInfo.getWidth() - 3 - athorAndVersionTextPaint.measureText(version), displayInfo.getHeight() - 4, athorAndVersionTextPaint);
	}

	/**
	 * Status 0 draws nothing here, so only the menu items show. Statuses 1 to 9 draw the
	 * translucent rounded panel and then a title bitmap chosen by status; status 6 matches no
	 * branch and shows only the empty panel.
	 */
	private synchronized void drawCurrentOptions(Canvas canvas) {
		if (status >= 1 && status <= 9) {
			canvas.drawRoundRect(menuRect, menuRectRounding, menuRectRounding, menuRectPaint);
			if (status == 1 || status == 3 || status == 7) {
				canvas.drawBitmap(selectSpells, menuRectTitelPoint.x, menuRectTitelPoint.y, null);
				messagePanel.draw(canvas);
				drawSpells(canvas);
			} else if (status == 2 || status == 8 || status == 9) {
				canvas.drawBitmap(onlinegame, menuRectTitelPoint.x, menuRectTitelPoint.y, null);
				messagePanel.draw(canvas);
			} else if (status == 5) {
				canvas.drawBitmap(selectgametype, menuRectTitelPoint.x, menuRectTitelPoint.y, null);
				messagePanel.draw(canvas);
			} else if (status == 4) {
				canvas.drawBitmap(rules, menuRectTitelPoint.x, menuRectTitelPoint.y, null);
				rulesBoard.draw(canvas);
			}
		}
	}

	/**
	 * The order of the calls is the layering: background, rain, lightning, title, credits, panel,
	 * and menu items last so they sit on top.
	 */
	private synchronized void drawGraphics(Canvas canvas) {
		if (!loading) {
			canvas.drawBitmap(background, 0, 0, null);
			drawRain(canvas);
			drawLightningsStrikes(canvas);
			canvas.drawBitmap(text, textPoint.x, textPoint.y, null);
			drawAthorAndVersionText(canvas);
			drawCurrentOptions(canvas);
			drawMenuItems(canvas);
		} else {
			canvas.drawRGB(0, 0, 0);
			// Centres the loading image by subtracting fixed half-size offsets, scaled by the X
			// factor, from the middle of the screen.
			canvas.drawBitmap(loadingBitmap, (displayInfo.getWidth() / 2 - 154.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (displayInfo.getHeight() / 2 - 23.0f / displayInfo.getScaleFactor(DisplayInfo.X)), null);
		}
	}

	private synchronized void drawLightningsStrikes(Canvas canvas) {
		for (LightningStrike lightningStrike : lightningStrikes) {
			lightningStrike.draw(canvas);
		}
	}

	private synchronized void drawMenuItems(Canvas canvas) {
		for (MenuItem menuItem : menuItems) {
			menuItem.draw(canvas);
		}
	}

	private synchronized void drawRain(Canvas canvas) {
		for (RainDrop rainDrop : rainDrops) {
			rainDrop.draw(canvas);
		}
	}

	/**
	 * Two passes are used so the info text of any spell is painted over every spell icon, not
	 * covered by spells drawn later.
	 */
	private synchronized void drawSpells(Canvas canvas) {
		for (Spell spell : spells) {
			spell.draw(canvas);
		}

		for (Spell spell : spells) {
			spell.drawInfoText(canvas);
		}
	}

	public MainMenuThread getThread() {
		return thread;
	}

	/**
	 * Called once per update(); a strike starts only after the cooldown has passed and a 1-in-1200
	 * draw hits. After that, the 6000 ms cooldown starts again.
	 */
	private synchronized void initializeNewLightningStrikes() {
		if (thunderWait < System.currentTimeMillis() && random.nextInt(1200) == 0) {
			lightningStrike.reset();
			lightningStrikes.add(lightningStrike);
			thunderWait = System.currentTimeMillis() + 6000;
		}
	}

	private synchronized void initializeNewRainDrops() {
		// The loop bound calls nextInt again on every pass, so the number of tries varies within a
		// single call; with a speed factor of 1, each check draws from 0 to 11. Each try takes a
		// drop with chance 2 in 3, because nextInt(3) is at most 1 in two of its three outcomes.
		for (int i = 0; i < random.nextInt((int) (12 * displayInfo.getSpeedFactor())); i++) {
			if (random.nextInt(3) <= 1) {
				// Takes the last drop of the pool. On an empty pool, get(-1) throws
				// IndexOutOfBoundsException and the empty catch skips the try, so the number of
				// active drops can never be more than the pool size set up in setupRainDrops.
				try {
					rainDropPool.get(rainDropPool.size() - 1).relocate();
					rainDrops.add(rainDropPool.get(rainDropPool.size() - 1));
					rainDropPool.remove(rainDropPool.size() - 1);
				} catch (IndexOutOfBoundsException e) {
				}
			}
		}
	}

	/**
	 * Not synchronized and called only from start(); every image except the background is scaled
	 * by the X factor, and all panel titles share one anchor at (38, 113) units.
	 */
	private void loadImages() {
		Bitmap temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.menubackground);
		background = BackgroundScaler.scaleToBackground(temp, displayInfo);

		temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.menutext);
		// Same division by the X scale factor as the loading bitmap, applied to the title text
		// image.
		text = Bitmap.createScaledBitmap(temp, (int) (temp.getWidth() / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (temp.getHeight() / displayInfo.getScaleFactor(DisplayInfo.X)), true);
		// The title text is centred horizontally, 24 units from the top, scaled with
		// getScaleFactor(DisplayInfo.Y).
		textPoint = new Point((int) (displayInfo.getWidth() / 2.0d) - (int) (text.getWidth() / 2.0d), (int) (24.0f / displayInfo.getScaleFactor(DisplayInfo.Y)));

		temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.selectspells);
		selectSpells = Bitmap.createScaledBitmap(temp, (int) (temp.getWidth() / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (temp.getHeight() / displayInfo.getScaleFactor(DisplayInfo.X)), true);

		temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.rules);
		rules = Bitmap.createScaledBitmap(temp, (int) (temp.getWidth() / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (temp.getHeight() / displayInfo.getScaleFactor(DisplayInfo.X)), true);

		temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.onlinegame);
		onlinegame = Bitmap.createScaledBitmap(temp, (int) (temp.getWidth() / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (temp.getHeight() / displayInfo.getScaleFactor(DisplayInfo.X)), true);

		temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.selectgametype);
		selectgametype = Bitmap.createScaledBitmap(temp, (int) (temp.getWidth() / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (temp.getHeight() / displayInfo.getScaleFactor(DisplayInfo.X)), true);

		menuRectTitelPoint = new Point((int) (38.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (113.0f / displayInfo.getScaleFactor(DisplayInfo.X)));
	}

	/**
	 * Acts on the first touched item whose ID it knows and returns true, so the touch thread calls
	 * updateMenuItems for the new status. The online branches also change status again later from
	 * their own threads and rebuild the items there.
	 */
	private synchronized boolean menuItemClicked(MotionEvent event) {
		for (MenuItem menuItem : menuItems) {
			if (menuItem.touched(event)) {
				if (menuItem.getID().equals("startgame")) {
					status = 1;
					// Clearing the handler makes "continue" start an offline game, because
					// startGame is then given connectionHandler == null as true.
					connectionHandler = null;
					messagePanel.setText("Select four spells then click continue. Click 'i' at the right side of a spell to view description.");
					createSelectableSpells();
					return true;
				} else if (menuItem.getID().equals("onlinegame")) {
					status = 2;
					messagePanel.setText("Connecting to server...");
					// connect() runs on its own thread so the touch thread is not held up by the
					// network. On success the login layout replaces this view; on failure the
					// panel shows the error status 8 with its back item.
					new Thread(new Runnable() {
						@Override
						public void run() {
							sc = new ServerConnection();
							boolean success = sc.connect();
							if (success) {
								main.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Android only allows view changes on the UI thread, so
										// the layout swap and the listener setup are posted
										// through runOnUiThread.
										main.setContentView(R.layout.login);
										loginButton = (Button) main.findViewById(R.id.login);
										loginButton.setOnClickListener(mainMenu);
										cancelButton = (Button) main.findViewById(R.id.cancel);
										cancelButton.setOnClickListener(mainMenu);
										registerButton = (Button) main.findViewById(R.id.register);
										registerButton.setOnClickListener(mainMenu);
										usernameEntry = (EditText) main.findViewById(R.id.usernameentry);
										passwordEntry = (EditText) main.findViewById(R.id.passwordentry);
									}
								});
							} else {
								messagePanel.setText("Could not connect to server...");
								status = 8;
								updateMenuItems();
							}
						}
					}).start();
					return true;
				} else if (menuItem.getID().equals("tutorialgame")) {
					status = 3;
					messagePanel.setText("Select four spells then click continue. Click 'i' at the right side of a spell to view description.");
					createSelectableSpells();
					return true;
				} else if (menuItem.getID().equals("rules")) {
					status = 4;
					return true;
				} else if (menuItem.getID().equals("continue")) {
					// stop() ends the sound and the menu thread before startGame receives the
					// spell book built from the selected spells.
					stop();
					main.startGame(prepareSpellBook(), connectionHandler == null, connectionHandler);
					return true;
				} else if (menuItem.getID().equals("back")) {
					status = 0;
					return true;
				} else if (menuItem.getID().equals("backonlinegame")) {
					sc.disconnect();
					status = 0;
					return true;
				} else if (menuItem.getID().equals("rankedgame")) {
					status = 9;
					messagePanel.setText("Searching for an opponent (ranked game)...");
					updateMenuItems();
					// sc.rankedGame() blocks on this thread. Only on success is a
					// ConnectionHandler built and the menu moved to online spell selection (status
					// 7); otherwise the status stays 9 with the searching text.
					new Thread(new Runnable() {
						@Override
						public void run() {
							boolean success = sc.rankedGame();
							if (success) {
								connectionHandler = new ConnectionHandler(context, displayInfo, sc, main);
								status = 7;
								messagePanel.setText("Select four spells then click continue. Click 'i' at the right side of a spell to view description.");
								createSelectableSpells();
								updateMenuItems();
							}
						}
					}).start();
					return true;
				} else if (menuItem.getID().equals("publicgame")) {
					status = 9;
					messagePanel.setText("Searching for an opponent (public game)...");
					updateMenuItems();
					// Same flow as the ranked search, using sc.publicGame().
					new Thread(new Runnable() {
						@Override
						public void run() {
							boolean success = sc.publicGame();
							if (success) {
								connectionHandler = new ConnectionHandler(context, displayInfo, sc, main);
								status = 7;
								messagePanel.setText("Select four spells then click continue. Click 'i' at the right side of a spell to view description.");
								createSelectableSpells();
								updateMenuItems();
							}
						}
					}).start();
					return true;
				} else if (menuItem.getID().equals("privategame")) {
					// Only the layout is swapped to the game name form and status is left as it
					// was; the search itself starts from onClick when pgsearch is clicked.
					main.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							main.setContentView(R.layout.privategame);
							pgsearchButton = (Button) main.findViewById(R.id.pgsearch);
							pgsearchButton.setOnClickListener(mainMenu);
							pgcancelButton = (Button) main.findViewById(R.id.pgcancel);
							pgcancelButton.setOnClickListener(mainMenu);
							pggamenameEntry = (EditText) main.findViewById(R.id.pggamenameentry);
						}
					});
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts the active spells; spellClicked uses this to hold the selection to at most four.
	 */
	private int numberOfSpellsSelected() {
		int totalNumber = 0;
		for (Spell spell : spells) {
			if (spell.isActive()) {
				totalNumber++;
			}
		}
		return totalNumber;
	}

	/**
	 * Every case starts its own thread, because login, registration, search and disconnect all
	 * call the server connection and may block.
	 */
	public synchronized void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The message is set before this view is shown again, so the returning menu
					// already shows it while sc.login waits.
					messagePanel.setText("Authenticating...");
					main.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							main.setContentView(mainMenu);
						}
					});
					// Reads both fields on this background thread; success leads to game type
					// selection (status 5) and failure to the error status 8.
					boolean success = sc.login(usernameEntry.getText().toString(), passwordEntry.getText().toString(), false);
					if (success) {
						messagePanel.setText("Select game type.");
						status = 5;
						updateMenuItems();
					} else {
						messagePanel.setText("Could not authenticate...");
						status = 8;
						updateMenuItems();
					}
				}
			}).start();
			break;
		case R.id.cancel:
			// Cancel drops the server connection, returns to the main menu status and shows this
			// view again.
			new Thread(new Runnable() {
				@Override
				public void run() {
					sc.disconnect();
					status = 0;
					updateMenuItems();
					main.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							main.setContentView(mainMenu);
						}
					});
				}
			}).start();
			break;
		case R.id.register:
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Only posts the switch to the registration layout and the wiring of its
					// buttons and fields to the UI thread.
					main.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							main.setContentView(R.layout.registration);
							regloginButton = (Button) main.findViewById(R.id.regregister);
							regloginButton.setOnClickListener(mainMenu);
							regcancelButton = (Button) main.findViewById(R.id.regcancel);
							regcancelButton.setOnClickListener(mainMenu);
							regregisterButton = (Button) main.findViewById(R.id.regregister);
							regregisterButton.setOnClickListener(mainMenu);
							regusernameEntry = (EditText) main.findViewById(R.id.regusernameentry);
							regpasswordEntry = (EditText) main.findViewById(R.id.regpasswordentry);
						}
					});
				}
			}).start();
			break;
		case R.id.pgsearch:
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Switches to the waiting status before the blocking search, so the menu shows
					// the searching text and its back item.
					status = 9;
					messagePanel.setText("Searching for an opponent (private game)...");
					updateMenuItems();
					main.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							main.setContentView(mainMenu);
						}
					});
					// As with the other searches, status 7 and spell selection follow only when
					// sc.privateGame() succeeds for the name typed in.
					boolean success = sc.privateGame(pggamenameEntry.getText().toString());
					if (success) {
						connectionHandler = new ConnectionHandler(context, displayInfo, sc, main);
						status = 7;
						messagePanel.setText("Select four spells then click continue. Click 'i' at the right side of a spell to view description.");
						createSelectableSpells();
						updateMenuItems();
					}
				}
			}).start();
			break;
		case R.id.pgcancel:
			// Same teardown as the login form's cancel: disconnect, main menu status, then this
			// view again.
			new Thread(new Runnable() {
				@Override
				public void run() {
					sc.disconnect();
					status = 0;
					updateMenuItems();
					main.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							main.setContentView(mainMenu);
						}
					});
				}
			}).start();
			break;
		case R.id.regregister:
			new Thread(new Runnable() {
				@Override
				public void run() {
					messagePanel.setText("Registering...");
					main.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							main.setContentView(mainMenu);
						}
					});
					// Same call as login, but with the last argument true; success also leads to
					// game type selection.
					boolean success = sc.login(regusernameEntry.getText().toString(), regpasswordEntry.getText().toString(), true);
					if (success) {
						messagePanel.setText("Select game type.");
						status = 5;
						updateMenuItems();
					} else {
						messagePanel.setText("Could not register, username already exists...");
						status = 8;
						updateMenuItems();
					}
				}
			}).start();
			break;
		case R.id.regcancel:
			// Same teardown as the other cancel buttons.
			new Thread(new Runnable() {
				@Override
				public void run() {
					sc.disconnect();
					status = 0;
					updateMenuItems();
					main.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							main.setContentView(mainMenu);
						}
					});
				}
			}).start();
			break;
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Any exception while painting is swallowed, so a frame drawn while start() or
		// threadStopped() is changing the fields is dropped instead of thrown.
		try {
			drawGraphics(canvas);
		} catch (Exception e) {
			// Supress
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each touch is handled on its own thread, so the drawing thread is not blocked; it gets a
		// copy, as Android recycles the event on return. Returning true keeps Android delivering
		// the MOVE and UP events of the gesture.
		new OnTouchEventThread(MotionEvent.obtain(event)).start();
		return true;
	}

	/**
	 * Walks the list backwards, adds each active spell to the book and clears its active flag. It
	 * then empties the list so the next createSelectableSpells starts from nothing.
	 */
	private SpellBook prepareSpellBook() {
		SpellBook spellBook = new SpellBook();
		for (int i = spells.size() - 1; i >= 0; i--) {
			if (spells.get(i).isActive()) {
				spellBook.addSpell(displayInfo, spells.get(i));
				spells.get(i).setActive(false);
			}
		}
		spells.clear();
		return spellBook;
	}

	/**
	 * Drops strikes that report isDone() from the drawn list; the shared strike object itself is
	 * kept for reuse.
	 */
	private synchronized void removeUnusedLightningStrikes() {
		for (int i = 0; i < lightningStrikes.size(); i++) {
			if (lightningStrikes.get(i).isDone()) {
				lightningStrikes.remove(i);
			}
		}
	}

	/**
	 * A drop is reclaimed once it reaches the bottom row (height - 1) or has moved its full width
	 * past the left edge. It is put at the front of the pool, while initializeNewRainDrops takes
	 * from the back, so the drop that has waited longest is used first. Exceptions here are
	 * swallowed, as in onDraw.
	 */
	private synchronized void removeUnusedRainDrops() {
		for (int i = 0; i < rainDrops.size(); i++) {
			try {
				if ((rainDrops.get(i).getLocation(RainDrop.Y) >= (displayInfo.getHeight() - 1)) || (rainDrops.get(i).getLocation(RainDrop.X) <= -rainDrops.get(i).getWidth())) {
					rainDropPool.add(0, rainDrops.get(i));
					rainDrops.remove(i);
				}
			} catch (Exception e) {
				// Supress
			}
		}
	}

	/**
	 * Starts the cooldown at once, so no lightning can appear within 6000 ms of start().
	 */
	private void setupLightningStrikes() {
		lightningStrike = new LightningStrike(context, displayInfo, random);
		thunderWait = System.currentTimeMillis() + 6000;
	}

	/**
	 * The panel sits at (38, 146) units and spans the screen width minus 76 units, leaving a
	 * 38-unit margin on each side; it is 24 units tall, all scaled by the X factor.
	 */
	private void setupMessagePanel() {
		Paint borderPaint = new Paint();
		borderPaint.setARGB(63, 63, 63, 78);

		Paint backgroundPaint = new Paint();
		backgroundPaint.setARGB(63, 32, 32, 43);

		Paint textPaint = new Paint();
		textPaint.setARGB(204, 255, 255, 255);
		textPaint.setTextSize((int) (16 / displayInfo.getScaleFactor(DisplayInfo.X)));

		messagePanel = new MessagePanel(displayInfo, "", (int) (38.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (146.0f / displayInfo.getScaleFactor(DisplayInfo.X)), displayInfo.getWidth() - (int) (76.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (24.0f / displayInfo.getScaleFactor(DisplayInfo.X)), false, borderPaint, backgroundPaint, textPaint, false);
	}

	private void setupMenuRect() {
		// Inset 25 units left and right and 100 from the top, using the X factor; the bottom
		// margin of 50 units uses the Y factor instead.
		menuRect = new RectF(25.0f / displayInfo.getScaleFactor(DisplayInfo.X), 100.0f / displayInfo.getScaleFactor(DisplayInfo.X), displayInfo.getWidth() - 25.0f / displayInfo.getScaleFactor(DisplayInfo.X), displayInfo.getHeight() - 50.0f / displayInfo.getScaleFactor(DisplayInfo.Y));
		menuRectRounding = 25.0f / displayInfo.getScaleFactor(DisplayInfo.Y);
	}

	private void setupPaints() {
		athorAndVersionTextPaint = new Paint();
		athorAndVersionTextPaint.setARGB(63, 255, 255, 255);
		athorAndVersionTextPaint.setTextSize((int) (12 / displayInfo.getScaleFactor(DisplayInfo.X)));

		menuRectPaint = new Paint();
		menuRectPaint.setARGB(127, 0, 0, 0);
	}

	private void setupRainDrops() {
		// The pool size is (int)(12 * speed factor) times (int)(refresh rate / 2), plus one; with
		// a speed factor of 1 at 60 Hz that is 12 * 30 + 1 = 361 drops. Each drop gets a random 0
		// to 4 and a flag that is true when nextInt(width + height) < width - 1; on an 800x480
		// screen that happens with chance 799/1280.
		for (int i = 0; i < (int) (12 * displayInfo.getSpeedFactor()) * (int) (displayInfo.getRefreshRate() / 2.0f) + 1; i++) {
			rainDropPool.add(new RainDrop(context, displayInfo, random.nextInt(5), random.nextInt(displayInfo.getWidth() + displayInfo.getHeight()) < displayInfo.getWidth() - 1, random));
		}
	}

	private void setupRulesBoard() {
		Paint backgroundPaint = new Paint();
		backgroundPaint.setARGB(127, 64, 64, 87);

		Paint textPaint = new Paint();
		textPaint.setARGB(204, 255, 255, 255);
		textPaint.setTextSize((int) (16 / displayInfo.getScaleFactor(DisplayInfo.X)));

		// The rules board shares the message panel's x of 38 and top of 146 units and width, and
		// is the screen height minus 233 units tall.
		rulesBoard = new RulesBoard(context, displayInfo, displayInfo.getWidth() - (int) (76.0f / displayInfo.getScaleFactor(DisplayInfo.X)), displayInfo.getHeight() - (int) (233.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (38.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (146.0f / displayInfo.getScaleFactor(DisplayInfo.X)), backgroundPaint, textPaint);
	}

	/**
	 * An inactive spell turns on only while fewer than four are active, and an active one can
	 * always be turned off; with four active, tapping a fifth does nothing. "continue" is then
	 * enabled only at exactly four, and the panel text changes to match.
	 */
	private synchronized void spellClicked(MotionEvent event) {
		for (Spell spell : spells) {
			if (spell.touched(event)) {
				if (!spell.isActive() && numberOfSpellsSelected() < 4 || spell.isActive()) {
					spell.setActive(!spell.isActive());
				}
				for (MenuItem menuItem : menuItems) {
					if (menuItem.getID().equals("continue")) {
						menuItem.setDisabled(numberOfSpellsSelected() != 4);
					}
				}
				messagePanel.setText(numberOfSpellsSelected() != 4 ? "Select four spells then click continue. Click 'i' at the right side of a spell to view description." : "Click continue to start the game.");
			}
		}
	}

	/**
	 * Order matters: images, paints and panels must exist before updateMenuItems and the thread
	 * use them. loading is cleared last, so drawGraphics only leaves the loading screen once every
	 * field is set.
	 */
	public void start() {
		loadImages();
		setupPaints();
		setupRainDrops();
		setupLightningStrikes();
		setupMenuRect();
		setupMessagePanel();
		setupRulesBoard();
		status = 0;
		updateMenuItems();
		action = false;
		rain = MediaPlayer.create(context, R.raw.rain);
		rain.setLooping(true);
		rain.start();
		thread = new MainMenuThread(getHolder(), this, displayInfo, gameOptions);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.setRunning(true);
		thread.start();
		loading = false;
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Setting loading first makes later frames show only the loading image. The player is released
	 * here, which is why start() creates a new one.
	 */
	public void stop() {
		loading = true;
		rain.stop();
		rain.release();
		thread.setRunning(false);
	}

	public void stopServerConnection() {
		if (sc != null) {
			sc.disconnect();
		}
	}

	/**
	 * Frees the two largest bitmaps and empties the lists that start() fills again.
	 */
	public void threadStopped() {
		background.recycle();
		text.recycle();
		lightningStrikes.clear();
		menuItems.clear();
		rainDrops.clear();
		rainDropPool.clear();
		Log.d("HAUNTED POKER", "MENU THREAD DONE!");
	}

	/**
	 * Drops are spawned, moved and then reclaimed in that order, followed by the same three steps
	 * for lightning; all of it holds this object's lock, so drawing and touch handling wait for
	 * it.
	 */
	protected synchronized void update() {
		initializeNewRainDrops();
		for (RainDrop rainDrop : rainDrops) {
			rainDrop.update();
		}
		removeUnusedRainDrops();
		initializeNewLightningStrikes();
		for (LightningStrike lightningStrike : lightningStrikes) {
			lightningStrike.update();
		}
		removeUnusedLightningStrikes();
	}

	/**
	 * Throws away the old items and builds the ones for the current status. On the main menu
	 * (status 0), three items sit at 31.25% of the width (250 px on an 800 px screen), at mid
	 * height and 60 Y-scaled units above and below it. The last two boolean arguments differ
	 * between cases and are passed to MenuItem as they stand.
	 */
	private synchronized void updateMenuItems() {
		menuItems.clear();
		switch (status) {
		case 0:
			menuItems.add(new MenuItem(context, displayInfo, R.drawable.menuitem1, R.drawable.menuitem1, "startgame", (int) (displayInfo.getWidth() * 0.3125), (int) (displayInfo.getHeight() / 2.0d) - (int) (60 / displayInfo.getScaleFactor(DisplayInfo.Y)), false, false));
			menuItems.add(new MenuItem(context, displayInfo, R.drawable.menuitem2, R.drawable.menuitem2, "onlinegame", (int) (displayInfo.getWidth() * 0.3125), (int) (displayInfo.getHeight() / 2.0d), false, false));
			menuItems.add(new MenuItem(context, displayInfo, R.drawable.menuitem4, R.drawable.menuitem4, "rules", (int) (displayInfo.getWidth() * 0.3125), (int) (displayInfo.getHeight() / 2.0d) + (int) (60 / displayInfo.getScaleFactor(DisplayInfo.Y)), false, false));
			break;
		case 1:
			menuItems.add(new MenuItem(context, displayInfo, R.drawable.menuitem5, R.drawable.menuitem5_disabled, "continue", displayInfo.getWidth() - (int) (229.0f / displayInfo.getScaleFactor(DisplayInfo.X)), displayInfo.getHeight() - (int) (105 / displayInfo.getScaleFactor(DisplayInfo.Y)), true, true));
			break;
		case 2:
			menuItems.add(new MenuItem(context, displayInfo, R.drawable.menuitem6, R.drawable.menuitem6_disabled, "backonlinegame", displayInfo.getWidth() - (int) (134.0f / displayInfo.getScaleFactor(DisplayInfo.X)), displayInfo.getHeight() - (int) (105 / displayInfo.getScaleFactor(DisplayInfo.Y)), true, true));
			break;
		case 3:
			menuItems.add(new MenuItem(context, displayInfo, R.drawable.menuitem5, R.drawable.menuitem5_disabled, "continue", displayInfo.getWidth() - (int) (229.0f / displayInfo.getScaleFactor(DisplayInfo.X)), displayInfo.getHeight() - (int) (105 / displayInfo.getScaleFactor(DisplayInfo.Y)), true, true));
			break;
		case 4:
			menuItems.add(new MenuItem(context, displayInfo, R.drawable.menuitem6, R.drawable.menuitem6_disabled, "back", displayInfo.getWidth() - (int) (134.0f / displayInfo.getScaleFactor(DisplayInfo.X)), displayInfo.getHeight() - (int) (105 / displayInfo.getScaleFactor(DisplayInfo.Y)), false, true));
			break;
		case 5:
			menuItems.add(new MenuItem(context, displayInfo, R.drawable.menuitem8, R.drawable.menuitem8_disabled, "publicgame", (int) (38.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (176.0f / displayInfo.getScaleFactor(DisplayInfo.X)), false, true));
			menuItems.add(new MenuItem(context, displayInfo, R.drawable.menuitem9, R.drawable.menuitem9_disabled, "privategame", (int) (38.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (209.0f / displayInfo.getScaleFactor(DisplayInfo.X)), false, true));
			menuItems.add(new MenuItem(context, displayInfo, R.drawable.menuitem7, R.drawable.menuitem7_disabled, "rankedgame", (int) (38.0f / displayInfo.getScaleFactor(DisplayInfo.X)), (int) (242.0f / displayInfo.getScaleFactor(DisplayInfo.X)), false, true));
			menuItems.add(new MenuItem(context, displayInfo, R.drawable.menuitem6, R.drawable.menuitem6_disabled, "backonlinegame", displayInfo.getWidth() - (int) (134.0f / displayInfo.getScaleFactor(DisplayInfo.X)), displayInfo.getHeight() - (int) (105 / displayInfo.getScaleFactor(DisplayInfo.Y)), false, true));
			break;
		case 6:
			menuItems.add(new MenuItem(context, displayInfo, R.drawable.menuitem6, R.drawable.menuitem6_disabled, "back", displayInfo.getWidth() - (int) (134.0f / displayInfo.getScaleFactor(DisplayInfo.X)), displayInfo.getHeight() - (int) (105 / displayInfo.getScaleFactor(DisplayInfo.Y)), false, true));
			break;
		case 7:
			menuItems.add(new MenuItem(context, displayInfo, R.drawable.menuitem5, R.drawable.menuitem5_disabled, "continue", displayInfo.getWidth() - (int) (229.0f / displayInfo.getScaleFactor(DisplayInfo.X)), displayInfo.getHeight() - (int) (105 / displayInfo.getScaleFactor(DisplayInfo.Y)), true, true));
			break;
		case 8:
			menuItems.add(new MenuItem(context, displayInfo, R.drawable.menuitem6, R.drawable.menuitem6_disabled, "backonlinegame", displayInfo.getWidth() - (int) (134.0f / displayInfo.getScaleFactor(DisplayInfo.X)), displayInfo.getHeight() - (int) (105 / displayInfo.getScaleFactor(DisplayInfo.Y)), false, true));
			break;
		case 9:
			menuItems.add(new MenuItem(context, displayInfo, R.drawable.menuitem6, R.drawable.menuitem6_disabled, "backonlinegame", displayInfo.getWidth() - (int) (134.0f / displayInfo.getScaleFactor(DisplayInfo.X)), displayInfo.getHeight() - (int) (105 / displayInfo.getScaleFactor(DisplayInfo.Y)), false, true));
			break;
		}
	}

	/**
	 * One short-lived thread per copied touch event, started by onTouchEvent.
	 */
	private class OnTouchEventThread extends Thread {
		private MotionEvent event;

		public OnTouchEventThread(MotionEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			// DOWN checks menu items, then spells, then the rules board on the rules screen
			// (status 4). MOVE only scrolls the rules board, and UP is passed to every spell and,
			// on the rules screen, to the board.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The flag is checked and set outside any lock, and it is cleared once handling
				// ends, so only a DOWN that arrives while none is being handled goes through.
				if (!action) {
					action = true;
					if (menuItemClicked(event)) {
						updateMenuItems();
					}
					spellClicked(event);
					if (status == 4) {
						rulesBoard.touched(event);
					}
					action = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (status == 4) {
					rulesBoard.touchedmoved(event);
				}
				break;
			case MotionEvent.ACTION_UP:
				for (Spell spell : spells) {
					spell.touchedup(event);
				}
				if (status == 4) {
					rulesBoard.touchedup(event);
				}
				break;
			}
		}
	}
}
