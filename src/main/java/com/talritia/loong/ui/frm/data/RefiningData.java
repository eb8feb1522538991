package com.talritia.loong.ui.frm.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 元神：one of a unit's five refining slots and its three properties.
 * <p>
 * Slot record, in the field order of the 123/4 reply:
 * <pre>
 * int id, int curLevel (stars 0-4; 0 = no properties yet), int itemId (item the next star needs),
 * UTF name, int count (how many of that item), long needGuild (guild donation needed),
 * int result (1 the next star can be bought, 2 it cannot), int coinCount (smelting price),
 * int enableNeedCoins (price of activating a property), int freeCount,
 * then 3 property records: int index (1-3), int mark, int state, int lock, int value,
 * UTF property, int quality (the property blob of 123/4; see PropertyData)
 * </pre>
 */
public class RefiningData {
	private int id;
	private int curLevel;
	private int itemId;
	private String name = "";
	private int count;
	/**
	 * A long, 8 bytes on the wire.
	 */
	private long needGuild;
	private int result;
	private int coinCount;
	private int enableNeedCoins;
	private int freeCount;
	/**
	 * The three properties are made once and refilled in place on each load.
	 */
	private PropertyData[] properties = { new PropertyData(), new PropertyData(), new PropertyData() };

	/**
	 * Fields have no length prefix. Reading one field too many or too few shifts every later slot
	 * of the RecruitRefingData record.
	 */
	void load(DataInputStream dis) throws IOException {
		id = dis.readInt();
		curLevel = dis.readInt();
		itemId = dis.readInt();
		name = dis.readUTF();
		count = dis.readInt();
		needGuild = dis.readLong();
		result = dis.readInt();
		coinCount = dis.readInt();
		enableNeedCoins = dis.readInt();
		freeCount = dis.readInt();
		for (PropertyData pro : properties) {
			// The property index (1-3) is read only to move past it. Properties are kept in stream
			// order.
			dis.readInt();
			// The wire order is mark, state, lock, value, property, quality, which differs from
			// PropertyData's field order.
			pro.setMark(dis.readInt());
			pro.setState(dis.readInt());
			pro.setLock(dis.readInt());
			pro.setValue(dis.readInt());
			pro.setProperty(dis.readUTF());
			pro.setQuality(dis.readInt());
		}
	}

	/** Property 0-2; never null. */
	public PropertyData getPropertyData(int index) {
		// Index 0-2, in the order the properties were read.
		return properties[index];
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCurLevel() {
		return curLevel;
	}

	public void setCurLevel(int curLevel) {
		this.curLevel = curLevel;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getNeedGuild() {
		return needGuild;
	}

	public void setNeedGuild(long needGuild) {
		this.needGuild = needGuild;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setCoinCount(int coinCount) {
		this.coinCount = coinCount;
	}

	public int getEnableNeedCoins() {
		return enableNeedCoins;
	}

	public void setEnableNeedCoins(int enableNeedCoins) {
		this.enableNeedCoins = enableNeedCoins;
	}

	public void setFreeCount(int freeCount) {
		this.freeCount = freeCount;
	}
}
