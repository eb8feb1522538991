package com.talritia.loong.ui.widget;

import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.GlobalVar;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.AbstractUnit;
import com.galvoria.loong.item.GameItem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 装备强化: shows the equipment being upgraded (form frmUpgradeEquip, id upgradePanel) with what
 * the server sends for it (53/8 into updateInfo, 53/22 into upgradeSuccess/upgradeFailed): icon,
 * prefix and name, upgrade level, each attribute with the next level's gain, success rate, cost,
 * the cooldown left (cd in seconds) and, when shown, the upgrade count.
 *
 * The item is the GameItem stored under GlobalVar "EquipUpgradePanel_GameItem" when its id is the
 * equipId, else the bag item with that id; updateInfo stores the item it shows under that name,
 * so an upgrade result arriving after the window closed still reaches it (CommonProcessor).
 */
public class EquipUpgradePanel extends Widget {

	/**
	 * This key must match the name other code uses to reach the item after the panel has closed.
	 */
	private static final String GAMEITEM = "EquipUpgradePanel_GameItem";

	private static final int PAD = 10;

	private Image slot;

	private GameItem item;

	/**
	 * The next level's gains, per attribute id; shown while showNext.
	 */
	private byte[] attrIds = new byte[0];
	private int[] attrAdds = new int[0];
	private boolean showNext;

	private int prob;
	private int cost;

	/**
	 * When the cooldown ends, in System.currentTimeMillis time.
	 */
	private long cdEnd;

	private int ciShu;
	private boolean bolShowCiShu;

	public EquipUpgradePanel() {
		super();
		slot = ImageManager.getImage("beibaogekong");
	}

	@Override
	public void release() {
		super.release();
		// Gives back the slot image taken in the constructor, by its name.
		ImageManager.releaseImage(slot.getName());
	}

	private static GameItem findItem(int equipId) {
		// The stored item is checked first, so an item that was stored earlier is found even when
		// it is not in the bag.
		GameItem gi = (GameItem) GlobalVar.getGlobalObject(GAMEITEM);
		if(gi != null && gi.id == equipId) {
			return gi;
		}
		for(int i = 0; i < CommonData.player.itemBag.size(); i++) {
			gi = CommonData.player.itemBag.elementAt(i);
			if(gi.id == equipId) {
				return gi;
			}
		}
		return null;
	}

	public void updateInfo(int equipId, byte[] attrId, int[] attrAdd, int prob, int cost, int cd, boolean showNext) {
		// When no item matches, item becomes null and paint draws only the empty slot. The stored
		// global is then left as it was.
		item = findItem(equipId);
		if(item != null) {
			GlobalVar.setGlobalValue(GAMEITEM, (Object) item);
		}
		// The arrays are kept as given. attrAdds[i] is the gain for attrIds[i], so both need the
		// same length.
		this.attrIds = attrId;
		this.attrAdds = attrAdd;
		this.prob = prob;
		this.cost = cost;
		this.showNext = showNext;
		setCd(cd);
	}

	public void setCiShu(int ciShu) {
		this.ciShu = ciShu;
	}

	public void setBolShowCiShu(boolean bolShowCiShu) {
		this.bolShowCiShu = bolShowCiShu;
	}

	/**
	 * Writes the new level and attributes into the item, as CommonProcessor does when the panel
	 * is closed. The next level's gains are hidden until the next updateInfo.
	 */
	public void upgradeSuccess(int equipId, byte[] attrId, int[] attrAdd, short upLevel, short reqLevel, String prefix, int cd) {
		// Only the item currently shown is written. Its attribute arrays are replaced with the
		// ones received here.
		if(item != null && item.id == equipId) {
			item.attrAdd = attrId;
			item.attrAddValue = attrAdd;
			item.level = upLevel;
			item.reqLevel = reqLevel;
			item.powerUpPrefix = prefix;
		}
		// The gains are hidden even when the id did not match the shown item.
		showNext = false;
		setCd(cd);
	}

	public void upgradeFailed(int equipId, String msg, int cd) {
		setCd(cd);
		MessageDialogue.openInfo("", msg, null);
	}

