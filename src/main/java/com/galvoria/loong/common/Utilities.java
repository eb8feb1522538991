package com.galvoria.loong.common;

import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.net.UWAPSegment;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

/**
 * Shared helpers: the connection to the CSB router, localized strings, money text, random numbers
 * and the game fonts.
 *
 * Connection: run as a thread (LogoFunction starts one with CommonData.csbAddress), this class
 * opens the socket to "socket://host:port" and reads UWAPSegment frames from it. Received segments
 * are queued; the game thread hands them to CommonProcessor.handleSegment by calling
 * processSegments() once per frame (World's loop does). When the connection drops, or cannot be
 * opened, the local segment -1/-2 is queued, which sends the game to relogin. closeConnection()
 * drops it on purpose and queues nothing. sendRequest reopens a closed connection to the last
 * address and starts a reader for it.
 */
public class Utilities implements Runnable {

	/** Chat line height; follows font. */
	public static int LINE_HEIGHT = 20;
	/** Vibration switched off (settings on the title screen). */
	public static boolean IS_SHOCK_OFF;
	/**
	 * Set by other classes; nothing in this class reads it.
	 */
	public static boolean isExitGame;
	/** Page opened on exit when GlobalVar openWapOnExit is 1 (the app property "URL"). */
	public static String wapURL;
	/** Page opened on exit when GlobalVar openWapOnExit is 2. */
	public static String downLoadPage = "";

	/**
	 * The fonts are null until initFonts runs.
	 */
	public static Font font;
	public static Font fontBig;
	public static Font fontSmall;
	public static Font font18;

	private static Display display;
	private static World world;

	/**
	 * One shared generator for all random() calls.
	 */
	private static final Random rand = new Random();

	/**
	 * Guards address, socket, output and serial, which both the reader threads and the sending
	 * thread touch.
	 */
	private static final Object lock = new Object();
	/**
	 * A concurrent queue because reader threads add to it while the game thread polls it.
	 */
	private static final ConcurrentLinkedQueue<UWAPSegment> received = new ConcurrentLinkedQueue<UWAPSegment>();
	private static String address;
	private static Socket socket;
	private static OutputStream output;
	/**
	 * Increased before each send, so the first request carries 1; it is only touched under lock.
	 */
	private static int serial;

	private final String url;

	/**
	 * @param url
	 *            "socket://host:port"
	 * The other arguments are the only values the game passes (1, false, null); this worker always
	 * keeps one socket and has no use for them.
	 */
	public Utilities(String url, int serviceCode, boolean http, Object listener) {
		this.url = url;
	}

	/** Connects (unless a request already did) and reads segments until the connection ends. */
	public void run() {
		Socket s;
		// The address is stored even when a socket is already open, so a later reopen in
		// sendRequest uses the newest url.
		synchronized (lock) {
			address = url;
			if (socket != null) {
				// A reader that sendRequest started already owns this socket.
				return;
			}
			// Opening under lock keeps a concurrent sendRequest from opening a second socket.
			s = open();
		}
		if (s != null) {
			// Reading happens outside the lock, because a blocking read would hold it and stall
			// every send.
			read(s);
		}
	}

	/** Hands every segment received so far to CommonProcessor; call on the game thread. */
	public static void processSegments() {
		UWAPSegment segment;
		// Drains until empty, so segments queued during the loop are handled in this same call.
		while ((segment = received.poll()) != null) {
			CommonProcessor.handleSegment(segment);
		}
	}

	// Called with lock held. Returns null and queues the drop segment when the socket cannot open.
	private static Socket open() {
		try {
			String hostPort = address.substring(address.indexOf("://") + 3);
			int colon = hostPort.lastIndexOf(':');
			Socket s = new Socket();
			// Gives up after a 10 second connect timeout.
			s.connect(new InetSocketAddress(hostPort.substring(0, colon),
					Integer.parseInt(hostPort.substring(colon + 1))), 10000);
			// Request frames are small, and this sends each one at once instead of holding it back
			// to be combined.
			s.setTcpNoDelay(true);
			socket = s;
			output = s.getOutputStream();
			return s;
		} catch (IOException e) {
			// This is the same drop segment the reader queues, so a failed open also leads to
			// relogin.
			received.add(new UWAPSegment((byte) -1, (byte) -2));
			return null;
		}
	}

