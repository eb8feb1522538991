package com.talritia.loong.gamefunction.data;

import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.image.CartoonPlayer;
import com.galvoria.loong.image.ImageLoadManager;

import javax.microedition.lcdui.Image;

/**
 * 招募伙伴：one companion of the recruit hall, filled from the parallel arrays of 48/13.
 * <p>
 * recruitFlag bits: 1 open for recruiting, 8 already recruited, 16 can rejoin the team. portrait
 * names the head_/half_ pictures in portrait.img; image names the animation set, whose name is
 * the decimal image id.
 */
public class CompanionData {
	private int id;
	private String name;
	/**
	 * Selects the head_ and half_ pictures.
	 */
	private int portrait;
	private int image;
	private String jobTitle;
	private String skill;
	private String desc;
	private int level;
	private int powerValue;
	private int skillValue;
	private int magicValue;
	private int hp;
	private int needCredit;
	private int needCreditLevel;
	private int recruitFlag;
	private int needMoney;
	private byte quality;
	private Image headPortrait;
	private Image halfPortrait;

	public boolean testRecruitFlag(int flag) {
		// True if any bit of flag is set: testRecruitFlag(8 | 16) holds when only 8 is.
		return (recruitFlag & flag) != 0;
	}

	/**
	 * Open for recruiting and the player has the credit and money it needs.
	 */
	public boolean canRecruit() {
		// Only flag 1, credit and money are checked; needCreditLevel and the recruited bit are not
		// part of this test.
		return testRecruitFlag(1) && CommonData.player.credit >= needCredit
				&& CommonData.player.money >= needMoney;
	}

	/**
	 * A new player of the companion's animation set; each call takes one reference on the set,
	 * which the caller releases by the set's name.
	 */
	public CartoonPlayer getAniPlayer() {
		// The id becomes the set name in decimal, e.g. 1203 gives "1203".
		return new CartoonPlayer(ImageLoadManager.getAnimate(String.valueOf(image)));
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPortrait() {
		return portrait;
	}

	public void setPortrait(int portrait) {
		this.portrait = portrait;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPowerValue() {
		return powerValue;
	}

	public void setPowerValue(int powerValue) {
		this.powerValue = powerValue;
	}

	public void setSkillValue(int skillValue) {
		this.skillValue = skillValue;
	}

	public int getMagicValue() {
		return magicValue;
	}

	public void setMagicValue(int magicValue) {
		this.magicValue = magicValue;
	}

	public int getHp() {
		return hp;
	}

	public void setHp(int hp) {
		this.hp = hp;
	}

	public int getNeedCredit() {
		return needCredit;
	}

	public void setNeedCredit(int needCredit) {
		this.needCredit = needCredit;
	}

	public int getNeedCreditLevel() {
		return needCreditLevel;
	}

	public void setNeedCreditLevel(int needCreditLevel) {
		this.needCreditLevel = needCreditLevel;
	}

	public void setRecruitFlag(int recruitFlag) {
		this.recruitFlag = recruitFlag;
	}

	public int getNeedMoney() {
		return needMoney;
	}

	public void setNeedMoney(int needMoney) {
		this.needMoney = needMoney;
	}

	public byte getQuality() {
		return quality;
	}

	public void setQuality(byte quality) {
		this.quality = quality;
	}

	public void setHeadPortrait(Image headPortrait) {
		this.headPortrait = headPortrait;
	}

	public Image getHalfPortrait() {
		return halfPortrait;
	}

	public void setHalfPortrait(Image halfPortrait) {
		this.halfPortrait = halfPortrait;
	}
}
