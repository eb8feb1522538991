package com.talritia.loong.gamefunction;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.widget.Button;
import com.talritia.loong.ui.widget.ColorLabel;
import com.talritia.loong.ui.widget.Composite;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.Widget;
import com.galvoria.loong.World;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.item.GameItem;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaManager;

/**
 * 运镖与劫镖: the players escorting a cart right now (62/2), each of whose carts can be robbed,
 * the escort and rob counts left today, the latest news, and the way to start an escort
 * (EverydayActivitySelectEscort).
 * <p>
 * Requests: 62/1 (no body) → 62/2, the list (sent on entering, by the refresh button and when a
 * rob's or an escort's result is closed); 62/9 int playerId → 62/10, rob that player's cart.
 * 62/11 (the news lines) is pushed.
 */
public class EverydayActivityFindGold extends ScreenFunction {

	/** Rows shown; the list sends no more than these are read. */
	private static final int MAX_ROWS = 6;

	/** News lines shown, the latest last. */
	private static final int MAX_NEWS = 4;

	/**
	 * 62/2 fills this list: cleanDataStream first, then addSendInfo once per cart.
	 */
	private Vector<TotalPlayerInfo> players = new Vector<TotalPlayerInfo>();
	private boolean listChanged;
	private int chargetimes;
	private int lootedtimes;
	private int winMoney;
	private int winCredit;
	private String[] chatMsg = new String[0];
	private int secondTime;

	private Composite listComp;
	private ColorLabel lblCharge;
	private ColorLabel lblLoot;

	public EverydayActivityFindGold(int functionId) {
		super(functionId);
	}

	public void cleanDataStream() {
		players.clear();
		// Rows are rebuilt in cycle, not here, once listChanged is set.
		listChanged = true;
	}

	public void addSendInfo(TotalPlayerInfo info) {
		players.add(info);
		listChanged = true;
	}

	public void setChargetimes(int chargetimes) {
		this.chargetimes = chargetimes;
	}

	public void setLootedtimes(int lootedtimes) {
		this.lootedtimes = lootedtimes;
	}

	public void setWinMoney(int winMoney) {
		this.winMoney = winMoney;
	}

	public void setWinCredit(int winCredit) {
		this.winCredit = winCredit;
	}

	/**
	 * The last part of a rob result (62/10): shows it with the money and credit set before it,
	 * and asks for the list again when it is closed (the list's answer clears the dialogs).
	 */
	public void setWinMsg(String winMsg) {
		String text = winMsg;
		// A zero money or credit gain is left out of the message.
		if (winMoney != 0) {
			text += "\n" + Utilities.getLocalizeString(R.string.EverydayActivityFindGold_winMoney,
					String.valueOf(winMoney));
		}
		if (winCredit != 0) {
			text += "\n" + Utilities.getLocalizeString(R.string.EverydayActivityFindGold_winCredit,
					String.valueOf(winCredit));
		}
		MessageDialogue.openInfo("", text, null).setButtonHandler(new MsgButtonHandler() {
			public void buttonPressed(int button) {
				// Any button closes the dialog and asks for the list again.
				Utilities.sendRequest((byte) 62, (byte) 1);
			}
		});
	}

	public void setChatMsg(String[] chatMsg) {
		this.chatMsg = chatMsg;
	}

	@Override
	public void prepare() {
		// The list is asked for on entering. Its answer arrives through cleanDataStream and
		// addSendInfo.
		Utilities.sendRequest((byte) 62, (byte) 1);
	}

	@Override
	public void init() {
		Composite comp = openScreen("findgold_bg");

		lblCharge = new ColorLabel("");
		lblCharge.setFtColor(0xffff00);
		comp.addChild(lblCharge, new Rectangle(20, 20, 300, 30));
		lblLoot = new ColorLabel("");
		lblLoot.setFtColor(0xffff00);
		comp.addChild(lblLoot, new Rectangle(330, 20, 300, 30));

		listComp = new Composite();
		listComp.setStyle(Widget.STYLE_NONE);
		comp.addChild(listComp, new Rectangle(20, 70, 760, MAX_ROWS * 50));

		comp.addChild(makeButton("btnEscort", R.string.EverydayActivityFindGold_escort, new Runnable() {
			public void run() {
				if (EverydayActivitySelectEscort.instance == null) {
					new EverydayActivitySelectEscort();
				}
			}
		}), new Rectangle(440, 390, 160, 66));
		comp.addChild(makeButton("btnRefresh", R.string.EverydayActivityFindGold_refresh, new Runnable() {
			public void run() {
				Utilities.sendRequest((byte) 62, (byte) 1);
			}
		}), new Rectangle(620, 390, 160, 66));

		showScreen(comp, "findGoldFunction", FUNCTION_ID_HOME);

		// init makes a new, empty listComp, so the first cycle must build the rows into it even if
		// the list did not change.
		listChanged = true;
	}

