package com.galvoria.loong.common.data;

import com.talritia.loong.image.ImageManager;
import com.talritia.loong.ui.frm.data.RecruitRefingData;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.image.CartoonPlayer;
import com.galvoria.loong.image.ImageLoadManager;
import com.galvoria.loong.image.PipAnimateSet;
import com.galvoria.loong.item.GameItem;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.microedition.lcdui.Graphics;

/**
 * 角色与伙伴的共同数据：名字、等级、经验、按id存放的属性、装备、元神数据，以及主城和奇遇里画出的人物动画。
 * <p>
 * Attribute ids: 1 生命, 2 武力, 3 绝技, 4 法术, 5 武力防御, 6 绝技防御, 7 法术防御, 8 命中, 9 闪避,
 * 10 暴击, 11 格挡 (8-11 are percentages, see ATTR_SUFFIX), 12 士气, 30 等级 (kept equal to level),
 * 60 阵位等级 (the level at which the last formation slot opened), 90 铜钱, 91 天币, 92 声望, 93 体力,
 * 94 碎片 (90-94 and 97 are mirrored into the Player's fields of the same meaning), 95 战斗力,
 * 96 品质, 97 VIP等级.
 * <p>
 * Attribute list, in the 48/8 attribute blob, in Pet records and in the attribute blob of 48/34:
 * byte n, then n times (byte id, int value).
 * <p>
 * Figure: the animation set named by the unit's image plays at (pixelX, pixelY), the foot centre,
 * over the shadow. Animation index = state * 2 + dir (dir 0 faces left, 1 faces right); it is set
 * only when state or dir changes, so an index chosen directly on cartoonPlayer stays until then.
 */
public abstract class AbstractUnit {

	/**
	 * The keys are boxed bytes, so a lookup must pass a Byte; an Integer key never matches. get
	 * returns null for an id with no name.
	 */
	public static final Map<Byte, String> ATTR_NAME_MAP = new HashMap<Byte, String>();

	/**
	 * Only ids 8-11 have a suffix; get returns null for any other id.
	 */
	public static final Map<Byte, String> ATTR_SUFFIX = new HashMap<Byte, String>();

	public static final byte ATTR_LEVEL = 30;
	protected static final byte ATTR_MONEY = 90;
	protected static final byte ATTR_CURRENCY = 91;
	protected static final byte ATTR_CREDIT = 92;
	protected static final byte ATTR_PHYSICAL_POWER = 93;
	protected static final byte ATTR_CENTS_FRAGMENT = 94;
	protected static final byte ATTR_VIP = 97;

	static {
		ATTR_NAME_MAP.put((byte) 1, "生命");
		ATTR_NAME_MAP.put((byte) 2, "武力");
		ATTR_NAME_MAP.put((byte) 3, "绝技");
		ATTR_NAME_MAP.put((byte) 4, "法术");
		ATTR_NAME_MAP.put((byte) 5, "武力防御");
		ATTR_NAME_MAP.put((byte) 6, "绝技防御");
		ATTR_NAME_MAP.put((byte) 7, "法术防御");
		ATTR_NAME_MAP.put((byte) 8, "命中");
		ATTR_NAME_MAP.put((byte) 9, "闪避");
		ATTR_NAME_MAP.put((byte) 10, "暴击");
		ATTR_NAME_MAP.put((byte) 11, "格挡");
		ATTR_NAME_MAP.put((byte) 12, "士气");
		ATTR_NAME_MAP.put(ATTR_LEVEL, "等级");
		ATTR_NAME_MAP.put((byte) 60, "阵位等级");
		ATTR_NAME_MAP.put(ATTR_MONEY, "铜钱");
		ATTR_NAME_MAP.put(ATTR_CURRENCY, "天币");
		ATTR_NAME_MAP.put(ATTR_CREDIT, "声望");
		ATTR_NAME_MAP.put(ATTR_PHYSICAL_POWER, "体力");
		ATTR_NAME_MAP.put(ATTR_CENTS_FRAGMENT, "碎片");
		ATTR_NAME_MAP.put((byte) 95, "战斗力");
		ATTR_NAME_MAP.put((byte) 96, "品质");
		ATTR_NAME_MAP.put(ATTR_VIP, "VIP等级");

		ATTR_SUFFIX.put((byte) 8, "%");
		ATTR_SUFFIX.put((byte) 9, "%");
		ATTR_SUFFIX.put((byte) 10, "%");
		ATTR_SUFFIX.put((byte) 11, "%");
	}

