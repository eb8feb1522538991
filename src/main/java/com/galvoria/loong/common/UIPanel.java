package com.galvoria.loong.common;

import android.graphics.PointF;

import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.data.Chat;
import com.galvoria.loong.gtvm.GTVM;
import com.galvoria.newui.GridMenuUI;
import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.gamefunction.GameFunctionItem;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.ShowObjectDialog;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.AnimatePlayer;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.ChatPanel;
import com.talritia.loong.ui.widget.ColorLabel;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.EquipUpgradePanel;
import com.talritia.loong.ui.widget.EventParam;
import com.talritia.loong.ui.widget.FateItemPanel;
import com.talritia.loong.ui.widget.FunctionWidget;
import com.talritia.loong.ui.widget.GridPanel;
import com.talritia.loong.ui.widget.ImageViewer;
import com.talritia.loong.ui.widget.Label;
import com.talritia.loong.ui.widget.ListPanel;
import com.talritia.loong.ui.widget.ProgressBar;
import com.talritia.loong.ui.widget.ScrollActivityComposite;
import com.talritia.loong.ui.widget.ScrollButton;
import com.talritia.loong.ui.widget.ScrollComposite;
import com.talritia.loong.ui.widget.StartPanel;
import com.talritia.loong.ui.widget.TabPanel;
import com.talritia.loong.ui.widget.TaskButton;
import com.talritia.loong.ui.widget.TaskPanel;
import com.talritia.loong.ui.widget.TextField;
import com.talritia.loong.ui.widget.TextPanel;
import com.talritia.loong.ui.widget.Widget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The UI panel: the stack of windows, the stack of message dialogs above them, the main menu and
 * the chat lines. World paints it over the current function and offers it every touch first.
 *
 * Touches: an open dialog takes every touch (only the top one gets it; a touch outside an object
 * tip, a ShowObjectDialog, which shows no close button, closes it); otherwise the windows, top
 * first, take a touch on their close corner, inside them, or anywhere while they darken the
 * screen; then the main menu takes a touch on one of its items. The part that took the press gets
 * the gesture: event 1 and 32768 at the press, 2 for each drag, 32769 to the pressed widget and 3
 * (a tap only) at the release, all fired at the root Composite, which passes them to the widget
 * under pointX/pointY. Windows and the menu take no touch while the loading function is current.
 *
 * Form files (assets GenericMidp2/zh_CN/<name>.ui), read with DataInputStream:
 *   int count, then count records, each:
 *     byte type     widget class, by createWidget's table
 *     int parent    global id of the record it belongs to, -1 for the first
 *     ...           the widget's own load(DataInputStream) data
 * Record 0 is the window (type 0, UIContainer; its id is the form name). Record 1 is its root
 * Composite, whose parent is the window. Every later record names as parent a Composite read
 * before it and is added to it, in file order.
 */
public class UIPanel {

	/**
	 * Built in the constructor. switchUIStatus calls init again when the function items change.
	 */
	public GridMenuUI gridMenu;

	public VipUI vipui = new VipUI();

	/**
	 * Whether the home screen under the windows takes taps; the first switch of switchUIEnable.
	 */
	public boolean enableMenuUI;

	/**
	 * These are Vectors, so single calls lock. Painting and touch loop over a copied array, so
	 * windows can be pushed or closed during the loop.
	 */
	private Vector<UIContainer> uis = new Vector<UIContainer>();

	private Vector<MessageDialogue> dialogs = new Vector<MessageDialogue>();

	/**
	 * The four switches of switchUIStatus (shown) and switchUIEnable (takes touches): 0 the menu
	 * bars, 1 the task button, 2 the chat lines, 3 the VIP part.
	 */
	private boolean[] uiStatus = new boolean[4];
	private boolean[] uiEnable = new boolean[4];

	/**
	 * The function items the menu was last built from.
	 */
	private List<GameFunctionItem> menuItems;

	/**
	 * State of the current gesture. It is set at the press and cleared at every press and release.
	 * At most one of pressed and pressedClose is set.
	 */
	private UIContainer pressed;
	private UIContainer pressedClose;
	private Widget focusWidget;

	/**
	 * Package-private. CommonComponent.getUIPanel makes the one instance.
	 */
	UIPanel() {
		gridMenu = new GridMenuUI();
	}

	public void cycle() {
		// The grid menu holds both the menu bars and the task button, so either switch keeps it
		// running.
		if (uiStatus[0] || uiStatus[1]) {
			gridMenu.cycle();
		}
	}

