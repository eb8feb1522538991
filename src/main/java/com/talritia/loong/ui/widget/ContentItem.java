/*
 * Holds the values for one displayed row or tab as plain fields, each stored and returned as given
 * with no checks; a new item has null strings and images and a color of 0.
 */
package com.talritia.loong.ui.widget;

import com.galvoria.loong.image.ImageSet;

/**
 * One row of a ListPanel or one tab of a TabPanel, as ContentProvider.initProvider fills it.
 * The rank and front images are digit strips: frame n draws the digit n, and the matching
 * "...Num" string gives the digits to draw.
 */
public class ContentItem {

	private String title;
	private ImageSet rankImage;
	/**
	 * Read with rankImage, each digit picking its frame in order, so "12" draws frame 1 then frame
	 * 2.
	 */
	private String rankImageNum;
	private String playerName;
	private String playerLevel;
	private String value;
	private String subTitle1;
	private String subTitle2;
	private ImageSet image;
	private Object data;
	/**
	 * Starts at 0 like any int field, so an item filled without setColor has 0, not the -1 that
	 * asks for the widget's font colour.
	 */
	private int color;
	/**
	 * A new item holds null here, which is not the "" that getDecorationIcon documents as no icon.
	 */
	private String decorationIcon;
	/**
	 * Paired with frontImageNum the same way rankImage is paired with rankImageNum.
	 */
	private ImageSet frontImage;
	private String frontImageNum;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ImageSet getRankImage() {
		return rankImage;
	}

	public void setRankImage(ImageSet rankImage) {
		this.rankImage = rankImage;
	}

	public String getRankImageNum() {
		return rankImageNum;
	}

	public void setRankImageNum(String rankImageNum) {
		this.rankImageNum = rankImageNum;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public String getPlayerLevel() {
		return playerLevel;
	}

	public void setPlayerLevel(String playerLevel) {
		this.playerLevel = playerLevel;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getSubTitle1() {
		return subTitle1;
	}

	public void setSubTitle1(String subTitle1) {
		this.subTitle1 = subTitle1;
	}

	public String getSubTitle2() {
		return subTitle2;
	}

	public void setSubTitle2(String subTitle2) {
		this.subTitle2 = subTitle2;
	}

	public ImageSet getImage() {
		return image;
	}

	public void setImage(ImageSet image) {
		this.image = image;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * 标题颜色, -1 为控件的默认字体颜色
	 */
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * 装饰图标的图片名, "" 为没有
	 */
	public String getDecorationIcon() {
		return decorationIcon;
	}

	public void setDecorationIcon(String decorationIcon) {
		this.decorationIcon = decorationIcon;
	}

	public ImageSet getFrontImage() {
		return frontImage;
	}

	public void setFrontImage(ImageSet frontImage) {
		this.frontImage = frontImage;
	}

	public String getFrontImageNum() {
		return frontImageNum;
	}

	/**
	 * Stores the string unchanged; nothing here checks that its digits have frames in frontImage.
	 */
	public void setFrontImageNum(String frontImageNum) {
		this.frontImageNum = frontImageNum;
	}
}
