/*
 * Represents a fate item decoded from a binary record, with attribute bonuses, level and
 * experience, and turns it into a tooltip. load reads the fields in a fixed order and fetches the
 * icon from GameItem's shared item icon package by icon id as it reads. It then reads a count of
 * attribute/value pairs, followed by the text and experience fields. toTip lists the name, the
 * level, each named attribute bonus and, when quality is nonzero, the experience progress.
 */
package com.galvoria.loong.item;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.IShowable;
import com.talritia.loong.ui.ShowObjectTip;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.AbstractUnit;
import com.galvoria.loong.image.ImageSet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Fate implements IShowable {

	public int id;

	public int baseId;

	public String name;

	public int quality;

	public int[] attrAdd;

	public int[] attrAddValue;

	public ImageSet icon;

	public int centsCount;

	public String content;

	public int exp;

	public int nextLevelExp;

	public int level;

	public int totalExp;

	public ShowObjectTip toTip(AbstractUnit owner) {
		ShowObjectTip ret = new ShowObjectTip();
		ret.icon = icon;
		int color = Tool.getQuanlityColor(quality);

		ret.addItem(name, Utilities.fontBig, color, 0, 5);
		String strLevel = Utilities.getLocalizeString(R.string.StageFunction_level,String.valueOf(level));
		ret.addItem(strLevel, Utilities.font, 0xffffff, 0, 2);
		// attrAdd and attrAddValue are parallel arrays of equal length, both sized by load, so
		// load must run before toTip or attrAdd is null.
		for (int i = 0; i < attrAdd.length; i++) {

			int attr = attrAdd[i];
			// Attribute codes with no entry in ATTR_NAME_MAP produce no line.
			String attrName = AbstractUnit.ATTR_NAME_MAP.get((byte) attr);
			if (attrName != null) {

				ret.addItem(attrName + " + " + attrAddValue[i],
						Utilities.font, 0x00ff00, 0, 2);
			}
		}
		// A quality of 0 leaves out the experience line.
		if(quality!=0){
			
			String strExp = Utilities.getLocalizeString(R.string.Fate_ExpValue,String.valueOf(exp),String.valueOf(nextLevelExp));
			ret.addItem(strExp, Utilities.font, 0xffffff, 0, 2);
		}
		
		return ret;
	}

	public void load(byte[] data) {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		load(dis);
	}

	public void load(DataInputStream dis) {
		try {
			id = dis.readInt();
			baseId = dis.readInt();
			name = dis.readUTF();
			quality = dis.readByte();
			int iconId = dis.readInt();
			centsCount = dis.readInt();

			try {
				byte b[] = GameItem.itemIcon.getResourceData(String
						.valueOf(iconId));

				// When the package has no data for this id, icon keeps its previous value, and
				// drawIcon draws nothing while it is null.
				if (b != null) {
					icon = new ImageSet(b);
				}
			} catch (IOException ex) {

			}

			// 获得天命的属性
			int c = dis.readByte();
			// The count is a signed byte. For example, a count of 2 reads byte, int, byte, int,
			// filling indexes 0 and 1 of both arrays.
			attrAdd = new int[c];
			attrAddValue = new int[c];
			for (int i = 0; i < c; i++) {

				attrAdd[i] = dis.readByte();
				attrAddValue[i] = dis.readInt();
			}
			content = dis.readUTF();
			exp = dis.readInt();
			nextLevelExp = dis.readInt();
			level = dis.readInt();
			totalExp = dis.readInt();

		} catch (IOException ex) {
			// An IOException ends reading at that point, and the fields after it keep their
			// earlier values.
			ex.printStackTrace();
		}
	}

	@Override
	public boolean isNeedUpdate() {
		return false;
	}

	@Override
	public void setNeedUpdate(boolean flag) {

	}

	public void drawIcon(Graphics g, int x, int y, int anchor) {
		if (icon != null)
			icon.drawFrame(g, 0, x, y, 0, anchor);
	}
}
