package com.galvoria.loong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.common.ResourcePackage;
import com.galvoria.loong.common.UIPanel;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.net.UWAPSegment;
import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.stringdraw.StringDraw;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.widget.EventParam;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The tests' game: its activity without the game loop (statics, for any test), and as the base
 * of the screen and window tests that game on its 800x480 screen connected to a server on a free
 * port, where each request it sends is read. Resources go to a fresh update folder, where
 * World.findResource looks before the assets.
 */
@RunWith(GameTestRunner.class)
public abstract class GameHarness {

	/**
	 * This listens on a free port for the game's single connection; client is that connection as
	 * the server sees it.
	 */
	private ServerSocket server;
	private Socket client;

	@Before
	public void startGame() throws Exception {
		// Each step resets static game state, so a test sees none of the previous test's handlers,
		// functions or connection.
		screen();
		CommonProcessor.messageHandler.clear();
		CommonData.initGlobalVars();
		GameFunction.initFunctions();
		GameFunction.setCurrGameFunction(null);
		World.lastRunTime = 50;
		// Any connection left open is closed before connect() starts a worker against this test's
		// server.
		Utilities.closeConnection();
		server = new ServerSocket(0);
		client = connect(server);
	}

	@After
	public void stopGame() throws IOException {
		Utilities.closeConnection();
		server.close();
	}

	/** The activity the game's resources, strings and files come from; an empty update folder. */
	public static LoongActivity activity() {
		LoongActivity a = Robolectric.buildActivity(LoongActivity.class).get();
		// This is set on every call, so resource() and pack() write where World.findResource
		// looks.
		ResourcePackage.resourcePath = a.getFilesDir() + "/update";
		return a;
	}

	/** activity() on its screen (robolectric.properties) with fonts and UI art; no window open. */
	public static UIPanel screen() {
		activity().initResolution();
		ImageManager.initUIRes();
		CommonComponent.closeAllUI();
		return CommonComponent.getUIPanel();
	}

	/** The game's connection (its Utilities worker) to server, as the server sees it. */
	public static Socket connect(ServerSocket server) throws IOException {
		// Five seconds on accept and on reads: a game that never connects or never sends fails
		// with SocketTimeoutException instead of hanging.
		server.setSoTimeout(5000);
		// The worker runs on its own thread; accept() returns once it has connected.
		new Thread(new Utilities("socket://127.0.0.1:" + server.getLocalPort(), 1, false, null)).start();
		Socket client = server.accept();
		client.setSoTimeout(5000);
		return client;
	}

	/** The next request the game sent; fails unless it is main/sub. */
	protected UWAPSegment expect(int main, int sub) throws IOException {
		// This blocks until a whole segment arrives, or until the 5 s read timeout.
		UWAPSegment s = UWAPSegment.readFrom(client.getInputStream());
		assertEquals("request", main + "/" + sub, s.mainType + "/" + s.subType);
		return s;
	}

	/**
	 * Each field is written by its runtime type, so callers cast literals ((byte) 0, (short) 3),
	 * and a bare int literal writes an int. An unmatched type is cast to String[] and throws
	 * ClassCastException if it is not one.
	 */
	public static UWAPSegment seg(int main, int sub, Object... fields) throws IOException {
		UWAPSegment s = new UWAPSegment((byte) main, (byte) sub);
		for (Object f : fields) {
			if (f instanceof Byte) s.writeByte((Byte) f);
			else if (f instanceof Short) s.writeShort((Short) f);
			else if (f instanceof Integer) s.writeInt((Integer) f);
			else if (f instanceof Long) s.writeLong((Long) f);
			else if (f instanceof Boolean) s.writeBoolean((Boolean) f);
			else if (f instanceof String) s.writeString((String) f);
			else if (f instanceof byte[]) s.writeBytes((byte[]) f);
			else if (f instanceof int[]) s.writeInts((int[]) f);
			else if (f instanceof short[]) s.writeShorts((short[]) f);
			else if (f instanceof boolean[]) s.writeBooleans((boolean[]) f);
			else s.writeStrings((String[]) f);
		}
		return s;
	}

