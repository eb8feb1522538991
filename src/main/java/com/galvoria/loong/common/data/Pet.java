package com.galvoria.loong.common.data;

import com.galvoria.loong.item.GameItem;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 伙伴。
 * <p>
 * Pet record (48/8 companions, 48/15), read by load in this order: int id, int baseMonsterId (the
 * recruit entry it came from), UTF name, UTF jobTitle, int level, long exp, long levelUpExp,
 * UTF image (animation set name, see updateImage), attribute list (see AbstractUnit), byte n, then
 * n times (byte slot, GameItem record read by GameItem.load) for the equipment.
 * <p>
 * curLevel is the level before the last level record (48/34 type 4, which also sets attribute
 * 30); the server sends a level record with every exp change, so curLevel != level tells that the
 * last change raised the level.
 */
public class Pet extends AbstractUnit {

	public int baseMonsterId;

	public int curLevel;

	public void load(DataInputStream dis) throws IOException {
		id = dis.readInt();
		baseMonsterId = dis.readInt();
		name = dis.readUTF();
		jobTitle = dis.readUTF();
		// Applied after the attribute list, so the record's level field wins over any attribute 30
		// inside the list.
		int lv = dis.readInt();
		exp = dis.readLong();
		levelUpExp = dis.readLong();
		String image = dis.readUTF();
		loadAttributes(dis);
		setAttribute(ATTR_LEVEL, lv);
		// Reset after setAttribute, so a freshly loaded pet never looks as if it just levelled up.
		curLevel = lv;
		byte count = dis.readByte();
		for (int i = 0; i < count; i++) {
			byte slot = dis.readByte();
			GameItem gi = new GameItem();
			gi.load(dis);
			// This also removes an item with the same id from CommonData.player's bag.
			equipEquipment(gi, slot);
		}
		// Last, so the figure starts at the unit's current state and direction.
		updateImage(image);
	}

	@Override
	public void setAttribute(byte attr, int value) {
		// 48/34 sets the level field before this attribute, so the level before comes from the
		// attribute itself.
		if (attr == ATTR_LEVEL) {
			curLevel = getAttribute(ATTR_LEVEL);
		}
		super.setAttribute(attr, value);
	}
}