	public int id;

	public String name = "";

	public String jobTitle = "";

	public int level;

	public long exp;

	public long levelUpExp;

	public short pixelX;

	public short pixelY;

	public CartoonPlayer cartoonPlayer;

	/**
	 * A Hashtable, so neither null keys nor null values are allowed.
	 */
	private Hashtable<Byte, Integer> attributes = new Hashtable<Byte, Integer>();

	/**
	 * Keyed by slot, so each slot holds at most one item.
	 */
	private Hashtable<Byte, GameItem> equipments = new Hashtable<Byte, GameItem>();

	private RecruitRefingData refingData;

	private byte state;

	private byte dir;

	/**
	 * An attribute the server never sent reads as 0.
	 */
	public int getAttribute(byte attr) {
		Integer value = attributes.get(attr);
		return value == null ? 0 : value;
	}

	public void setAttribute(byte attr, int value) {
		attributes.put(attr, value);
		// Keeps the level field equal to attribute 30.
		if (attr == ATTR_LEVEL) {
			level = value;
		}
	}

	/**
	 * Reads an attribute list: byte n, then n times (byte id, int value).
	 */
	protected void loadAttributes(DataInputStream dis) throws IOException {
		// n is a signed byte, so a list holds at most 127 entries.
		byte count = dis.readByte();
		for (int i = 0; i < count; i++) {
			byte attr = dis.readByte();
			setAttribute(attr, dis.readInt());
		}
	}

	/**
	 * 穿上装备。The item leaves the player's bag (found by its id) and the item it replaces in
	 * that slot goes back into the bag.
	 */
	public void equipEquipment(GameItem gi, byte slot) {
		Player player = CommonData.player;
		synchronized (player.itemBag) {
			for (int i = 0; i < player.itemBag.size(); i++) {
				// Matches by instance id and removes only the first match.
				if (player.itemBag.get(i).id == gi.id) {
					player.itemBag.remove(i);
					break;
				}
			}
			GameItem old = equipments.put(slot, gi);
			// Equipping the same item again does not put a second copy into the bag.
			if (old != null && old.id != gi.id) {
				old.owner = null;
				player.itemBag.add(old);
			}
		}
		gi.owner = this;
	}

	public void setRefingData(RecruitRefingData data) {
		refingData = data;
	}

	public RecruitRefingData getRecruitRefingData() {
		return refingData;
	}

	/**
	 * Loads the animation set by name and plays it from the unit's current state and direction.
	 * The set played before is released.
	 */
	public void updateImage(String image) {
		// The new set is fetched before the old one is released, so reusing the same name never
		// releases the set first.
		PipAnimateSet set = ImageLoadManager.getAnimate(image);
		if (cartoonPlayer != null && cartoonPlayer.getAnimate() != null) {
			ImageLoadManager.release(cartoonPlayer.getAnimate().name);
		}
		CartoonPlayer cp = new CartoonPlayer(set);
		// For example, state 2 with dir 1 gives animation 5.
		cp.setAnimateIndex(state * 2 + dir);
		cartoonPlayer = cp;
	}

	public void setDir(byte dir) {
		if (this.dir != dir) {
			this.dir = dir;
			refreshAnimate();
		}
	}

	public void setState(byte state) {
		if (this.state != state) {
			this.state = state;
			refreshAnimate();
		}
	}

	private void refreshAnimate() {
		if (cartoonPlayer != null) {
			cartoonPlayer.setAnimateIndex(state * 2 + dir);
		}
	}

	public void doCycle() {
		if (cartoonPlayer != null) {
			cartoonPlayer.nextFrame();
		}
	}

	public void draw(Graphics g) {
		if (cartoonPlayer != null) {
			// The shadow is drawn first so the figure covers it, both centred on the foot point.
			// Nothing is drawn before an image is loaded.
			g.drawImage(ImageManager.img_pet_shadow, pixelX, pixelY, Graphics.HCENTER | Graphics.VCENTER);
			cartoonPlayer.draw(g, pixelX, pixelY);
		}
	}
}
