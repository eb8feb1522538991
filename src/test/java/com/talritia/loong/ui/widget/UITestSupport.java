package com.talritia.loong.ui.widget;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.UIPanel;
import com.galvoria.newui.GuideUI;
import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.gamefunction.HomeFunction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** The UI test scene: GameHarness's screen with the home screen current; forms built by tests. */
class UITestSupport {

	static UIPanel start() {
		UIPanel panel = GameHarness.screen();
		// Tests run with the home function current.
		GameFunction.setCurrGameFunction(new HomeFunction(GameFunction.FUNCTION_ID_HOME));
		return panel;
	}

	static void stop() {
		// Resets shared static state so one test's windows, guide and function do not leak into
		// the next.
		CommonComponent.getUIPanel().closeAllUI();
		GuideUI.clearGuide();
		GameFunction.setCurrGameFunction(null);
	}

	/** A form file (UIPanel's format): record 0 the window; global id = record index. */
	static class Form {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private int count;

		Form(String name, int x, int y, int w, int h) {
			// The window is record 0 with parent -1; children name their parent by record index.
			add(0, -1, name, Widget.STYLE_NONE, x, y, w, h);
		}

		/** type: UIPanel.createWidget's code; a Composite (1) gets colour type 2. */
		Form add(int type, int parent, String id, int style, int x, int y, int w, int h) {
			try {
				bytes.write(GameHarness.record((byte) type, parent));
				if(type == 1) {
					bytes.write(GameHarness.record(2));
				}
				// count++ makes each widget's global id its record index.
				bytes.write(GameHarness.record(id, count++, id + " title", style, x, y, w, h,
						(byte) Widget.SIZEMODE_ABSOLUTE, false, 0x102030, 0xFFFFFF, 0, ""));
			} catch(IOException e) {
				throw new RuntimeException(e);
			}
			return this;
		}

		byte[] bytes() {
			// The record count as a 4-byte big-endian int, then the records.
			return ByteBuffer.allocate(4 + bytes.size()).putInt(count).put(bytes.toByteArray()).array();
		}
	}

	/** A tap through the UI panel; whether it took the press. */
	static boolean tap(int x, int y) {
		boolean taken = CommonComponent.getUIPanel().pointerPressed(point(x, y));
		// true marks the release as a tap, which lets the click follow.
		CommonComponent.getUIPanel().pointerReleased(point(x, y), true);
		return taken;
	}

	static EventParam point(int x, int y) {
		EventParam p = new EventParam(x, y, null);
		// Both the constructor coordinates and pointX/pointY get the point; tests read
		// pointX/pointY back.
		p.pointX = x;
		p.pointY = y;
		return p;
	}

	static String rect(Widget w) {
		return w.getX() + "," + w.getY() + "," + w.getWidth() + "," + w.getHeight();
	}

	/** The codes of the events a widget gets, and the last event. */
	static class Log implements EventHandler {
		final List<Integer> codes = new ArrayList<Integer>();
		Event last;

		Log(Widget w) {
			w.addEventHandler(this);
		}

		public boolean handleEvent(Event e) {
			codes.add(e.event);
			last = e;
			return false;
		}
	}
}