	private static void read(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			while (true) {
				// The loop ends only when the stream throws.
				received.add(UWAPSegment.readFrom(in));
			}
		} catch (IOException e) {
			synchronized (lock) {
				// A connection closed by closeConnection or replaced is no longer current.
				if (socket == s) {
					socket = null;
					output = null;
					received.add(new UWAPSegment((byte) -1, (byte) -2));
				}
			}
			// The socket is closed in every case, even when it was no longer current.
			close(s);
		}
	}

	private static void close(Socket s) {
		try {
			// Errors are ignored because the socket is being discarded anyway.
			s.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Sends a segment built by the caller. The header gets the next serial, this client's module id
	 * and the account's talritiaId and sessionId; the destination was set when it was built.
	 */
	public static void sendRequest(UWAPSegment segment) {
		synchronized (lock) {
			// The connection was dropped or closed, so reopen it to the last stored address.
			if (socket == null) {
				final Socket s = open();
				if (s == null) {
					return;
				}
				// The earlier reader has ended with its socket, so the new socket needs a reader
				// of its own.
				new Thread(new Runnable() {
					public void run() {
						read(s);
					}
				}, "UWAPReader").start();
			}
			// Numbered under the lock, so serials are unique and follow the order of the writes.
			segment.serial = ++serial;
			segment.srcId = CommonData.moduleId;
			// CommonData.account must be set before anything is sent.
			segment.talritiaId = CommonData.account.talritiaId;
			segment.sessionId = CommonData.account.sessionId;
			try {
				// Writing under the lock keeps two frames from interleaving on the stream.
				segment.writeTo(output);
			} catch (IOException e) {
				// The reader sees the closed socket and reports the drop.
				close(socket);
			}
		}
	}

	/** Sends mainType/subType with a body of the arguments: Byte as byte, String, else int. */
	public static void sendRequest(byte mainType, byte subType, Object... args) {
		UWAPSegment segment = new UWAPSegment(mainType, subType);
		try {
			// Every argument must be a Byte, a String or an Integer. Any other type, null
			// included, throws here at run time.
			for (Object arg : args) {
				if (arg instanceof Byte) {
					segment.writeByte((Byte) arg);
				} else if (arg instanceof String) {
					segment.writeString((String) arg);
				} else {
					segment.writeInt((Integer) arg);
				}
			}
		} catch (IOException e) {
			// The body could not be built, so nothing is sent.
			return;
		}
		sendRequest(segment);
	}

	/**
	 * Clears socket before closing it, so the reader finds it no longer current and queues no drop
	 * segment.
	 */
	public static void closeConnection() {
		synchronized (lock) {
			Socket s = socket;
			socket = null;
			output = null;
			if (s != null) {
				close(s);
			}
		}
	}

	public static String getLocalizeString(int resId) {
		return LoongActivity.instance.getString(resId);
	}

	/** The string resource formatted with args (%1$s, %2$s). */
	public static String getLocalizeString(int resId, String... args) {
		// The cast passes args as the format arguments instead of as a single argument.
		return LoongActivity.instance.getString(resId, (Object[]) args);
	}

	/** The amount with its thousands grouped: 1234567 gives "1,234,567". */
	public static String getMoneyString(long money) {
		// Locale.US always groups with commas whatever the device locale; -1234 gives "-1,234".
		return String.format(Locale.US, "%,d", money);
	}

	/** A random number from lo to hi, both included. */
	public static int random(int lo, int hi) {
		// Needs hi >= lo and a range that fits in an int; random(3, 5) returns 3, 4 or 5.
		return lo + rand.nextInt(hi - lo + 1);
	}

	/** Creates the fonts, sized for the 800x480 art; run after ResolutionHelper.init. */
	public static void initFonts() {
		ResolutionHelper rh = ResolutionHelper.sharedResolutionHelper();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, rh.toScaledPixel(20));
		fontBig = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, rh.toScaledPixel(24));
		fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, rh.toScaledPixel(16));
		font18 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, rh.toScaledPixel(18));
		// Follows the scaled font, so it changes with the screen size.
		LINE_HEIGHT = font.getHeight();
	}

	public static void setDisplay(Display d, World w) {
		display = d;
		world = w;
		wapURL = LoongActivity.instance.getAppProperty("URL");
	}
}
