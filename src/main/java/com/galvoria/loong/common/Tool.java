package com.galvoria.loong.common;

import com.talritia.loong.image.ImageManager;
import com.talritia.loong.stringdraw.StringDraw;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers shared by the whole game: the UI palette (set by LoongActivity.initClrPlan),
 * outlined ("3D") text, the colours of the item and companion qualities, and the icons of the
 * floating reward texts.
 * 
 * The last argument of StringDraw.draw3D is the outline quality: the number of offsets the
 * background colour is drawn at around the text, 8 (all around) being the best, 4 the four
 * sides and 1 a shadow to the lower right.
 * 
 * The reward icons are loaded by name through ImageManager when Tool is first used, which is
 * LoongActivity.initClrPlan, once the activity exists.
 */
public class Tool
{

	/**
	 * Set by LoongActivity.initClrPlan. Until then every colour reads as 0.
	 */
	public static int CLR_TINT, CLR_LIGHT, CLR_DARK, CLR_TITLE, CLR_TEXT_NORMAL, CLR_TEXT_LIGHT,
			CLR_TEXT_DARK, CLR_VERYDARK, CLR_GRAY, CLR_L_DARK, CLR_L_LIGHT, CLR_GRAY_DARK,
			CLR_GRAY_LIGHT;
	public static int[][] CLR_BORDER;

	public static final int DRAW3D_STRING_BEST = 8;
	// 飘字的描边质量
	public static int draw3DQuanlity = DRAW3D_STRING_BEST;

	// 飘字图标：经验、铜钱、声望、装备、碎片、帮派贡献
	public static Image image_jingyan = ImageManager.getImage("task_bonus_exp");
	public static Image image_tongqian = ImageManager.getImage("tongqian");
	public static Image image_shengwang = ImageManager.getImage("credit");
	public static Image image_equip = ImageManager.getImage("beibaogekong");
	public static Image image_cents = ImageManager.getImage("icon_cents_fragment");
	public static Image image_guilddonate = ImageManager.getImage("icon_guilddonate");

	/**
	 * Quality 0 to 5: grey, white, green, blue, purple, orange (the names in
	 * R.array.GameItem_itemQuality).
	 */
	private static final int[] QUALITY_COLORS = { 0x9D9D9D, 0xFFFFFF, 0x1EFF00, 0x0099FF, 0xC040FF,
			0xFF8000 };

	/**
	 * Text colour of an item, fate or fortune of this quality; white outside 0 to 5.
	 */
	public static int getQuanlityColor(int quality)
	{
		// Out-of-range qualities fall back to white instead of failing. For example, -1 and 6 both
		// give 0xFFFFFF.
		if (quality < 0 || quality >= QUALITY_COLORS.length)
			return 0xFFFFFF;
		return QUALITY_COLORS[quality];
	}

	/**
	 * Name colour of a companion, pet or player of this quality: the same scale as the items.
	 */
	public static int getCompNameQualityColor(int quality)
	{
		return getQuanlityColor(quality);
	}

	/**
	 * Draws str in the current font with its top-left corner at (x, y).
	 */
	public static void draw3DString(Graphics g, String str, int x, int y, int ftColor, int bgColor)
	{
		draw3DString(g, str, x, y, ftColor, bgColor, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws str in the current font, its colour in ftColor and its outline in bgColor, placed
	 * by a MIDP anchor (0 is TOP|LEFT). Colour tags and line breaks in str work as in
	 * StringDraw.
	 */
	public static void draw3DString(Graphics g, String str, int x, int y, int ftColor, int bgColor,
			int anchor)
	{
		StringDraw sd = new StringDraw(str, -1, -1, g.getFont());
		// HCENTER moves x left by half the widest line. For example, text 100 px wide anchored at
		// 240 starts at 190.
		if ((anchor & Graphics.HCENTER) != 0)
			x -= sd.getMaxWidth() >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= sd.getMaxWidth();
		// VCENTER and BOTTOM use the height of all lines, so multi-line text moves as one block.
		// Other vertical bits, such as BASELINE, leave y as the top.
		if ((anchor & Graphics.VCENTER) != 0)
			y -= sd.getStringHeight(g.getFont()) >> 1;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= sd.getStringHeight(g.getFont());
		// The outline is always drawn at quality 8, whatever draw3DQuanlity holds.
		sd.draw3D(g, x, y, ftColor, bgColor, DRAW3D_STRING_BEST);
	}

	/**
	 * Splits str at each '\n'; a trailing empty line is dropped.
	 */
	public static String[] splitString(String str)
	{
		// String.split drops every trailing empty string. So "a\n\n" gives one element, and ""
		// gives one empty element.
		return str.split("\n");
	}
}
