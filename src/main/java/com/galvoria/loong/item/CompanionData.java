/*
 * Holds a companion's name, numeric id and quality, decoded from a binary record, and turns them
 * into display data. load reads a UTF name, an int id and a byte quality in that order, then
 * derives the portrait resource key from the id. toTip looks that key up in the portrait package
 * for the tip image, while getIcon chooses a frame icon from the quality alone. The shared item
 * icon package is opened once, when the class is first loaded.
 */
package com.galvoria.loong.item;

import com.talritia.loong.image.ImageManager;
import com.talritia.loong.ui.IShowable;
import com.talritia.loong.ui.ShowObjectTip;
import com.galvoria.loong.common.ResourcePackage;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.AbstractUnit;
import com.galvoria.loong.image.ImageSet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 伙伴数据
 */
public class CompanionData implements IShowable {

	private String compName;

	private int compID;

	private byte compQuality;

	static public ResourcePackage itemIcon = null;

	static {
		try {
			// If opening the package throws, the stack trace is printed and itemIcon stays null.
			itemIcon = new ResourcePackage("item.img");

		} catch (IOException ex) {

			ex.printStackTrace();
		}
	}

	public ImageSet icon;

	private String compHead;

	public void load(byte b[]) {
		ByteArrayInputStream bis = new ByteArrayInputStream(b);

		DataInputStream dis = new DataInputStream(bis);

		// The byte-array overload only wraps the array in a stream, so both overloads expect the
		// same field order.
		load(dis);
	}

	public void load(DataInputStream dis) {
		try {
			compName = dis.readUTF();
			compID = dis.readInt();
			// An IOException partway through is caught below, leaving the fields not yet read, and
			// compHead, unchanged.
			compQuality = dis.readByte();
			// For example, id 1203 gives the key "head_1203". setCompID does not rebuild this key,
			// so it follows only the id read by load.
			compHead = "head_" + compID;

		} catch (IOException ex) {

		}

	}

	public ShowObjectTip toTip(AbstractUnit owner) {
		ShowObjectTip ret = new ShowObjectTip();
		ret.mode = 1;
		/* 图标 */
		try {

			// Any failure here, such as absent data or bytes that are not an image, is caught and
			// printed, and the tip is returned without an icon.
			byte[] data = ImageManager.portraitResource
					.getResourceData(compHead);
			Image head = Image.createImage(new ByteArrayInputStream(data));
			ret.icon = new ImageSet(head);

		} catch (Exception e) {

			e.printStackTrace();
		}

		int color = Tool.getCompNameQualityColor(compQuality);
		ret.addItem(compName, Utilities.fontBig, color, 0, 5);
		return ret;
	}

	public ImageSet getIcon() {

		ImageSet imgIcon;
		// Qualities 2 to 5 each have their own icon, and any other value, such as 0 or 1, uses the
		// quality-2 icon. A new ImageSet is built on every call.
		switch (compQuality) {
		case 2:
			imgIcon = new ImageSet(ImageManager.getImage("icn_partner_2"));
			break;
		case 3:
			imgIcon = new ImageSet(ImageManager.getImage("icn_partner_3"));
			break;
		case 4:
			imgIcon = new ImageSet(ImageManager.getImage("icn_partner_4"));
			break;
		case 5:
			imgIcon = new ImageSet(ImageManager.getImage("icn_partner_5"));
			break;
		default:
			imgIcon = new ImageSet(ImageManager.getImage("icn_partner_2"));
			break;
		}
		return imgIcon;
	}

	@Override
	public boolean isNeedUpdate() {
		return false;
	}

	@Override
	public void setNeedUpdate(boolean flag) {

	}

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public int getCompID() {
		return compID;
	}

	public void setCompID(int compID) {
		this.compID = compID;
	}

	public byte getCompQuality() {
		return compQuality;
	}

	public void setCompQuality(byte compQuality) {
		this.compQuality = compQuality;
	}
}
