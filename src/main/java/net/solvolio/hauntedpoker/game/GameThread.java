package net.solvolio.hauntedpoker.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import net.solvolio.hauntedpoker.DisplayInfo;
import net.solvolio.hauntedpoker.GameOptions;

/**
 * The GameThread is a thread that runs the game loop.
 */
public class GameThread extends Thread {

    /**
     * THe SurfaceHolder of the BoardView.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * The Board.
     */
    private Board board;
    /**
     * The flag that controls running of the thread.
     */
    private volatile boolean running;
    /**
     * The displayInfo of the parent (current activity).
     */
    private DisplayInfo displayInfo;
    /**
     * The gameOptions of the parent (current activity).
     */
    private GameOptions gameOptions;

    /**
     * Creates a new GameThread.
     * @param surfaceHolder The SurfaceHolder of the BoardView.
     * @param board The Board.
     * @param displayInfo The displayInfo of the parent (current activity).
     * @param gameOptions The gameOptions of the parent (current activity).
     */
    public GameThread(SurfaceHolder surfaceHolder, Board board, DisplayInfo displayInfo, GameOptions gameOptions) {
        this.surfaceHolder = surfaceHolder;
        this.board = board;
        this.displayInfo = displayInfo;
        this.gameOptions = gameOptions;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        Canvas canvas;
        // Fixed-step timing: each frame aims to start displayInfo.getDelay() milliseconds after
        // the previous deadline.
        long nextDelay = System.currentTimeMillis() + displayInfo.getDelay();
        long currentDelay;
        long delayed = 0;
        int fpsCount = 0;
        int lastFPS = 0;
        long fpsSysCount = System.currentTimeMillis();
        Paint fpsPaint = new Paint();
        fpsPaint.setARGB(63, 255, 255, 255);
        fpsPaint.setTextSize(12f);

        while (running) {
            fpsCount++;

            board.update();

            canvas = null;

            try {
                // The canvas is unlocked in finally only if locking returned one, so a failed draw
                // still posts the frame.
                canvas = surfaceHolder.lockCanvas();

                // Drawing holds the holder's lock, so other code synchronizing on the same holder
                // does not run mid-frame.
                synchronized (surfaceHolder) {
                    board.onDraw(canvas);

                    // Any failure while drawing the counter is swallowed so it never ends the
                    // loop.
                    try {
                        if (gameOptions.showFPS()) {
                            canvas.drawText(Integer.toString(lastFPS), 4f, fpsPaint.getTextSize() + 4, fpsPaint);
                        }
                    } catch (Exception whatever) {
                        // Do nothing
                    }


                    // lastFPS is the number of frames counted in the previous window of at least
                    // one second.
                    if (System.currentTimeMillis() - fpsSysCount >= 1000) {
                        lastFPS = fpsCount;
                        fpsCount = 0;
                        fpsSysCount = System.currentTimeMillis();
                    }
                }
            } finally {
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

            currentDelay = nextDelay - System.currentTimeMillis();

            try {
                if (currentDelay > 0) {
                    Thread.sleep(currentDelay);
                    // The next deadline is set after waking, so time lost oversleeping is not
                    // carried over.
                    nextDelay = System.currentTimeMillis() + displayInfo.getDelay();
                } else {
                    // Lateness is accumulated. For example, with a 20 ms delay and a frame 50 ms
                    // late, two extra updates run and 10 ms stay in delayed.
                    delayed += System.currentTimeMillis() - nextDelay;

                    nextDelay = System.currentTimeMillis() + displayInfo.getDelay();

                    // Catch up on the game updates that were missed while running late.
                    while (delayed >= displayInfo.getDelay()) {
                        board.update();
                        delayed -= displayInfo.getDelay();
                    }
                }

            } catch (InterruptedException e) {
                // An interrupt ends the loop just as setRunning(false) does.
                break;
            }
        }

        // Reached whichever way the loop ended.
        board.threadStopped();
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
