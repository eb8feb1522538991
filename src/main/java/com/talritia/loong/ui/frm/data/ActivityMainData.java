/*
 * Holds one activity's values as plain fields behind getters and setters, with no parsing, checks
 * or logic of its own, so whoever fills it decides every value. A field nobody sets keeps Java's
 * default: 0 for the numbers and null for the strings and the image.
 */
package com.talritia.loong.ui.frm.data;

import javax.microedition.lcdui.Image;

/**
 * 活动：one activity of the activity centre, filled by CommonProcessor from 124/1.
 * <p>
 * activityType: 1 new server, 2 festival, 3 daily, 4 special. activityState 1 = running.
 * activitySoleIdentify: 1-4 ranking activities, 21 exchange, others see ActivityJoinData.
 * isFunctionOpen 1 = the player may join. Times are server milliseconds.
 */
public class ActivityMainData {
	private int id;
	private int activityType;
	private String activityName;
	private String activityContent;
	/**
	 * startTime, endTime and serverTime are all on the server's clock, so time left can be taken
	 * as endTime minus serverTime without the device clock, e.g. 90000 - 30000 = 60000 ms.
	 */
	private long startTime;
	private long endTime;
	private long serverTime;
	private String proccessContent;
	private String prizeContent;
	/**
	 * Null until setActivityImg runs, so a reader must allow for a missing picture.
	 */
	private Image activityImg;
	private int activityState;
	private int activitySoleIdentify;
	private int activityBtn;
	/**
	 * Kept as an int, not a boolean: only 1 means the player may join, so any other value, the
	 * default 0 included, does not.
	 */
	private int isFunctionOpen;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getActivityType() {
		return activityType;
	}

	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityContent() {
		return activityContent;
	}

	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public String getProccessContent() {
		return proccessContent;
	}

	public void setProccessContent(String proccessContent) {
		this.proccessContent = proccessContent;
	}

	public String getPrizeContent() {
		return prizeContent;
	}

	public void setPrizeContent(String prizeContent) {
		this.prizeContent = prizeContent;
	}

	public Image getActivityImg() {
		return activityImg;
	}

	public void setActivityImg(Image activityImg) {
		this.activityImg = activityImg;
	}

	public int getActivityState() {
		return activityState;
	}

	public void setActivityState(int activityState) {
		this.activityState = activityState;
	}

	public int getActivitySoleIdentify() {
		return activitySoleIdentify;
	}

	public void setActivitySoleIdentify(int activitySoleIdentify) {
		this.activitySoleIdentify = activitySoleIdentify;
	}

	public void setActivityBtn(int activityBtn) {
		this.activityBtn = activityBtn;
	}

	/**
	 * Returns the raw flag; compare it with 1 rather than treating any nonzero value as open.
	 */
	public int getIsFunctionOpen() {
		return isFunctionOpen;
	}

	public void setIsFunctionOpen(int isFunctionOpen) {
		this.isFunctionOpen = isFunctionOpen;
	}
}
