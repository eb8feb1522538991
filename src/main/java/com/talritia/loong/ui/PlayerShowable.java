/*
 * Holds a fixed snapshot of a player's profile and turns it into a ShowObjectTip. toTip looks up a
 * head portrait drawable by job and sex through reflection on the resource class. It then adds
 * lines for the name, VIP level and level, plus guild name and job when a guild is set.
 * isNeedUpdate always returns false and setNeedUpdate ignores its argument, so the tip is treated
 * as never changing.
 */
package com.talritia.loong.ui;

import com.talritia.loong.meng.cmge.R;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.AbstractUnit;
import com.galvoria.loong.image.ImageSet;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

public class PlayerShowable implements IShowable {

	private int id;
	private String name;
	private byte sex;
	private int level;
	private byte vipLevel;
	private byte job;
	private byte quality;
	private String guildJob;
	private String guildName;
	
	public PlayerShowable(int id,String name,byte sex,int level,byte vipLevel,byte job,byte quality,String guildName,String guildJob){
		
		this.id = id;
		this.name =name;
		this.sex = sex;
		this.level = level;
		this.vipLevel = vipLevel;
		this.job = job;
		this.quality =quality;
		this.guildJob = guildJob;
		this.guildName = guildName;
	}
	
	@Override
	public boolean isNeedUpdate() {
		return false;
	}

	@Override
	public void setNeedUpdate(boolean needUpdate) {

	}

	@Override
	public ShowObjectTip toTip(AbstractUnit owner) {
		
		ShowObjectTip ret = new ShowObjectTip();
		
		ret.mode = 1;
		//头像
		String headName =  "head_"+job+"_"+sex;
		
		Field fh;
		try {
			fh = R.drawable.class.getField(headName);
			int id = fh.getInt(null);
			Image head = Image.createImage(LoongActivity.instance, id);
			ret.icon = new ImageSet(head);
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		int color = Tool.getCompNameQualityColor(quality);
		ret.addItem(name, Utilities.fontBig, color, 0, 5);
		
		ret.addItem("VIP"+vipLevel, Utilities.font, 0xffff00, 0, 5);
		
		String strLevel = Utilities.getLocalizeString(R.string.General_level)+String.valueOf(level);
		 ret.addItem(strLevel, Utilities.font, 0xffffff, 0 , 2);
		
		 // guildName must be non-null here. An empty string means no guild, and the guild line is
		 // skipped.
		 if(!guildName.equals(""))
			 ret.addItem(guildName+" - "+guildJob, Utilities.font, 0xffff00, 0 , 2);
		 
		return ret;
	}

	public int getId() {
		return id;
	}

	public byte getSex() {
		return sex;
	}

	public byte getVipLevel() {
		return vipLevel;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public byte getJob() {
		return job;
	}

}
