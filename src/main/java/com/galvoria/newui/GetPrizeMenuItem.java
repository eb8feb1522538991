package com.galvoria.newui;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.item.GameItem;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 欢乐宝箱: the online prize of the top menu. 48/49 (setInfo) tells what the next box holds and in
 * how many seconds it opens; the icon counts the time down under it (m:ss) and bounces once the
 * box is open. A tap on an open box asks for it, 48/48 (no body): the server answers with the gain
 * (48/16) and the next box (48/49). A tap before that says when it opens and what it holds.
 * <p>
 * 48/49: byte prizeType (0 铜钱, 1 天币, 2 an item), int prizeCount, int remaining (seconds until
 * the box opens; 0 = open, below 0 = no box left, the icon is hidden), bytes prizeData (the item's
 * GameItem record for type 2, else empty). The icon is hidden until the first 48/49.
 */
public class GetPrizeMenuItem extends GridMenuItem {

	/**
	 * System.currentTimeMillis() when the box opens.
	 */
	private long openTime;

	private byte prizeType;

	private int prizeCount;

	private String itemName = "";

	/**
	 * The open box was asked for; waits for the next 48/49.
	 */
	private boolean requested;

	public GetPrizeMenuItem(String id) {
		super(id, "topmenu_getprize", "topmenu_getprize_p");
		setVisible(false);
	}

	public void setInfo(int remaining, byte prizeType, int prizeCount, byte[] prizeData) {
		this.prizeType = prizeType;
		this.prizeCount = prizeCount;
		// Only type 2 carries an item record. For other types itemName keeps an older name, which
		// prizeText does not read for them.
		if (prizeType == 2) {
			GameItem item = new GameItem();
			item.load(new DataInputStream(new ByteArrayInputStream(prizeData)));
			itemName = item.name;
		}
		// Seconds become an absolute time: 90 gives now + 90000 ms. 1000L keeps the product in
		// long.
		openTime = System.currentTimeMillis() + remaining * 1000L;
		// A new box clears the request and the bounce, so it can be asked for once it opens.
		requested = false;
		setFirstActived(false);
		// 0 shows an open box; only a negative remaining hides the icon.
		setVisible(remaining >= 0);
	}

	public void openUI() {
		long left = openTime - System.currentTimeMillis();
		if (left > 0) {
			MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.GetPrizeMenuItem_wait,
					timeText(left), prizeText()), null);
		} else if (!requested) {
			// Set before sending, so repeated taps send 48/48 once until the next 48/49 clears it.
			requested = true;
			Utilities.sendRequest((byte) 48, (byte) 48);
		}
	}

	/**
	 * An open box bounces until it has been asked for.
	 */
	public void jump(int type) {
		// The bounce starts on the first jump call after the opening time.
		if (!requested && openTime <= System.currentTimeMillis()) {
			setFirstActived(true);
		}
		super.jump(type);
	}

	public void paintWidget(Graphics g) {
		super.paintWidget(g);
		long left = openTime - System.currentTimeMillis();
		// The countdown is drawn only while the box is still closed.
		if (left > 0) {
			g.setFont(fontSmall);
			Tool.draw3DString(g, timeText(left), getX() + getWidth() / 2, getY() + getHeight(),
					0xFFFFFF, 0, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	/**
	 * m:ss, rounded up to the second.
	 */
	private static String timeText(long ms) {
		// Rounded up, so a closed box never shows 0:00: 1 ms gives 0:01, and 61500 ms gives 62 s,
		// shown as "1:02".
		long s = (ms + 999) / 1000;
		long sec = s % 60;
		return (s / 60) + (sec < 10 ? ":0" : ":") + sec;
	}

	private String prizeText() {
		switch (prizeType) {
		case 0:
			return Utilities.getMoneyString(prizeCount)
					+ Utilities.getLocalizeString(R.string.CommonProcessor_money);
		case 1:
			return Utilities.getMoneyString(prizeCount)
					+ Utilities.getLocalizeString(R.string.GetItem_money);
		default:
			// Type 2 and any other type show the item's name and count.
			return itemName + "×" + prizeCount;
		}
	}
}
