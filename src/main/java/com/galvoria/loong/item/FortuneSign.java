/*
 * Holds a fortune sign decoded from a byte array: owning player id, quality, name, lists of good
 * and bad lines, icon id and credit prize. load reads these in that order, with each list preceded
 * by a one-byte count. getIcon loads the image from GameItem's item icon package on first use and
 * caches it. toTip builds a tooltip from the name in its quality colour, the good lines in green
 * and the bad lines in grey.
 */
package com.galvoria.loong.item;

import com.talritia.loong.ui.IShowable;
import com.talritia.loong.ui.ShowObjectTip;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.AbstractUnit;
import com.galvoria.loong.image.ImageSet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 命运签
 */
public class FortuneSign implements IShowable {

	private int playerId;

	private int quality;

	private String name;

	private String goodStr[];

	private String badStr[];

	public ImageSet icon;

	/** 图片ID */
	private int iconId;

	private int creditPrize;

	public void load(byte[] b) {

		ByteArrayInputStream bis = new ByteArrayInputStream(b);
		DataInputStream dis = new DataInputStream(bis);

		try {
			playerId = dis.readInt();
			quality = dis.readByte();
			name = dis.readUTF();
			// For example, a count of 2 is followed by two UTF strings, and the bad list uses the
			// same layout.
			byte c = dis.readByte();
			goodStr = new String[c];
			for (int i = 0; i < c; i++) {

				goodStr[i] = dis.readUTF();
			}

			c = dis.readByte();
			badStr = new String[c];
			for (int i = 0; i < c; i++) {

				badStr[i] = dis.readUTF();
			}

			iconId = dis.readInt();
			// An IOException anywhere ends reading silently, so fields not yet reached keep their
			// earlier values, and goodStr or badStr may still be null.
			creditPrize = dis.readInt();

		} catch (IOException ex) {
		}

	}

	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getGoodStr() {
		return goodStr;
	}

	public void setGoodStr(String[] goodStr) {
		this.goodStr = goodStr;
	}

	public String[] getBadStr() {
		return badStr;
	}

	public void setBadStr(String[] badStr) {
		this.badStr = badStr;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getCreditPrize() {
		return creditPrize;
	}

	public void setCreditPrize(int creditPrize) {
		this.creditPrize = creditPrize;
	}

	public ImageSet getIcon() {
		// Once an image is built, it is reused. If the lookup returns null or throws, icon stays
		// null and the lookup runs again on the next call.
		if (icon != null)
			return icon;

		else {

			try {
				byte b[] = GameItem.itemIcon.getResourceData(String
						.valueOf(iconId));

				if (b != null) {
					icon = new ImageSet(b);
				}
			} catch (IOException ex) {

			}

			return icon;
		}
	}

	@Override
	public ShowObjectTip toTip(AbstractUnit owner) {
		ShowObjectTip ret = new ShowObjectTip();
		// The tip may have no icon if the package has no data for iconId.
		ret.icon = getIcon();

		int color = Tool
				.getQuanlityColor(quality);
		ret.addItem(name, Utilities.fontBig, color, 0, 5);

		// load must have filled goodStr and badStr first, since both start as null.
		for (String str : goodStr) {

			ret.addItem(str, Utilities.font, 0x00ff00, 0, 2);
		}

		for (String str : badStr) {

			ret.addItem(str, Utilities.font, 0xc8c8c8, 0, 2);
		}
		return ret;
	}

	@Override
	public boolean isNeedUpdate() {
		return false;
	}

	@Override
	public void setNeedUpdate(boolean flag) {

	}
}