	private void setCd(int cd) {
		// 1000L makes the product a long, so a large cd cannot overflow int. A cd of 90 ends 90000
		// ms from now.
		cdEnd = System.currentTimeMillis() + cd * 1000L;
	}

	/**
	 * The gain for an attribute in the next level, or 0.
	 */
	private int gainOf(byte attr) {
		// When an id appears twice, the first match wins.
		for(int i = 0; i < attrIds.length; i++) {
			if(attrIds[i] == attr) {
				return attrAdds[i];
			}
		}
		return 0;
	}

	private static boolean hasAttr(byte[] attrs, byte attr) {
		// A null array counts as having no attributes.
		for(int i = 0; attrs != null && i < attrs.length; i++) {
			if(attrs[i] == attr) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void paintWidget(Graphics g) {
		clipTo(g, getAbsoluteBound());
		g.setFont(font);
		int lineHeight = font.getHeight() + 4;
		int x = getX() + PAD;
		int y = getY() + PAD;

		g.drawImage(slot, x, y);
		if(item == null) {
			return;
		}
		item.drawIcon(g, x + slot.getWidth() / 2, y + slot.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

		int tx = x + slot.getWidth() + PAD;
		Tool.draw3DString(g, item.powerUpPrefix + item.name, tx, y, Tool.getQuanlityColor(item.quanlity), 0);
		Tool.draw3DString(g, Utilities.getLocalizeString(R.string.Equip_Upgrade_Level, String.valueOf(item.level)), tx,
				y + lineHeight, 0xffffff, 0);
		// Moves below the taller of the slot and the two text lines.
		y += Math.max(slot.getHeight(), lineHeight * 2) + PAD;

		// Each attribute the item has, then gains for attributes it does not have yet.
		for(int i = 0; item.attrAdd != null && i < item.attrAdd.length; i++) {
			// Ids with no name are skipped and take no line.
			String name = AbstractUnit.ATTR_NAME_MAP.get(item.attrAdd[i]);
			if(name == null) {
				continue;
			}
			Tool.draw3DString(g, name + " + " + item.attrAddValue[i], x, y, 0xffffff, 0);
			int gain = gainOf(item.attrAdd[i]);
			if(showNext && gain != 0) {
				Tool.draw3DString(g, "→ +" + gain, getX() + getWidth() / 2, y, 0x00ff00, 0);
			}
			y += lineHeight;
		}
		// Gains for attributes the item lacks appear only while showNext, drawn as "+ 0" followed
		// by the gain.
		for(int i = 0; showNext && i < attrIds.length; i++) {
			String name = AbstractUnit.ATTR_NAME_MAP.get(attrIds[i]);
			if(name == null || hasAttr(item.attrAdd, attrIds[i])) {
				continue;
			}
			Tool.draw3DString(g, name + " + 0", x, y, 0xffffff, 0);
			Tool.draw3DString(g, "→ +" + attrAdds[i], getX() + getWidth() / 2, y, 0x00ff00, 0);
			y += lineHeight;
		}
		y += PAD;

		if(showNext) {
			Tool.draw3DString(g, "成功率：" + prob + "%", x, y, 0xffff00, 0);
			y += lineHeight;
			Image money = ImageManager.icon_money;
			// The icon is centred vertically on the text line.
			g.drawImage(money, x, y + font.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
			Tool.draw3DString(g, Utilities.getMoneyString(cost), x + money.getWidth() + 5, y, 0xffff00, 0);
			y += lineHeight;
		}
		// Rounds up, so 1 ms left shows 1 and 61500 ms shows 62, which is drawn as "1:02".
		long left = (cdEnd - System.currentTimeMillis() + 999) / 1000;
		if(left > 0) {
			// Only the seconds are zero-padded: 605 s shows as "10:05".
			Tool.draw3DString(g, "冷却：" + left / 60 + ":" + (left % 60 < 10 ? "0" : "") + left % 60, x, y, 0xff0000, 0);
			y += lineHeight;
		}
		if(bolShowCiShu) {
			Tool.draw3DString(g, "次数：" + ciShu, x, y, 0xffffff, 0);
		}
	}
}
