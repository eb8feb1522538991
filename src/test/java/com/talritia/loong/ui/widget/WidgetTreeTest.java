/*
 * Builds windows from the shared form bytes and checks the widget tree they produce, how a touch
 * finds its widget, how a guide step completes, and how a task button opens the task window. Most
 * tests open the form with pushUI so the panel routes pointer calls to it. tearDown closes every
 * window and clears guides, so no state carries between tests. The points used come from absolute
 * bounds: btnOk covers 130..209 by 90..129, and btnTop covers 170..249 by 100..139.
 */
package com.talritia.loong.ui.widget;

import static com.talritia.loong.ui.widget.UITestSupport.point;
import static com.talritia.loong.ui.widget.UITestSupport.rect;
import static com.talritia.loong.ui.widget.UITestSupport.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.GameTestRunner;
import com.galvoria.loong.common.UIPanel;
import com.galvoria.loong.common.data.Guide;
import com.galvoria.loong.common.data.GuideContent;
import com.galvoria.loong.common.data.Task;
import com.galvoria.newui.GuideUI;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.UITestSupport.Form;
import com.talritia.loong.ui.widget.UITestSupport.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Collections;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTreeTest {

	/** Window at 100,50; panel at 20,30 in it; btnTop, added after btnOk, overlaps it. */
	private static final byte[] FORM = new Form("frmTest", 100, 50, 400, 300)
			.add(1, 0, "root", Widget.STYLE_NONE, 0, 0, 400, 300)
			.add(1, 1, "panel", Widget.STYLE_NONE, 20, 30, 200, 150)
			.add(2, 2, "btnOk", Widget.STYLE_NONE, 10, 10, 80, 40)
			.add(2, 2, "btnTop", Widget.STYLE_NONE, 50, 20, 80, 40)
			.add(3, 1, "lblName", Widget.STYLE_HCENTER, 250, 10, 100, 30).bytes();

	private UIPanel panel;

	@Before
	public void setUp() {
		panel = UITestSupport.start();
	}

	@After
	public void tearDown() {
		UITestSupport.stop();
	}

	private UIContainer open(byte[] form) {
		UIContainer ui = panel.createFromFile(form, null, null);
		panel.pushUI(ui);
		return ui;
	}

	@Test
	public void formBecomesTheTreeItDescribes() {
		// Created without pushUI, since only the structure is checked here.
		UIContainer ui = panel.createFromFile(FORM, null, null);
		Composite root = ui.getContainer();
		Composite p = (Composite) ui.findWidget("panel");
		Widget ok = ui.findWidget("btnOk");
		Widget top = ui.findWidget("btnTop");
		Widget lbl = ui.findWidget("lblName");

		assertEquals("frmTest", ui.getId());
		assertSame(ui, root.getUiContainer());
		// Colour type 2 comes from the extra record Form writes after each Composite.
		assertEquals(2, root.getColorType());
		assertTrue(ok instanceof Button && top instanceof Button && lbl instanceof Label);
		// Children appear in record order; lblName names parent 1, so it sits beside panel in
		// root.
		assertEquals(asList(p, lbl), root.getChildren());
		assertEquals(asList(ok, top), p.getChildren());
		assertSame(root, ok.getRootComposite());
		assertEquals("btnOk title", ok.getTitle());
		assertTrue(lbl.testStyleFlag(Widget.STYLE_HCENTER) && !lbl.testStyleFlag(Widget.STYLE_TITLE));
		// bounds are relative to the parent, the root to the window
		assertEquals("120,80,200,150", rect(p));
		// Example: window 100 + panel 20 + button 10 gives x 130, and 50 + 30 + 10 gives y 90.
		assertEquals("130,90,80,40", rect(ok));
		assertEquals("350,60,100,30", rect(lbl));
	}

	@Test
	public void touchGoesToTopmostVisibleEnabledWidget() {
		UIContainer ui = open(FORM);
		Log ok = new Log(ui.findWidget("btnOk"));
		Widget topWidget = ui.findWidget("btnTop");
		Log top = new Log(topWidget);

		// 180,110 lies inside both buttons; btnTop wins because it was added later.
		assertTrue(panel.pointerPressed(point(180, 110)));
		assertTrue(topWidget.isShowPress());
		panel.pointerReleased(point(180, 110), true);
		assertFalse(topWidget.isShowPress());
		// focus, press, pressed look, release, click
		assertEquals(asList(5, 1, 32768, 32769, 3), top.codes);
		assertEquals(Collections.emptyList(), ok.codes);

		// a release that is not a tap (after a drag) still releases, without the click
		top.codes.clear();
		panel.pointerPressed(point(180, 110));
		panel.pointerReleased(point(180, 110), false);
		// Code 6 now comes first, and the trailing 3 is missing because this release is not a tap.
		assertEquals(asList(6, 5, 1, 32768, 32769), top.codes);

		// a widget that ignores events, is disabled or is hidden lets the touch through
		for(int i = 0; i < 3; i++) {
			// Each pass reopens the form so a flag set in one pass does not carry into the next;
			// i=1 disables the button and i=2 hides it.
			panel.closeAllUI();
			ui = open(FORM);
			ok = new Log(ui.findWidget("btnOk"));
			top = new Log(topWidget = ui.findWidget("btnTop"));
			if(i == 0) {
				topWidget.addStyleFlag(Widget.STYLE_IGNORE_EVENT);
			} else {
				topWidget.setEnabled(i != 1);
				topWidget.setVisible(i != 2);
			}
			tap(180, 110);
			assertEquals(asList(5, 1, 32768, 32769, 3), ok.codes);
			assertEquals(Collections.emptyList(), top.codes);
		}

		// the top window takes the touch before the one under it; outside every window none does
		open(new Form("frmCover", 0, 0, 300, 200).add(1, 0, "root", 0, 0, 0, 300, 200).bytes());
		ok.codes.clear();
		assertTrue(tap(180, 110));
		assertFalse(tap(700, 450));
		assertEquals(Collections.emptyList(), ok.codes);
	}

	@Test
	public void clickOnTheWidgetAGuideStepPointsAtCompletesTheStep() throws Exception {
		open(FORM);
		GuideContent step = new GuideContent();
		// photo none, name, position, text, window, widget, param, arrow, tip, ui id
		step.load(new DataInputStream(new ByteArrayInputStream(
				GameHarness.record(-1, "", 0, "", "frmTest", "btnOk", "", (byte) 0, "", ""))));
		Guide guide = new Guide();
		guide.addContent(step);
		GuideUI.addGuide(guide);
		GuideUI.canShowGuide = true;

		// 240,135 lies right of btnOk's last column, 209, and 140,95 lies left of btnTop's first
		// column, 170.
		tap(240, 135); // btnTop only
		assertFalse(step.isDone());
		tap(140, 95); // btnOk only
		assertTrue(step.isDone());

		// a guide with no step left is dropped by the next touch, also under a dialog
		guide.removeCurrentContent();
		panel.pushMessageDialog(new MessageDialogue("", "", true, MessageDialogue.MSG_BUTTON_OK, null));
		// With the guide left empty, this up event returns false and clears the current guide,
		// even with the dialog on top.
		assertFalse(GuideUI.checkEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 140, 95, 0)));
		assertNull(GuideUI.getCurrentGuide());
	}

	@Test
	public void taskButtonOpensTheTaskWindowWithItsTaskOnce() {
		TaskButton button = new TaskButton("btnTask", "", Widget.STYLE_NONE);
		// With no task set, the click opens no window.
		button.fireEvent(3, point(0, 0)); // no task yet
		assertEquals(0, panel.getFrmCount());

		Task task = new Task();
		task.title = "寻找龙珠";
		task.headImg = Image.createImage(40, 40);
		button.setTask(task);
		button.fireEvent(3, point(0, 0));
		// The repeated click opens no second window, so the count stays at 1.
		button.fireEvent(3, point(0, 0));
		assertEquals(1, panel.getFrmCount());
		Composite taskPanel = (Composite) panel.findUIContainer("frmTaskUI").findWidget("taskPanel");
		// The first child of taskPanel carries the task's title.
		assertEquals(task.title, taskPanel.getChildren().get(0).getTitle());
	}
}
