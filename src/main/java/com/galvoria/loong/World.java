package com.galvoria.loong;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.graphics.manager.JGNodeManager;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.ui.widget.EventParam;
import com.talritia.loong.ui.widget.ExitView;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.NotifyCenter;
import com.galvoria.loong.common.ResourcePackage;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.effect.MotionEffect;
import com.galvoria.loong.gtvm.GTVM;
import com.galvoria.newui.GuideUI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game view and the game loop (run on its own thread). The first frame loads the global
 * settings, the shared UI images and the game functions and opens the logo. Every frame then
 * handles the queued touches and keys, hands the received segments to CommonProcessor, steps the
 * current function, the actions, the UI panel and the effects, and paints the screen into one of
 * two bitmaps, which onDraw shows.
 *
 * A touch goes to the guide first (it may swallow it), then to the UI panel, and to the current
 * function only when the panel does not take it. The part that took the press gets the whole
 * gesture. EventParam: eventX/eventY and pointX/pointY are the touch point, except for a scroll,
 * where eventX/eventY is where the press began and pointX/pointY where the finger is.
 */
public class World extends View implements Runnable {

	/**
	 * Must be set before a World is built, because the constructor sizes both screen bitmaps from
	 * these values.
	 */
	public static int viewWidth;
	public static int viewHeight;

	/**
	 * Milliseconds the last frame took, sleep included.
	 */
	public static long lastRunTime;

	/**
	 * Frames run since the start.
	 */
	public static int tick;

	/**
	 * What LoongActivity.exit saves to RMS "ui".
	 */
	public static UIPackage uiPackage;

	/**
	 * At most 20 frames per second.
	 */
	private static final int FRAME_TIME = 50;

	/**
	 * A touch that moves less than this many pixels from its press is a tap, not a scroll.
	 */
	private static final int TOUCH_SLOP = 10;

	/**
	 * Pixels the notify line moves left each frame.
	 */
	private static final int NOTIFY_SPEED = 4;

	private static final int TARGET_NONE = 0;
	private static final int TARGET_PANEL = 1;
	private static final int TARGET_FUNCTION = 2;

	private static World world;

	private static Vector<MotionEffect> motionEffects = new Vector<MotionEffect>();

	private static Vector<NotifyMsg> notifyMsgs = new Vector<NotifyMsg>();

	private Thread thread;
	private boolean started;
	private long frameStart;

	/**
	 * Copies of the touches and the back-key events, filled on the UI thread and emptied by the
	 * game thread.
	 */
	private Vector<Object> inputs = new Vector<Object>();

	private int touchTarget = TARGET_NONE;
	private int downX;
	private int downY;
	private boolean scrolled;

	/**
	 * The game thread paints into screens[back] while onDraw shows screens[front].
	 */
	private Image[] screens = new Image[2];
	private Graphics[] graphics = new Graphics[2];
	private int front = -1;
	private int back = 0;

	private NotifyMsg notifyMsg;
	private int notifyX;
	private Image notifyBar;

	private int fps;
	private int fpsFrames;
	private long fpsTime;

	public World(Context context) {
		super(context);
		// Kept so waitFrame can reach the loop from static code.
		world = this;
		setFocusable(true);
		setFocusableInTouchMode(true);
		for (int i = 0; i < screens.length; i++) {
			screens[i] = Image.createImage(viewWidth, viewHeight);
			graphics[i] = screens[i].getGraphics();
		}
	}

	public void run() {
		// Recorded so waitFrame can tell whether it is running on the game thread.
		thread = Thread.currentThread();
		frameStart = System.currentTimeMillis();
		// destroyApp clears isRun, which ends the loop.
		while (LoongActivity.isRun) {
			frame();
		}
	}

	/**
	 * On the game thread this runs one frame, so code there that waits for the player keeps the
	 * game going; on any other thread it sleeps for one frame.
	 */
	public static void waitFrame() {
		if (world != null && Thread.currentThread() == world.thread) {
			// Runs a whole nested frame, with inputs, segments and painting, inside the caller's
			// wait.
			world.frame();
		} else {
			try {
				Thread.sleep(FRAME_TIME);
			} catch (InterruptedException e) {
			}
		}
	}

