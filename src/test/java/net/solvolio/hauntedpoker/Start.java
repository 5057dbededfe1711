package net.solvolio.hauntedpoker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: Robolectric plays the phone (an 800x480 landscape screen, a finger, a keyboard and a
 * speaker) while HauntedPoker runs, and a script file (-Dscript=FILE) says what the user does.
 * One command a line:
 * tap X Y | drag X Y1 Y2 | type ID TEXT | click ID | wait MS | shot FILE.png | repeat N ... end
 * Not a test: the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private ActivityController<HauntedPoker> controller;
	private HauntedPoker activity;

	@Test
	public void run() throws Exception {
		String script = System.getProperty("script");
		if (script == null || script.isEmpty() || script.startsWith("$")) {
			throw new IllegalArgumentException("Name the script file with -Dscript=FILE");
		}
		List<String> lines = Files.readAllLines(new File(script).toPath());
		// Every sound lasts an hour: Robolectric's player doubles its scheduled events each time a
		// looping sound starts over, which would fill the memory within minutes
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(HauntedPoker.class).setup();
		activity = controller.get();
		run(lines, 0, lines.size());
		controller.pause().stop().destroy();
		waitFor(500);
	}

	/**
	 * Runs lines from up to end, a repeat block as often as it says.
	 */
	private void run(List<String> lines, int from, int end) throws Exception {
		for (int i = from; i < end; i++) {
			String[] words = lines.get(i).trim().split("\\s+", 3);
			if (words[0].isEmpty() || words[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + lines.get(i).trim());
			switch (words[0]) {
			case "repeat":
				int blockEnd = blockEnd(lines, i);
				for (int n = Integer.parseInt(words[1]); n > 0; n--) {
					run(lines, i + 1, blockEnd);
				}
				i = blockEnd;
				break;
			case "tap":
				touch(MotionEvent.ACTION_DOWN, number(words[1]), number(words[2]));
				waitFor(50);
				touch(MotionEvent.ACTION_UP, number(words[1]), number(words[2]));
				waitFor(50);
				break;
			case "drag":
				String[] ys = words[2].split("\\s+");
				float x = number(words[1]), y1 = number(ys[0]), y2 = number(ys[1]);
				touch(MotionEvent.ACTION_DOWN, x, y1);
				waitFor(30);
				for (int step = 1; step <= 10; step++) {
					touch(MotionEvent.ACTION_MOVE, x, y1 + (y2 - y1) * step / 10);
					waitFor(30);
				}
				touch(MotionEvent.ACTION_UP, x, y2);
				waitFor(30);
				break;
			case "type":
				((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
				break;
			case "click":
				find(words[1]).performClick();
				waitFor(50);
				break;
			case "wait":
				waitFor(Long.parseLong(words[1]));
				break;
			case "shot":
				shot(words[1]);
				break;
			default:
				throw new IllegalArgumentException("Unknown command: " + lines.get(i));
			}
		}
	}

	private int blockEnd(List<String> lines, int repeat) {
		int depth = 0;
		for (int i = repeat + 1; i < lines.size(); i++) {
			String word = lines.get(i).trim().split("\\s+")[0];
			if (word.equals("repeat")) {
				depth++;
			} else if (word.equals("end") && depth-- == 0) {
				return i;
			}
		}
		throw new IllegalArgumentException("repeat without end");
	}

	private float number(String word) {
		return Float.parseFloat(word);
	}

	private View content() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private View find(String id) {
		View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
		if (view == null) {
			throw new IllegalArgumentException("No view with the id " + id + " on the screen");
		}
		return view;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		content().dispatchTouchEvent(event);
	}

	/**
	 * The program runs meanwhile; what it posts to its UI thread runs here.
	 */
	private void waitFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(Math.max(0, Math.min(10, end - System.currentTimeMillis())));
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A SurfaceView draws itself; a screen of widgets is drawn through the window.
	 */
	private void shot(String file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		View view = content();
		if (!(view instanceof SurfaceView)) {
			view = activity.getWindow().getDecorView();
			view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 800, 480);
		}
		view.draw(new Canvas(bitmap));
		File out = new File(file).getAbsoluteFile();
		out.getParentFile().mkdirs();
		try (OutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}
}
