/*
 * Drives GameFunction.switchToFunction frame by frame with Probe screens whose log records each
 * lifecycle call. The loading function stays current until the target reports prepared. Then it
 * runs init and opened on the target and release and reset on the old screen, closing the window
 * pushed before the switch but keeping the one pushed after. A switch asked for in init moves on
 * without calling opened. A server error while loading returns to the old screen, at once for an
 * empty message and after OK otherwise.
 */
package com.talritia.loong.gamefunction;

import static org.junit.Assert.*;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.common.CommonComponent;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.Composite;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class LoadingFunctionTest extends GameHarness {

	/** A screen that notes what the switch does to it; prepared once told. */
	static class Probe extends GameFunction {
		String log = "";
		boolean prepared;
		GameFunction next;

		Probe() {
			super(99);
		}

		public void prepare() { log += "prepare "; }
		public boolean isPrepared() { return prepared; }
		public void init() {
			log += "init ";
			if (next != null) switchToFunction(next);
		}
		public void opened() { log += "opened "; }
		public void release() { log += "release "; }
		public void reset() { log += "reset "; }
		public void cycle() { }
		public void paint(Graphics g) { }
	}

	/**
	 * Asks for the switch and runs one frame; a prepared probe is current after it.
	 */
	private static Probe enter(boolean prepared) {
		Probe p = new Probe();
		p.prepared = prepared;
		GameFunction.switchToFunction(p);
		frames(1);
		return p;
	}

	/**
	 * Pushes an empty window on the UI panel so a test can see whether the switch closes it.
	 */
	private static UIContainer window(String id) {
		UIContainer ui = new UIContainer(id, new Composite(), "");
		CommonComponent.getUIPanel().pushUI(ui);
		return ui;
	}

	@Test
	public void switchWaitsForTheTargetThenClosesTheOldScreensWindows() {
		Probe a = enter(true);
		assertSame(a, GameFunction.getCurrentFunction());
		window("old");
		Probe b = enter(false);
		UIContainer added = window("new");
		frames(2);
		assertSame("waits while not prepared", GameFunction.getLoading(), GameFunction.getCurrentFunction());
		assertEquals("prepare ", b.log);
		assertNotNull(CommonComponent.getUIPanel().findUIContainer("old"));

		b.prepared = true;
		frames(1);
		assertSame(b, GameFunction.getCurrentFunction());
		assertEquals("prepare init opened ", b.log);
		assertEquals("prepare init opened release reset ", a.log);
		assertNull(CommonComponent.getUIPanel().findUIContainer("old"));
		assertSame(added, CommonComponent.getUIPanel().getTopUI());

		// A switch asked for by the target's init leaves the target in turn.
		Probe d = new Probe();
		Probe c = new Probe();
		c.prepared = d.prepared = true;
		c.next = d;
		GameFunction.switchToFunction(c);
		// After one frame the loading function has d as its target; c ran init but got no opened.
		frames(1);
		assertSame(d, GameFunction.getLoading().getToFunction());
		frames(1);
		assertSame(d, GameFunction.getCurrentFunction());
		assertEquals("prepare init release reset ", c.log);
	}

	@Test
	public void serverErrorWhileLoadingRollsBack() throws Exception {
		Probe a = enter(true);
		UIContainer w = window("w");
		Probe b = enter(false);
		error(50, 1, "");
		assertSame("an empty message rolls back at once", a, GameFunction.getCurrentFunction());
		assertNull(GameFunction.getLoading().getToFunction());

		GameFunction.switchToFunction(b);
		frames(1);
		error(50, 1, "busy");
		assertEquals("busy", dialogText());
		// While the message is shown, the loading function stays current.
		assertSame(GameFunction.getLoading(), GameFunction.getCurrentFunction());
		press("btnOk");
		assertSame("OK rolls back", a, GameFunction.getCurrentFunction());
		assertSame(w, CommonComponent.getUIPanel().getTopUI());
		// a's log is unchanged, so rolling back neither re-inits nor releases it.
		assertEquals("prepare init opened ", a.log);
	}
}