	public void paint(Graphics g) {
		// While the current function hides the UI, the menu, chat and windows are not drawn.
		// Dialogs still are.
		if (GameFunction.isShowUI()) {
			if (uiStatus[0] || uiStatus[1]) {
				// Each part resets the clip to the whole view, since the part drawn before may
				// have narrowed it.
				clip(g);
				gridMenu.paint(g);
			}
			if (uiStatus[2]) {
				clip(g);
				g.setFont(Utilities.font);
				Chat.paint(g);
			}
			for (UIContainer ui : windows()) {
				clip(g);
				ui.paint(g);
			}
		}
		// Dialogs are painted last, oldest first, so the newest is on top, matching
		// getTopMessageDialog.
		for (MessageDialogue dialog : dialogues()) {
			clip(g);
			dialog.paint(g);
		}
	}

	private static void clip(Graphics g) {
		g.setClip(0, 0, World.viewWidth, World.viewHeight);
	}

	/**
	 * Returns true when the panel takes the press (and the rest of the gesture).
	 */
	public boolean pointerPressed(EventParam p) {
		// Cleared first, so a press the panel declines leaves nothing for the drag or release to
		// act on.
		pressed = null;
		pressedClose = null;
		focusWidget = null;

		MessageDialogue dialog = getTopMessageDialog();
		// An object tip closes on a touch outside its widgets. The touch is still taken, so
		// nothing under it reacts.
		if (dialog instanceof ShowObjectDialog && dialog.findPointWidget(p.pointX, p.pointY) == null) {
			dialog.close();
			return true;
		}
		// Any other dialog takes the touch even when it lands outside the dialog.
		if (dialog != null) {
			press(dialog, p);
			return true;
		}
		if (!GameFunction.isShowUI()) {
			return false;
		}
		UIContainer[] windows = windows();
		// Top window first, so an upper window shadows the ones below it.
		for (int i = windows.length - 1; i >= 0; i--) {
			UIContainer ui = windows[i];
			// The close corner is tested before the window body because it sticks out past the
			// window's top right. The press only arms it; the release closes.
			if (ui.testStyleFlag(Widget.STYLE_BORDER) && closeCorner(ui).containsPoint(p.pointX, p.pointY)) {
				pressedClose = ui;
				return true;
			}
			// A darkened window takes touches anywhere, which blocks the windows and the menu
			// under it.
			if (ui.findPointWidget(p.pointX, p.pointY) != null || ui.isDarkBG()) {
				press(ui, p);
				return true;
			}
		}
		// The menu takes a touch only through a part that is both shown and enabled.
		if (((uiStatus[0] && uiEnable[0]) || (uiStatus[1] && uiEnable[1]))
				&& gridMenu.findPointBaseWidget(p.pointX, p.pointY) != null) {
			press(gridMenu, p);
			return true;
		}
		return false;
	}

	private void press(UIContainer ui, EventParam p) {
		pressed = ui;
		Composite root = ui.getContainer();
		root.fireEvent(1, p);
		root.fireEvent(32768, p);
	}

	public void pointerDragged(EventParam p) {
		if (pressed != null) {
			// Only a press the panel took gets drag events.
			pressed.getContainer().fireEvent(2, p);
		}
	}

	/**
	 * tap is false when the finger scrolled or a guide took the release.
	 */
	public void pointerReleased(EventParam p, boolean tap) {
		// Closes only if the release is a tap still inside the corner, so sliding off cancels.
		if (pressedClose != null) {
			if (tap && closeCorner(pressedClose).containsPoint(p.pointX, p.pointY)) {
				pressedClose.close();
			}
		} else if (pressed != null) {
			// 32769 reaches the pressed widget whether or not the gesture was a tap. Event 3 goes
			// only for a tap.
			if (focusWidget != null) {
				focusWidget.fireEvent(32769, p);
			}
			if (tap) {
				pressed.getContainer().fireEvent(3, p);
			}
		}
		// Reset after every release so the next gesture starts clean.
		pressed = null;
		pressedClose = null;
		focusWidget = null;
	}

	/**
	 * The close button base (guanbidichen) where UIContainer.paintBorder draws it: over the top
	 * right corner of the window.
	 */
	private static Rectangle closeCorner(UIContainer ui) {
		Image img = ImageManager.getImage("guanbidichen");
		PointF imgScale = ResolutionHelper.sharedResolutionHelper().getImageScale();
		// Offsets in unscaled pixels: the button sits 10 px right of the window's right edge and
		// 11 px above its top.
		int offX = 10;
		int offY = 11;
		// A view 320 high uses fixed 6 and 7 instead of scaling.
		if (ResolutionHelper.sharedResolutionHelper().getViewSize().y == 320) {
			offX = 6;
			offY = 7;
		} else if (imgScale.x != 1.0) {
			// Both offsets scale by the x factor, and the cast truncates. For example, 1.5 gives
			// 15 and 16.
			offX = (int) (offX * imgScale.x);
			offY = (int) (offY * imgScale.x);
		}
		return new Rectangle(ui.getX() + offX + ui.getWidth() - img.getWidth(), ui.getY() - offY,
				img.getWidth(), img.getHeight());
	}

