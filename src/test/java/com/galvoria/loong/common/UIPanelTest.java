/*
 * Tests UIPanel's two stacks, frame windows and message dialogs, on the screen that
 * GameHarness.screen returns. Each window made by window() holds a label whose handler appends the
 * window's id to the shared closed list, so the order in which closeFrmUIs reaches the windows can
 * be checked. The confirm test starts a second thread first; that thread polls for the dialog that
 * openConfirmDialog opens, then answers it or removes it while the test thread waits inside
 * openConfirmDialog. The tip test sends press-and-release pairs through pointerPressed and
 * pointerReleased at points inside and outside a ShowObjectDialog.
 */
package com.galvoria.loong.common;

import static org.junit.Assert.*;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.GameTestRunner;
import com.galvoria.loong.common.data.Player;
import com.galvoria.loong.item.GameItem;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.ShowObjectDialog;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.EventParam;
import com.talritia.loong.ui.widget.Label;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class UIPanelTest {

	private UIPanel panel;
	/**
	 * Filled by the label handlers of every window this test builds; JUnit makes a new test
	 * instance for each test method, so each test starts with an empty list.
	 */
	private final List<String> closed = new ArrayList<String>();

	@Before
	public void setUp() {
		panel = GameHarness.screen();
	}

	/** A window whose one widget notes the window's id when it gets event 255. */
	private UIContainer window(final String id) {
		Composite root = new Composite();
		Label label = new Label("");
		label.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				if (e.event == 255) {
					closed.add(id);
				}
				return false;
			}
		});
		root.addChild(label);
		return new UIContainer(id, root, id);
	}

	@Test
	public void windowStackPushRemoveAndClose() {
		// The first assertion needs the panel from setUp to start with no window on top.
		assertNull(panel.getTopUI());
		UIContainer a = window("a"), b = window("b"), c = window("c");
		panel.pushUI(a);
		panel.pushUI(b);
		assertSame(b, panel.getTopUI());
		panel.removeUI(b);
		assertSame(a, panel.getTopUI());
		// Only a is left after b is removed, so a count of one shows removeUI takes b off the
		// stack and does not merely hide it.
		assertEquals(1, panel.getFrmCount());

		panel.pushUI(b);
		panel.pushUI(c);
		// openInfo puts d on the panel's dialog stack, which is why getTopMessageDialog returns it
		// after the windows close.
		MessageDialogue d = MessageDialogue.openInfo("d", "", null);
		panel.closeFrmUIs();
		// every window closes, top first, each widget told by event 255; the dialog stays
		assertEquals(0, panel.getFrmCount());
		assertNull(panel.getTopUI());
		// Windows were pushed a, b, c, so "[c, b, a]" means the stack is closed from its top down.
		assertEquals("[c, b, a]", closed.toString());
		assertSame(d, panel.getTopMessageDialog());

		panel.pushUI(a);
		// closeAllUI also clears the dialog stack, which still holds d from the earlier step.
		panel.closeAllUI();
		assertEquals(0, panel.getFrmCount());
		assertNull(panel.getTopMessageDialog());
	}

	@Test
	public void dialogStackPushRemoveAndClear() {
		assertNull(panel.getTopMessageDialog());
		MessageDialogue d1 = MessageDialogue.openInfo("d1", "one", null);
		MessageDialogue d2 = MessageDialogue.openSystemMsg("d2", "two", null);
		assertSame(d2, panel.getTopMessageDialog());
		assertEquals(2, panel.getDialogCount());

		// removing the spinner dialog stops its spinner
		panel.removeMessageDialogue(d2);
		assertSame(d1, panel.getTopMessageDialog());
		// The rotation is read, the shared action manager is stepped half a tick, and the rotation
		// is read again; an equal angle shows no action still turns the sprite.
		int angle = d2.zaiRuTurnJgSprite.getRotation();
		JGActionManager.sharedJGActionManager().step(0.5f);
		assertEquals(angle, d2.zaiRuTurnJgSprite.getRotation());

		// d2 goes back on top of d1, so clearMessageDialogue has two dialogs to remove.
		panel.pushMessageDialog(d2);
		panel.clearMessageDialogue();
		assertEquals(0, panel.getDialogCount());
		assertNull(panel.getTopMessageDialog());
	}

	@Test
	public void confirmDialogBlocksUntilAnswered() {
		// pressed OK on another thread: OK
		pressLater(true);
		// openConfirmDialog holds the test thread until the helper thread fires event 3 on the
		// dialog's btnOk widget, and then returns OK with the dialog gone.
		assertEquals(MessageDialogue.MSG_BUTTON_OK, panel.openConfirmDialog("q", "?"));
		assertNull(panel.getTopMessageDialog());
		// taken away unanswered: Cancel
		pressLater(false);
		// Here the helper thread removes the dialog without pressing anything, and the waiting
		// call returns Cancel.
		assertEquals(MessageDialogue.MSG_BUTTON_CANCEL, panel.openConfirmDialog("q", "?"));
	}

	@Test
	public void objectTipIsClosedByATouchBesideIt() throws IOException {
		CommonData.player = new Player();
		GameItem item = new GameItem();
		item.load(new DataInputStream(new ByteArrayInputStream(GameHarness.item(7, 5001, 2, "丹药"))));
		// as the elite drop tip: its only button, the close button, is left out
		ShowObjectDialog tip = new ShowObjectDialog("", item, -1, MessageDialogue.MSG_BUTTON_CANCEL, null,
				new String[] { Utilities.getLocalizeString(R.string.Btn_close) }, 300, 200, null);
		panel.pushMessageDialog(tip);
		// This point is 5 pixels in from the tip's right edge and 5 down from its top, so it falls
		// inside the tip, and the tip stays on top.
		tap(tip.getX() + tip.getWidth() - 5, tip.getY() + 5);
		assertSame(tip, panel.getTopMessageDialog());
		// This point is 5 pixels left of the tip's left edge, so the touch falls beside the tip
		// and removes it.
		tap(tip.getX() - 5, tip.getY());
		assertNull(panel.getTopMessageDialog());
	}

	private void tap(int x, int y) {
		EventParam p = new EventParam(x, y, null);
		p.pointX = x;
		p.pointY = y;
		// The press must be reported as handled (true) before the matching release is sent with
		// true.
		assertTrue(panel.pointerPressed(p));
		panel.pointerReleased(p, true);
	}

	private void pressLater(final boolean ok) {
		// The thread starts before openConfirmDialog is called on the test thread, so it cannot
		// assume the dialog exists yet.
		new Thread() {
			public void run() {
				MessageDialogue d;
				// Yields in a loop until the dialog is on top; there is no time limit on this
				// wait.
				while ((d = panel.getTopMessageDialog()) == null) {
					Thread.yield();
				}
				if (ok) {
					d.findWidget("btnOk").fireEvent(3, null);
				} else {
					panel.clearMessageDialogue();
				}
			}
		}.start();
	}
}
