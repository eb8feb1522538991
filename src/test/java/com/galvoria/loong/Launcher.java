package com.galvoria.loong;

import static com.galvoria.loong.GameHarness.play;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.ui.UIContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.Socket;

import loong.stub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: not a test. Starts the game-server stand-in when nothing listens on the manifest's
 * CSB address, builds LoongActivity the way Android does, keeps the main looper running while the
 * World thread plays, and replays the input script given in the system property "script":
 * commands separated by ';': "wait MS", "tap X Y", "drag X1 Y1 X2 Y2" (a press, a few moves, a
 * release), "back" (the back key pressed and released), "text WORDS" (typed into the input activity
 * the game opened, then sent), "shot NAME", "activity NAME" (builds the activity the game started,
 * as Android would, and writes its screen). The screen is written as target/launch/NAME.png at
 * each shot and as end.png at the end; target/launch/log.txt says what happened.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dscript="..."
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	private File out = new File("target/launch");
	private PrintWriter log;
	private World world;

	@Test
	public void run() throws Exception {
		out.mkdirs();
		// Autoflush writes each line to log.txt at once, so the log is complete even if the run
		// dies.
		log = new PrintWriter(new FileOutputStream(new File(out, "log.txt")), true);
		try (Socket probe = new Socket("127.0.0.1", 18889)) {
			log("a server listens on 127.0.0.1:18889");
		} catch (Exception nothing) {
			GameServer.start(18889);
			log("started the game-server stand-in on 127.0.0.1:18889");
		}
		// The lifecycle up to onResume and the window shown, so the World view has the focus; the
		// screen is drawn from the World view itself, so the script starts while the splash still shows.
		LoongActivity activity = Robolectric.buildActivity(LoongActivity.class).create().start().postCreate(null)
				.resume().visible().get();
		world = activity.world;
		log("LoongActivity created");
		// Without the property the script is a 3 s wait, then the end shot.
		for (String step : System.getProperty("script", "wait 3000").split(";")) {
			// Splitting at the first whitespace only gives the command and the rest, so text keeps
			// its spaces.
			String[] a = step.trim().split("\\s+", 2);
			log("> " + step.trim());
			// A step missing its arguments throws ArrayIndexOutOfBoundsException and ends the run.
			switch (a[0]) {
			case "wait":
				play(Long.parseLong(a[1]));
				break;
			case "tap":
				String[] xy = a[1].split("\\s+");
				tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				break;
			case "drag":
				String[] d = a[1].split("\\s+");
				drag(Float.parseFloat(d[0]), Float.parseFloat(d[1]), Float.parseFloat(d[2]), Float.parseFloat(d[3]));
				break;
			case "back":
				// Down then up makes one key press; 300 ms lets the game react.
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				play(300);
				break;
			case "text":
				// "text" with no words types an empty string.
				text(activity, a.length > 1 ? a[1] : "");
				break;
			case "shot":
				shot(a[1]);
				break;
			case "activity":
				activity(activity, a[1]);
				break;
			default:
				log("unknown step " + a[0]);
			}
		}
		shot("end");
		log.close();
	}

	private void tap(float x, float y) throws InterruptedException {
		GameHarness.touch(world, x, y);
		// After the 100 ms press, the game gets 300 ms to react.
		play(300);
	}

	/** A press at the first point, moves in five steps, a release at the second. */
	private void drag(float x1, float y1, float x2, float y2) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		world.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 5; i++) {
			play(30);
			// Move i sits at i/5 of the way, 30 ms apart: dragging from 0,0 to 100,50 puts the
			// third move at 60,30 and t + 90.
			world.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5,
					y1 + (y2 - y1) * i / 5, 0));
		}
		play(30);
		// The release is stamped t + 180, 30 ms after the fifth move at t + 150.
		world.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, x2, y2, 0));
		play(300);
	}

	/** Types into the input activity the game started (the class its intent names) and sends. */
	private void text(Activity game, String words) throws Exception {
		// This is null when no activity was started, and then nothing is typed.
		Activity input = started(game);
		if (input == null) {
			return;
		}
		((EditText) field(input, "et")).setText(words);
		((Button) field(input, "send")).performClick();
		play(300);
	}

	private void activity(Activity game, String name) throws Exception {
		Activity started = started(game);
		if (started == null) {
			return;
		}
		// One second lets the new activity lay out and draw before its screen is written.
		play(1000);
		write(started.getWindow().getDecorView(), name);
		log("screen of " + started.getClass().getSimpleName() + " written to " + new File(out, name + ".png"));
	}

	/** The next activity the game started, built as Android would (the class its intent names). */
	private Activity started(Activity game) throws Exception {
		Intent intent = shadowOf(game).getNextStartedActivity();
		// An intent without a component names no class to build, so it is logged and skipped.
		if (intent == null || intent.getComponent() == null) {
			log(intent == null ? "no activity was started" : "the game asked for " + intent);
			return null;
		}
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * et and send are the input activity's private fields, read by name.
	 */
	private static Object field(Activity activity, String name) throws Exception {
		Field f = activity.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(activity);
	}

	private void shot(String name) throws Exception {
		// Fifty ms of play lets the last input be drawn.
		play(50);
		write(world, name);
		GameFunction f = GameFunction.getCurrentFunction();
		UIContainer top = CommonComponent.getUIPanel().getTopUI();
		log("screen written to " + new File(out, name + ".png") + " (function "
				+ (f == null ? "none" : f.getClass().getSimpleName()) + ", top window " + (top == null ? "none" : top.getId())
				+ ", player " + (CommonData.player.login ? CommonData.player.name : "not logged in") + ")");
	}

	private void write(View view, String name) throws IOException {
		// The bitmap always has World's view size, so another view is cropped to it or left
		// transparent beyond its own size.
		Bitmap bitmap = Bitmap.createBitmap(World.viewWidth, World.viewHeight, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream f = new FileOutputStream(new File(out, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
	}

	private void log(String s) {
		log.println(s);
		System.out.println("[launch] " + s);
	}
}