	/**
	 * A text button drawn like the buttons of ShowObjectDialog; a tap runs action.
	 */
	static Button makeButton(String id, int titleId, final Runnable action) {
		final Button btn = new Button(id, Utilities.getLocalizeString(titleId));
		btn.addStyleFlag(Widget.STYLE_FORCE_DRAWTITLE);
		btn.setFtColor(0xffffff);
		btn.setbackgroudImage(ImageManager.obj_btn);
		btn.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				switch (e.event) {
				// 3 plays the sound and runs the action. 32768 and 32769 only switch between the
				// pressed and normal images.
				case 3:
					MediaManager.getInstance().playSound(0, 0);
					action.run();
					return true;
				case 32768:
					btn.setbackgroudImage(ImageManager.obj_btn_pressed);
					break;
				case 32769:
					btn.setbackgroudImage(ImageManager.obj_btn);
					break;
				}
				return false;
			}
		});
		return btn;
	}

	/**
	 * One row per cart: who escorts it, its quality and the time left, and the rob button.
	 */
	private void buildRows() {
		listComp.removeAllChildren();
		// Only the first MAX_ROWS players get a row. Further players are not shown.
		for (int i = 0; i < players.size() && i < MAX_ROWS; i++) {
			final TotalPlayerInfo info = players.get(i);
			ColorLabel row = new ColorLabel("");
			// cycle finds each row by this id to update its text.
			row.setId("lblRow_" + i);
			row.setFtColor(Tool.getQuanlityColor(info.quality));
			// Row i sits at y = i * 50 and is 44 high. MAX_ROWS rows fill the 300 pixels given to
			// listComp.
			listComp.addChild(row, new Rectangle(0, i * 50, 560, 44));
			listComp.addChild(makeButton("btnRob_" + i, R.string.EverydayActivityFindGold_rob, new Runnable() {
				public void run() {
					// info is captured per row, so the confirm names and robs the player of the
					// row that was tapped.
					MessageDialogue md = MessageDialogue.openConfirm("findgold_rob",
							Utilities.getLocalizeString(R.string.EverydayActivityFindGold_robConfirm, info.name),
							null);
					md.setButtonHandler(new MsgButtonHandler() {
						public void buttonPressed(int button) {
							if (button == MessageDialogue.MSG_BUTTON_OK) {
								// Only OK sends the rob request. Any other button just closes the
								// confirm.
								Utilities.sendRequest((byte) 62, (byte) 9, info.playerId);
							}
						}
					});
				}
			}), new Rectangle(580, i * 50, 129, 44));
		}
		listComp.computeSize();
	}

	private static String qualityName(int quality) {
		// A quality outside ITEM_QUANLITY shows no name.
		return quality >= 0 && quality < GameItem.ITEM_QUANLITY.length ? GameItem.ITEM_QUANLITY[quality] : "";
	}

	@Override
	public void cycle() {
		// While another function is current, nothing here runs and no time is counted, so the
		// timers stand still.
		if (getCurrentFunction() != this) {
			return;
		}
		secondTime += World.lastRunTime;
		// Only whole seconds are taken off, and the rest is kept: 2300 ms takes 2 seconds off
		// every leftTime and keeps 300. leftTime never goes below 0.
		for (; secondTime >= 1000; secondTime -= 1000) {
			for (TotalPlayerInfo info : players) {
				if (info.leftTime > 0) {
					info.leftTime--;
				}
			}
		}
		// Rows are rebuilt before their titles are set, so every lblRow_ id looked up below
		// exists.
		if (listChanged) {
			listChanged = false;
			buildRows();
		}
		lblCharge.setTitle(Utilities.getLocalizeString(R.string.EverydayActivityFindGold_charge,
				String.valueOf(chargetimes)));
		lblLoot.setTitle(Utilities.getLocalizeString(R.string.EverydayActivityFindGold_loot,
				String.valueOf(lootedtimes)));
		for (int i = 0; i < players.size() && i < MAX_ROWS; i++) {
			TotalPlayerInfo info = players.get(i);
			// leftTime is in seconds, so 125 shows "02:05". Past 99 minutes the minutes part just
			// grows wider.
			String time = String.format("%02d:%02d", info.leftTime / 60, info.leftTime % 60);
			container.findWidget("lblRow_" + i).setTitle(Utilities.getLocalizeString(
					R.string.EverydayActivityFindGold_row, info.name, String.valueOf(info.level),
					qualityName(info.quality), time));
		}
	}

	@Override
	public void paint(Graphics g) {
		// The screen is painted first and the news is drawn over it.
		super.paint(g);
		if (getCurrentFunction() != this) {
			return;
		}
		g.setFont(Utilities.fontSmall);
		int y = World.viewHeight - 10;
		// Lines are drawn from the latest upward, no more than MAX_NEWS. Each line sits the small
		// font's height plus 2 above the one below.
		for (int i = chatMsg.length - 1; i >= 0 && i >= chatMsg.length - MAX_NEWS; i--) {
			Tool.draw3DString(g, chatMsg[i], 20, y, 0xffffff, 0, Graphics.LEFT | Graphics.BOTTOM);
			y -= Utilities.fontSmall.getHeight() + 2;
		}
	}

	@Override
	public void release() {
		super.release();
		// Only the widgets are dropped. The players, counts and news are kept for the next time
		// the screen opens.
		listComp = null;
		lblCharge = null;
		lblLoot = null;
	}
}