	/**
	 * Set by Composite for the widget a press lands on; it gets 32769 at the release.
	 */
	public void setFocusWidget(Widget widget) {
		focusWidget = widget;
	}

	/**
	 * True when the current function shows under the windows: no window is shown, or every
	 * window is transparent.
	 */
	public boolean isTransparent() {
		// With the UI hidden no window is drawn, so the function always shows.
		if (!GameFunction.isShowUI()) {
			return true;
		}
		for (UIContainer ui : windows()) {
			if (!ui.isTransparent()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The menu is (re)built when it is switched on and the function items changed since it was
	 * last built (they come with the player data).
	 */
	public void switchUIStatus(boolean menu, boolean task, boolean chat, boolean vip) {
		uiStatus = new boolean[] { menu, task, chat, vip };
		// equals compares the items in order, so a reordering also rebuilds the menu. The copy
		// stops later edits to the source list from hiding a change.
		if ((menu || task) && (menuItems == null || !menuItems.equals(GameFunction.getGameFunctionItems()))) {
			gridMenu.init();
			menuItems = new ArrayList<GameFunctionItem>(GameFunction.getGameFunctionItems());
		}
	}

	public void switchUIEnable(boolean menu, boolean task, boolean chat, boolean vip) {
		// enableMenuUI always equals the first switch.
		uiEnable = new boolean[] { menu, task, chat, vip };
		enableMenuUI = menu;
	}

	private UIContainer[] windows() {
		// A snapshot, bottom window first, so a loop can close or push windows without disturbing
		// its own iteration.
		return uis.toArray(new UIContainer[0]);
	}

	private MessageDialogue[] dialogues() {
		return dialogs.toArray(new MessageDialogue[0]);
	}

	/**
	 * Shows the window, computed as it now stands (see Widget._x).
	 */
	public void pushUI(UIContainer ui) {
		// Sized before it is added, so the first paint already has its layout.
		ui.computeSize();
		uis.addElement(ui);
	}

	public void removeUI(UIContainer ui) {
		uis.removeElement(ui);
	}

	/**
	 * The top window, or null when none is open.
	 */
	public UIContainer getTopUI() {
		// Locked so the Vector cannot empty between isEmpty and lastElement.
		synchronized (uis) {
			return uis.isEmpty() ? null : uis.lastElement();
		}
	}

	public int getFrmCount() {
		return uis.size();
	}

	/**
	 * The window with the id, or null.
	 */
	public UIContainer findUIContainer(String id) {
		for (UIContainer ui : windows()) {
			// Returns the lowest matching window when ids repeat. A null id throws; a window
			// without an id never matches.
			if (id.equals(ui.getId())) {
				return ui;
			}
		}
		return null;
	}

	/**
	 * Closes every window, top first (each gets event 255); the dialogs stay.
	 */
	public void closeFrmUIs() {
		UIContainer[] windows = windows();
		// Top first, over a snapshot, so each close leaves the rest of the loop intact.
		for (int i = windows.length - 1; i >= 0; i--) {
			windows[i].close();
		}
	}

	/**
	 * Closes every window and every dialog.
	 */
	public void closeAllUI() {
		closeFrmUIs();
		clearMessageDialogue();
	}

	public void pushMessageDialog(MessageDialogue dialog) {
		dialogs.addElement(dialog);
	}

	/**
	 * Also stops the spinner of a dialog without buttons.
	 */
	public void removeMessageDialogue(MessageDialogue dialog) {
		dialogs.removeElement(dialog);
		// The spinner is an action held by JGActionManager, apart from the dialog, so removing the
		// dialog alone would not stop it.
		if (dialog.zaiRuTurnJgAction != null) {
			JGActionManager.sharedJGActionManager().removeAction(dialog.zaiRuTurnJgAction);
		}
	}

	public void clearMessageDialogue() {
		// Goes through removeMessageDialogue over a snapshot, so every spinner is stopped too.
		for (MessageDialogue dialog : dialogues()) {
			removeMessageDialogue(dialog);
		}
	}

	/**
	 * The top dialog, or null when none is open.
	 */
	public MessageDialogue getTopMessageDialog() {
		// Same lock as the Vector's own methods, so the check and the read are one step.
		synchronized (dialogs) {
			return dialogs.isEmpty() ? null : dialogs.lastElement();
		}
	}

	public int getDialogCount() {
		return dialogs.size();
	}

	/**
	 * The dialog with the id, or null.
	 */
	public MessageDialogue findDialogue(String id) {
		for (MessageDialogue dialog : dialogues()) {
			if (id.equals(dialog.getId())) {
				return dialog;
			}
		}
		return null;
	}

	/**
	 * Opens an OK/Cancel dialog and returns the button pressed, MSG_BUTTON_CANCEL when the dialog
	 * goes away unanswered. It blocks its caller; called on the game thread it keeps running
	 * frames while it waits, so the game still draws and takes touches.
	 */
	public int openConfirmDialog(String id, String msg) {
		// Atomic because the button handler may run on another thread while this loop polls the
		// value.
		final AtomicInteger button = new AtomicInteger();
		// The handler is set before the dialog is shown, so no press can come before it.
		MessageDialogue dialog = new MessageDialogue(id, msg, true, MessageDialogue.MSG_BUTTON_OKCANCEL, null);
		dialog.adjustPosition();
		dialog.setButtonHandler(new MsgButtonHandler() {
			public void buttonPressed(int b) {
				button.set(b);
			}
		});
		pushMessageDialog(dialog);
		// 0 means no button yet. The loop also ends when the dialog is removed unanswered, for
		// example by closeAllUI.
		while (button.get() == 0 && dialogs.contains(dialog)) {
			World.waitFrame();
		}
		// A button value of 0 cannot be told apart from no answer, so it reads as cancel.
		return button.get() != 0 ? button.get() : MessageDialogue.MSG_BUTTON_CANCEL;
	}

	/**
	 * Bytes of the form file (see the class comment).
	 */
	public byte[] loadForm(String formName) {
		InputStream in = null;
		try {
			in = LoongActivity.instance.getAssetStream("/" + formName + ".ui");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			// Any read failure becomes a RuntimeException naming the form, so callers never get
			// null.
			throw new RuntimeException("form " + formName, e);
		} finally {
			// Errors on close are ignored; the bytes are already copied by then.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The window of the form, run by a new GTVM for the script.
	 */
	public UIContainer createFromFile(String formName, String scriptName) {
		return createFromFile(loadForm(formName), scriptName, null);
	}

	/**
	 * The window of the form data (see the class comment). The window gets vm, or else a new
	 * GTVM for the script when scriptName is not null, or no VM when both are null.
	 */
	public UIContainer createFromFile(byte[] formData, String scriptName, GTVM vm) {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(formData));
		UIContainer ui = null;
		try {
			// A form needs at least the window record. With a count of 0 there is no window to
			// size below.
			int count = dis.readInt();
			for (int i = 0; i < count; i++) {
				byte type = dis.readByte();
				int parent = dis.readInt();
				Widget widget = createWidget(type);
				widget.load(dis);
				// Record 0 has to be type 0; any other type fails the cast.
				if (i == 0) {
					ui = (UIContainer) widget;
				} else if (parent == ui.getGlobalId()) {
					ui.setContainer((Composite) widget);
				} else {
					// Parents must come earlier in the file, because findCompositeById searches
					// only the tree built so far.
					ui.getContainer().findCompositeById(parent).addChild(widget);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("form data", e);
		}
		// Sized once, after the whole tree is built, so the layout covers every child before the
		// first paint.
		ui.computeSize();

		if (vm == null && scriptName != null) {
			vm = new GTVM(scriptName);
		}
		if (vm != null) {
			ui.setVm(vm);
		}
		return ui;
	}

	/**
	 * The widget class of each type code in a form record.
	 */
	private static Widget createWidget(byte type) {
		// These codes are part of the .ui file format. Renumbering them breaks existing forms, and
		// unknown codes throw.
		switch (type) {
		case 0:
			return new UIContainer();
		case 1:
			return new Composite();
		case 2:
			// The constructor arguments are blanks. The record's own data is read by load right
			// after.
			return new Button("", "");
		case 3:
			return new Label("");
		case 4:
			return new ColorLabel("");
		case 5:
			return new TextField("");
		case 6:
			return new GridPanel("", null);
		case 7:
			return new ListPanel();
		case 8:
			return new TabPanel();
		case 9:
			return new TextPanel();
		case 10:
			return new ScrollComposite();
		case 11:
			return new ScrollActivityComposite();
		case 12:
			return new ScrollButton("", "");
		case 13:
			return new ProgressBar();
		case 14:
			return new ImageViewer("");
		case 15:
			return new StartPanel();
		case 16:
			return new AnimatePlayer("", null, true);
		case 17:
			return new FunctionWidget("", new Rectangle(0, 0, 0, 0));
		case 18:
			return new TaskButton("", "", Widget.STYLE_NONE);
		case 19:
			return new ChatPanel();
		case 20:
			return new EquipUpgradePanel();
		case 21:
			return new TaskPanel();
		case 22:
			return new FateItemPanel("");
		default:
			throw new IllegalArgumentException("widget type " + type);
		}
	}

	/**
	 * The VIP part of the main screen. Nothing in the tree tells what it shows; HomeFunction only
	 * cycles it every frame.
	 */
	public static class VipUI {
		public void cycle() {
		}
	}
}
