package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.GridPanel;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.item.GameItem;
import com.galvoria.loong.net.UWAPSegment;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

/**
 * 幸运宝箱：the lucky box a bag item opens (GameItem.use, use effect 2). The window shows what the
 * box can give; "open" sends the draw and runs a highlight round the prizes, which slows down and
 * stops on the prize the server drew. A drawn box is done: the window only closes then.
 * <p>
 * The window does not register as a message handler: CommonProcessor hands every 56/x but 56/7
 * to fkUi, the box opened last, and a closed box ignores them.
 * <pre>
 * 56/1 int itemId                                 what the box holds
 * 56/2 int itemId, short n, n x bytes GameItem record   the prizes, in the order the highlight runs
 * 56/3 int itemId                                 draw
 * 56/4 int itemId, byte result (0 drawn), int index, String msg
 *                                                 the prize drawn, or why not (msg) for result != 0
 * </pre>
 * itemId is the bag item's id, 0 for the adventure's chest (FrmLuckyBoxUI). Form frmLuckyBox.
 */
public class FrmLuckyBoxKnapsackUI extends FrmWindow {

	/**
	 * Set on every construction, so a newer box replaces the older one as the receiver of 56/x.
	 */
	public static FrmLuckyBoxKnapsackUI fkUi;

	private int itemId;
	private GridPanel gridPrize;
	private Widget btnStart;
	private List<GameItem> prizes = new ArrayList<GameItem>();
	/**
	 * A closed box may still be fkUi, so this flag makes it drop answers that arrive late.
	 */
	private boolean isClosed = false;

	/** The highlighted prize, -1 before the first draw. */
	private int current = -1;
	private boolean spinning = false;
	/** Moves left until the highlight stops; counted only once the drawn prize is known. */
	private int steps = -1;
	private long lastStep;

	public FrmLuckyBoxKnapsackUI(int itemId) {
		fkUi = this;
		this.itemId = itemId;
		loadForm("frmLuckyBox", "luckybox_title");
		con.findWidget("cTextTip").setTitle(Utilities.getLocalizeString(R.string.FrmLuckyBox_tip));
		gridPrize = (GridPanel) con.findWidget("gridPrize");
		btnStart = con.findWidget("btnStart");

		initButton("btnStart", "luckybox_open", "luckybox_open_p", new Runnable() {
			public void run() {
				// The highlight starts at once and runs until the answer tells where to stop.
				setStartEnabled(false);
				spinning = true;
				steps = -1;
				if (current < 0)
					current = 0;
				lastStep = System.currentTimeMillis();
				Utilities.sendRequest((byte) 56, (byte) 3, itemId);
			}
		});
		initGrid();
		// Kept grey until 56/2 brings at least one prize.
		setStartEnabled(false);
		show();

		// 56/2 clears this message.
		MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmLuckyBox_load), null);
		Utilities.sendRequest((byte) 56, (byte) 1, itemId);
	}

	/** Any way the window closes. */
	protected void closed() {
		isClosed = true;
	}

	private void initGrid() {
		setItemGrid(gridPrize, prizes);
		// Event 13 comes with each paint of the grid: it moves the highlight on and draws it over
		// its cell.
		gridPrize.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				if (e.event == 13) {
					step();
					// The grid may hold fewer cells than current, for example before it is rebuilt
					// after a new list.
					if (current >= 0 && current < gridPrize.getGridItems().length) {
						Widget cell = gridPrize.getGridItems()[current];
						Graphics g = (Graphics) e.param.eventParam;
						g.setColor(0xffff00);
						g.drawRoundRect(cell.getX(), cell.getY(), cell.getWidth() - 1, cell.getHeight() - 1, 6, 6);
						g.drawRoundRect(cell.getX() + 1, cell.getY() + 1, cell.getWidth() - 3, cell.getHeight() - 3, 6, 6);
					}
				}
				// Returns false so the grid still paints itself.
				return false;
			}
		});
	}

	/**
	 * One cell every 80 ms, every 250 ms for the last few, so the stop can be seen coming.
	 */
	private void step() {
		if (!spinning)
			return;
		long now = System.currentTimeMillis();
		// While 1 to 5 steps are left the delay is 250 ms. At steps -1, or with more than 5 left,
		// it is 80 ms.
		if (now - lastStep < (steps >= 0 && steps < 6 ? 250 : 80))
			return;
		lastStep = now;
		// The list is never empty here, because open is enabled only when prizes.size() > 0.
		current = (current + 1) % prizes.size();
		// The step moves first and then counts, so the move that brings steps to 0 lands on the
		// drawn cell. A steps value of -1 is never counted down.
		if (steps > 0 && --steps == 0) {
			spinning = false;
			GameItem gi = prizes.get(current);
			// The quality colour becomes 6 hex digits, so 0xffff00 gives "<cffff00>".
			String text = Utilities.getLocalizeString(R.string.FrmLuckyBox_get, "<c"
					+ String.format("%06x", Tool.getQuanlityColor(gi.quanlity)) + ">" + gi.name + "</c>×" + gi.count);
			con.findWidget("cTextTip").setTitle(text);
			MessageDialogue.openInfo("", text, null);
		}
	}

	private void setStartEnabled(boolean enabled) {
		if (enabled)
			btnStart.removeStyleFlag(Widget.STYLE_GRAY);
		else
			btnStart.addStyleFlag(Widget.STYLE_GRAY);
		btnStart.setEnabled(enabled);
	}

	public void newHandleSegment(UWAPSegment segment) {
		switch (segment.subType) {
		case 2: {
			// An answer for another box, or one that arrives after closing, is ignored.
			if (isClosed || segment.readInt() != itemId)
				return;
			readItems(segment, prizes);
			gridPrize.refresh();
			CommonComponent.getUIPanel().clearMessageDialogue();
			// With an empty list, open stays grey.
			setStartEnabled(prizes.size() > 0);
		}
			break;
		case 4: {
			if (isClosed || segment.readInt() != itemId)
				return;
			byte result = segment.readByte();
			int index = segment.readInt();
			String msg = segment.readString();
			// On success the open button stays grey, because a drawn box cannot be drawn again.
			if (result == 0) {
				// At least two more rounds, then on to the drawn prize.
				steps = prizes.size() * 2 + (index - current + prizes.size()) % prizes.size();
			} else {
				// A failed draw stops the highlight where it is and lets the player try again.
				spinning = false;
				setStartEnabled(true);
				MessageDialogue.openInfo("", msg, null);
			}
		}
			break;
		}
	}
}