	/** The fields as DataOutputStream writes them: a segment's body. */
	public static byte[] record(Object... fields) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		seg(0, 0, fields).writeTo(frame);
		// writeTo puts 31 bytes before the body; dropping them leaves the fields alone.
		return Arrays.copyOfRange(frame.toByteArray(), 31, frame.size());
	}

	public static void reply(int main, int sub, Object... fields) throws IOException {
		// The segment goes straight to the game's handlers on this thread, as if received, without
		// passing through the socket.
		CommonProcessor.handleSegment(seg(main, sub, fields));
	}

	/** The error packet answering request main/sub. */
	public static void error(int main, int sub, String msg) throws IOException {
		// An error packet's body names the request it answers: main and sub as bytes, then the
		// message.
		UWAPSegment s = seg(0, 0, (byte) main, (byte) sub, msg);
		s.error = true;
		CommonProcessor.handleSegment(s);
	}

	/** A file in the update folder. */
	public static File resource(String name, byte[] data) throws IOException {
		File f = new File(ResourcePackage.resourcePath, name);
		// Missing parent folders are created, so names that contain directories work.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	/** A zip pack of the given name/contents pairs in the update folder. */
	public static File pack(String name, Object... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// Entries alternate between name and bytes; an odd count throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write((byte[]) entries[i + 1]);
			}
		}
		return resource(name, bytes.toByteArray());
	}

	/** A .pip with one w x h frame and one animation playing it (needs native graphics). */
	public static byte[] pip(int w, int h) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return pip(png.toByteArray(), 1, 0, 0, w, h, 1, 1, 0, 1);
	}

	/** A .pip of the sheet png and the frame and animation tables as shorts (see PipImage). */
	public static byte[] pip(byte[] png, int... tables) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// The header is the letters PIP, then the byte 1, then the png length as a big-endian int.
		dos.write(new byte[] { 'P', 'I', 'P', 1 });
		dos.writeInt(png.length);
		dos.write(png);
		// writeShort keeps the low 16 bits of each value.
		for (int v : tables) dos.writeShort(v);
		return bos.toByteArray();
	}

	/** A GameItem record of a plain (not equipment, not store) item. */
	public static byte[] item(int id, int itemId, int count, String name) throws IOException {
		// type, useFlag; level, reqLevel, originLevel, quality; price; max, sellFlag; ...; iconId
		return record(id, (byte) count, name, (byte) 1, (byte) 0, 0, (short) 0, (byte) 0, 0, (byte) 99,
				(byte) 0, "", "", 0, itemId, -1, -1, (byte) -1);
	}

	/** The top dialog's text, or null. */
	public static String dialogText() {
		MessageDialogue md = CommonComponent.getUIPanel().getTopMessageDialog();
		if (md == null) return null;
		// msg and text are private, so they are read by reflection; renaming either field turns
		// into an AssertionError here.
		try {
			Field msg = MessageDialogue.class.getDeclaredField("msg");
			Field text = StringDraw.class.getDeclaredField("text");
			msg.setAccessible(true);
			text.setAccessible(true);
			return (String) text.get(msg.get(md));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void press(String button) {
		// With no dialog open this throws NullPointerException.
		CommonComponent.getUIPanel().getTopMessageDialog().findWidget(button).fireEvent(3, new EventParam(0, 0, null));
	}

	public static void fire(String widget, int event, int eventX) {
		CommonComponent.getUIPanel().getTopUI().findWidget(widget).fireEvent(event, new EventParam(eventX, 0, null));
	}

	public static void frames(int n) {
		// Frames run synchronously on the test thread, one cycleFunction call each.
		for (int i = 0; i < n; i++) GameFunction.cycleFunction();
	}

	/** Keeps the main looper running for ms while the game thread plays. */
	public static void play(long ms) throws InterruptedException {
		// Idling the main looper runs what the game thread posted to it; the 10 ms sleep gives
		// that thread time to run.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A finger down and up 100 ms later on the game's view. */
	public static void touch(World world, float x, float y) throws InterruptedException {
		// Both events share the down time t, and the up is stamped 100 ms later after 100 ms of
		// play, so the game sees a real press length.
		long t = SystemClock.uptimeMillis();
		world.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		play(100);
		world.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}
}
