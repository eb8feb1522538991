package com.galvoria.loong;

import static com.galvoria.loong.GameHarness.play;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.activity.InputActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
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
 * commands separated by ';': "wait MS", "tap X Y", "text WORDS" (typed into the input activity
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
		log = new PrintWriter(new FileOutputStream(new File(out, "log.txt")), true);
		try (Socket probe = new Socket("127.0.0.1", 18889)) {
			log("a server listens on 127.0.0.1:18889");
		} catch (Exception nothing) {
			GameServer.start(18889);
			log("started the game-server stand-in on 127.0.0.1:18889");
		}
		// The lifecycle up to onResume; the screen is drawn from the World view itself, so the
		// script starts while the splash still shows.
		LoongActivity activity = Robolectric.buildActivity(LoongActivity.class).create().start().postCreate(null)
				.resume().get();
		world = activity.world;
		log("LoongActivity created");
		for (String step : System.getProperty("script", "wait 3000").split(";")) {
			String[] a = step.trim().split("\\s+", 2);
			log("> " + step.trim());
			switch (a[0]) {
			case "wait":
				play(Long.parseLong(a[1]));
				break;
			case "tap":
				String[] xy = a[1].split("\\s+");
				tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				break;
			case "text":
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
		play(300);
	}

	private void text(Activity activity, String words) throws InterruptedException {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) {
			log("no input activity is open");
			return;
		}
		Activity input = Robolectric.buildActivity(InputActivity.class, intent).setup().get();
		((EditText) input.findViewById(R.id.input_edit)).setText(words);
		((Button) input.findViewById(R.id.input_send)).performClick();
		play(300);
	}

	private void activity(Activity game, String name) throws Exception {
		Intent intent = shadowOf(game).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			log(intent == null ? "no activity was started" : "the game asked for " + intent);
			return;
		}
		Activity started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		play(1000);
		write(started.getWindow().getDecorView(), name);
		log("screen of " + started.getClass().getSimpleName() + " written to " + new File(out, name + ".png"));
	}

	private void shot(String name) throws Exception {
		play(50);
		write(world, name);
		GameFunction f = GameFunction.getCurrentFunction();
		UIContainer top = CommonComponent.getUIPanel().getTopUI();
		log("screen written to " + new File(out, name + ".png") + " (function "
				+ (f == null ? "none" : f.getClass().getSimpleName()) + ", top window " + (top == null ? "none" : top.getId())
				+ ", player " + (CommonData.player.login ? CommonData.player.name : "not logged in") + ")");
	}

	private void write(View view, String name) throws IOException {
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
