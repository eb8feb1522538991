package com.talritia.loong.ui.frm.data;

/**
 * 元神属性：one of the three rolled properties of a refining slot (RefiningData).
 * <p>
 * state 1 open, 2 not activated yet; lock 1 locked, 2 unlocked (a locked property keeps its roll
 * when the slot is smelted again); mark is the attribute id (AbstractUnit attributes) and value
 * its bonus; property is the range text; quality 1-3.
 */
public class PropertyData {
	/**
	 * 1 and 2 are the set values, so 0 means never set.
	 */
	private int state;
	/**
	 * 0 means never set. Only 1 is locked.
	 */
	private int lock;
	private int mark;
	private int value;
	/**
	 * "" until set, so a getter on a fresh object returns no null.
	 */
	private String property = "";
	/**
	 * 0 before it is loaded.
	 */
	private int quality;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getLock() {
		return lock;
	}

	public void setLock(int lock) {
		this.lock = lock;
	}

	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
}