	private void frame() {
		if (!started) {
			started = true;
			CommonData.initGlobalVars();
			ImageManager.initUIRes();
			GameFunction.initFunctions();
			GameFunction.switchToFunction(GameFunction.FUNCTION_ID_LOGO);
			byte[] ui = GTVM.loadRMSFile("ui");
			// An empty array stands in when there is no saved record.
			uiPackage = new UIPackage(ui != null ? ui : new byte[0]);
		}

		// While the activity is paused nothing runs; touches and segments wait in their queues.
		if (!LoongActivity.appPaused) {
			handleInputs();
			Utilities.processSegments();

			GuideUI.checkCurrentGuideContent();
			GameFunction.cycleFunction();
			// A frame slowed by loading moves the actions on by two frames at most, so no animation is skipped.
			JGActionManager.sharedJGActionManager().step(Math.min(lastRunTime, 2 * FRAME_TIME) / 1000f);
			CommonComponent.getUIPanel().cycle();
			cycleMotionEffects();
			cycleNotifyLine();

			paintScreen();
			tick++;
		}

		// Work time counts against the 50 ms. For example, 30 ms of work sleeps 20 ms, and a frame
		// over 50 ms does not sleep.
		long sleep = FRAME_TIME - (System.currentTimeMillis() - frameStart);
		if (sleep > 0) {
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
			}
		}
		long now = System.currentTimeMillis();
		lastRunTime = now - frameStart;
		frameStart = now;
	}

	private void handleInputs() {
		Object[] events;
		// The queue is copied and cleared under its lock and handled outside it, so the UI
		// thread's add never waits on handling.
		synchronized (inputs) {
			events = inputs.toArray();
			inputs.clear();
		}
		for (Object o : events) {
			if (o instanceof MotionEvent) {
				MotionEvent e = (MotionEvent) o;
				handleTouch(e);
				// The copies made with obtain are recycled once handled.
				e.recycle();
			} else {
				// Besides touches, only back-key events are queued.
				handleBack();
			}
		}
	}

	private void handleTouch(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();
		GameFunction function = GameFunction.getCurrentFunction();

		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			downX = x;
			downY = y;
			scrolled = false;
			// A guide step blocks every press outside the widget it points at.
			if (GuideUI.checkEventNoNext(e)) {
				// A blocked press gives the rest of its gesture to nobody.
				touchTarget = TARGET_NONE;
				break;
			}
			EventParam p = param(x, y, x, y);
			if (CommonComponent.getUIPanel().pointerPressed(p)) {
				touchTarget = TARGET_PANEL;
			} else {
				touchTarget = TARGET_FUNCTION;
				function.onActionDown(p);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// Distance is |dx| + |dy|. For example, 6 right and 5 down make 11, a scroll. Once
			// scrolling, the gesture never becomes a tap again.
			if (!scrolled && Math.abs(x - downX) + Math.abs(y - downY) < TOUCH_SLOP) {
				break;
			}
			scrolled = true;
			EventParam p = param(downX, downY, x, y);
			if (touchTarget == TARGET_PANEL) {
				CommonComponent.getUIPanel().pointerDragged(p);
			} else if (touchTarget == TARGET_FUNCTION) {
				function.onScroll(p);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// A cancel is never a tap.
			boolean tap = !scrolled && e.getActionMasked() == MotionEvent.ACTION_UP;
			// checkEvent also advances a guide step that waits for any tap.
			if (tap && GuideUI.checkEvent(e)) {
				tap = false;
			}
			EventParam p = param(x, y, x, y);
			if (touchTarget == TARGET_PANEL) {
				CommonComponent.getUIPanel().pointerReleased(p, tap);
			} else if (touchTarget == TARGET_FUNCTION) {
				function.onActionUp(p);
				if (tap) {
					function.onClick(p);
				}
			}
			touchTarget = TARGET_NONE;
			break;
		}
		default:
			break;
		}
	}

	private static EventParam param(int eventX, int eventY, int pointX, int pointY) {
		EventParam p = new EventParam(eventX, eventY, null);
		p.pointX = pointX;
		p.pointY = pointY;
		return p;
	}

	/**
	 * The back key opens the exit view once the player is in the game and the current function
	 * lets itself be left.
	 */
	private void handleBack() {
		// Before login the back key does nothing. The exit view is not opened twice.
		if (CommonData.player.login && GameFunction.getCurrentFunction().responseExit()
				&& CommonComponent.getUIPanel().findUIContainer("exitview") == null) {
			ExitView.getExitView().init();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A copy, because Android reuses the event object after this call returns.
		inputs.add(MotionEvent.obtain(event));
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			inputs.add(event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The back key reaches the view only while it has the focus.
		requestFocus();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The same lock as the swap in paintScreen. front stays -1, and nothing is drawn, until
		// the first frame is painted.
		synchronized (screens) {
			if (front >= 0) {
				canvas.drawBitmap(screens[front].getBitmap(), 0, 0, null);
			}
		}
	}

	private void paintScreen() {
		Graphics g = graphics[back];

		// The clip is reset before each layer, because a layer may leave its own clip behind. The
		// order of the layers is the drawing order, back to front.
		clip(g);
		g.setColor(0);
		g.fillRect(0, 0, viewWidth, viewHeight);
		GameFunction.paintFunction(g);

		clip(g);
		CommonComponent.getUIPanel().paint(g);

		// Overlay nodes go over the windows (e.g. the new-function icon over its dark window).
		clip(g);
		JGNodeManager.sharedJGNodeManager().visit(g);

		// Painting runs over a snapshot, so effects added from elsewhere meanwhile do not disturb
		// the loop.
		for (Object o : motionEffects.toArray()) {
			clip(g);
			((MotionEffect) o).doPaint(g);
		}

		clip(g);
		NotifyCenter.draw(g);

		clip(g);
		GuideUI.draw(g);

		clip(g);
		paintNotifyLine(g);

		if (LoongActivity.SHOW_FPS) {
			clip(g);
			paintFps(g);
		}

		synchronized (screens) {
			front = back;
		}
		// back alternates between 0 and 1, so the next frame never paints the bitmap onDraw shows.
		back = (back + 1) % screens.length;
		// postInvalidate, because this runs off the UI thread.
		postInvalidate();
	}

	private static void clip(Graphics g) {
		g.setClip(0, 0, viewWidth, viewHeight);
	}

	public static void addMotionEffect(MotionEffect e) {
		motionEffects.addElement(e);
	}

	private void cycleMotionEffects() {
		// Runs over a snapshot, so dead effects can be removed during the loop.
		for (Object o : motionEffects.toArray()) {
			MotionEffect e = (MotionEffect) o;
			e.logic();
			e.currentIdx++;
			if (e.die) {
				motionEffects.removeElement(e);
			}
		}
	}

	/**
	 * Queues a line for the notify bar, which scrolls each line once across the screen.
	 * The only caller passes false for the last argument; what true would mean is not known, so
	 * it changes nothing.
	 */
	public static void addNotifyMsg(String msg, int color, boolean b) {
		notifyMsgs.addElement(new NotifyMsg(msg, color));
	}

	private void cycleNotifyLine() {
		if (notifyMsg == null) {
			synchronized (notifyMsgs) {
				if (notifyMsgs.isEmpty()) {
					return;
				}
				// The empty check and the remove happen under one lock, so they act as one step.
				notifyMsg = notifyMsgs.remove(0);
			}
			// Each line starts just past the right edge.
			notifyX = viewWidth;
		}
		notifyX -= NOTIFY_SPEED;
		// The line is done once its end has left the screen on the left.
		if (notifyX + Utilities.font.stringWidth(notifyMsg.text) < 0) {
			notifyMsg = null;
		}
	}

	/**
	 * The bar lies across the screen just below the top menu.
	 */
	private void paintNotifyLine(Graphics g) {
		if (notifyMsg == null) {
			return;
		}
		// The text sits 3 px below the bar's top, inside a bar 6 px taller than the font.
		int h = Utilities.font.getHeight() + 6;
		int y = ResolutionHelper.sharedResolutionHelper().toScaledPixel(130);
		// Built once, so its width stays the viewWidth at first use.
		if (notifyBar == null) {
			int[] rgb = new int[viewWidth * h];
			for (int i = 0; i < rgb.length; i++) {
				// Half-transparent black.
				rgb[i] = 0x80000000;
			}
			notifyBar = Image.createRGBImage(rgb, viewWidth, h, true);
		}
		g.drawImage(notifyBar, 0, y);
		// Clipped to the bar, so the scrolling text never draws outside it.
		g.setClip(0, y, viewWidth, h);
		g.setFont(Utilities.font);
		Tool.draw3DString(g, notifyMsg.text, notifyX, y + 3, notifyMsg.color, 0,
				Graphics.TOP | Graphics.LEFT);
	}

	private void paintFps(Graphics g) {
		long now = System.currentTimeMillis();
		fpsFrames++;
		// Shows the number of frames painted in the last full second.
		if (now - fpsTime >= 1000) {
			fps = fpsFrames;
			fpsFrames = 0;
			fpsTime = now;
		}
		g.setFont(Utilities.font);
		g.setColor(0xFFFF00);
		g.drawString("FPS " + fps, 2, 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Bytes of a loose resource such as "/stage.info": the downloaded update in
	 * ResourcePackage.resourcePath when there is one, else the asset LoongActivity.getAssetStream
	 * finds; null when neither exists. Every caller passes false for the flag, which changes
	 * nothing here.
	 */
	public static byte[] findResource(String path, boolean flag) {
		InputStream in = null;
		try {
			File update = ResourcePackage.resourcePath == null ? null
					: new File(ResourcePackage.resourcePath + path);
			// A downloaded update file takes precedence over the packaged asset.
			if (update != null && update.exists()) {
				in = new FileInputStream(update);
			} else {
				in = LoongActivity.instance.getAssetStream(path);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			// Null on any read error, the same as for a missing resource.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The UI placement record kept in RMS "ui". Nothing in the game changes placements, so it
	 * holds what was loaded at start and saves that back.
	 */
	public static class UIPackage {
		private byte[] data;

		UIPackage(byte[] data) {
			this.data = data;
		}

		public byte[] makePackage() {
			// Returns the same bytes that were loaded, unchanged.
			return data;
		}
	}

	private static class NotifyMsg {
		String text;
		int color;

		NotifyMsg(String text, int color) {
			this.text = text;
			this.color = color;
		}
	}
}
