/*
 * Loads, shares and draws game images. getImage keeps one Bitmap per name in a reference-counted
 * map and hands each caller a new Image around it. Gray and transformed variants are cached the
 * same way under derived names, and releaseImage1 lowers a count and drops the entry when it
 * reaches zero. initUIRes loads fixed interface images into static fields, which the drawing
 * helpers for VIP badges, the talk dialog and arrow tips then use. All map access is synchronized
 * on the map itself.
 */
package com.talritia.loong.image;

import android.util.Log;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.stringdraw.StringDraw;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.ResourcePackage;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Scale9Image;

public class ImageManager {
	
	/**
	 * drawTalkDialog cycles this through 0..20; values 11 to 20 show the raised finger and 0 to 10
	 * the pressed one, giving 11 frames down and then 10 up.
	 */
	public static int count = 0; // 手指动画帧计数

	/**
	 * Maps a name, or a derived name such as name_Gray, to its shared Bitmap and its count.
	 */
	private static Map<String, ImageWapper> imgCache = new HashMap<String, ImageWapper>();
	
	/**
	 * Loads the source through getImage, then looks up the name plus _Gray, for example hero_Gray.
	 * On a miss the gray image is built and its bitmap stored; on a hit a new Image wraps the
	 * stored bitmap. Either way the variant's count goes up by one.
	 */
	public static Image getGrayImage(String name)
	{
		Image img=getImage(name);
		String tname=name+"_Gray";
		synchronized(imgCache)
		{
			ImageWapper iw=imgCache.get(tname);
			if(iw==null){
				// The gray bitmap is built from the freshly loaded source only on the first
				// request for this key.
				img=Image.createGrayImage(img);
				img.setName(tname);
				iw = new ImageWapper(img.getBitmap());
				imgCache.put(tname, iw);
			}else{
				img=Image.createImage(iw.getBitmap());
				img.setName(tname);				
			}
			iw.retain();
			releaseImage(name);

			return img;
		}
	}
	
	/**
	 * Works like getGrayImage with the key name_trans, for example hero_2 for trans 2; each
	 * distinct trans value is cached separately.
	 */
	public static Image getTransImage(String name,int trans)
	{
		Image img=getImage(name);
		String tname=name+"_"+trans;
		synchronized(imgCache)
		{
			ImageWapper iw=imgCache.get(tname);
			if(iw==null){
				img=Image.createTransImage(img,trans);
				img.setName(tname);
				iw = new ImageWapper(img.getBitmap());
				imgCache.put(tname, iw);
			}
			else{
				img=Image.createImage(iw.getBitmap());
				img.setName(tname);				
			}
			
			iw.retain();
			releaseImage(name);
			return img;
		}
	}

	/**
	 * 读取一张图片
	 */
	public static Image getImage(String name, boolean optimize) {
		// Only the first load uses the optimize flag; later calls for the same name reuse the
		// cached bitmap whatever flag they pass.
		synchronized (imgCache) {
			ImageWapper iw = imgCache.get(name);

			if (iw == null) {
				Image img = Image.createImage(LoongActivity.instance, name,  optimize);
				// A failed load returns null and caches nothing, so the next call tries again.
				if (img == null) return null;
				img.setName(name);
				iw = new ImageWapper(img.getBitmap());
				imgCache.put(name, iw);
				// The first caller's reference brings the count to 1.
				iw.retain();
				return img;
			} else {
				// Each hit wraps the cached Bitmap in a new Image named after the key and counts
				// one more reference.
				Image img=Image.createImage(iw.getBitmap());
				img.setName(name);
				iw.retain();

				return img;
			}
		}
	}

	public static Image getImage(String resPath) {
		return getImage(resPath, true);
	}

	public static void releaseImage(String name) {
	}

	/**
	 * Releases this Image object only; the counts in imgCache stay as they are.
	 */
	public static void releaseImage(Image img) {
		if(img!=null)
		{
			img.release();
		}
	}

	public static void releaseImage(Image[] img) {
	}
	
	/**
	 * Returns true only when the count reaches zero and the entry is removed. Because a wrapper's
	 * count never goes below zero, an entry already at zero is also removed here; an unknown name
	 * returns false.
	 */
	public static boolean releaseImage1(String name) {
		synchronized (imgCache) {
			ImageWapper iw = imgCache.get(name);
			if (iw != null) {
				if (iw.release() == 0) {
					imgCache.remove(name);
					Log.i("release", "release image [" + name + "]");
					return true;
				}
			}
			return false;
		}
	}
	
	public static ResourcePackage portraitResource;
	public static ResourcePackage imageResource;
	static public Image tip_bg;
	public static Scale9Image gameitem_panel_bg, gameitem_panel_bg_sel;

	public static Image icon_credit; // 银币
	public static Image icon_money; // 铜钱
	public static Image icon_cents; // 碎片
	public static Image obj_btn, obj_btn_pressed, img_pet_shadow,
			img_blood_shadow, img_hpbar_fill, img_mpbar_fill, tilitianchong,
			tilidi, itembg, fingerdown, fingerup;

	public static Image battle_rage_0, battle_rage_1, battle_rage_2, battle_rage_3, signinupBtn_bg0;
	public static Image[] tipArrows;
	/**
	 * Text offsets as percentages of the arrow image size, indexed by arrowDir.
	 */
	private final static int[] tipTextOffset = new int[] { 68, 60, 35, 38 };

	/**
	 * Draws the vip_text image, then one vip_number_ image per decimal digit to its right, and
	 * returns the total width plus 2. For level 12 it draws vip_number_1 and vip_number_2 and
	 * returns the text width plus both digit widths plus 2.
	 */
	public static int drawVipLevel(Graphics g, int vipLevel, int x, int y) {

		Image vip_text = getImage("vip_text");

		int ret = vip_text.getWidth();

		g.drawImage(vip_text, x, y, Graphics.TOP | Graphics.LEFT);

		int numberX = x + ret;
		String vipStr = String.valueOf(vipLevel);
		for (int index = 0; index < vipStr.length(); index++) {
			String sn = vipStr.substring(index, index + 1);
			Image vip_number = getImage("vip_number_" + sn);
			g.drawImage(vip_number, numberX, y);
			numberX += vip_number.getWidth();
			ret += vip_number.getWidth();
		}

		ret += 2;
		return ret;
	}

	/**
	 * Draws the same badge as drawVipLevel, but level 0 draws nothing and returns just 2.
	 */
	public static int drawVipLevelForChat(Graphics g, int vipLevel, int x, int y) {

		int ret = 0;

		if (vipLevel != 0) {
			Image vip_text = getImage("vip_text");

			ret = vip_text.getWidth();

			g.drawImage(vip_text, x, y, Graphics.TOP | Graphics.LEFT);

			int numberX = x + ret;
			String vipStr = String.valueOf(vipLevel);
			for (int index = 0; index < vipStr.length(); index++) {
				String sn = vipStr.substring(index, index + 1);
				Image vip_number = getImage("vip_number_" + sn);
				g.drawImage(vip_number, numberX, y);
				numberX += vip_number.getWidth();
				ret += vip_number.getWidth();
			}

		}
		ret += 2;
		return ret;
	}

	/**
	 * 加载各种UI元件 这些在游戏中一旦加载 就不会释放
	 */
	public static void initUIRes() {
		// These images are loaded straight from resources into static fields rather than through
		// imgCache, so releaseImage1 never affects them.
		try {
			battle_rage_0 = Image.createImage(LoongActivity.instance, R.drawable.battle_rage_0);
			battle_rage_1 = Image.createImage(LoongActivity.instance, R.drawable.battle_rage_1);
			battle_rage_2 = Image.createImage(LoongActivity.instance, R.drawable.battle_rage_2);
			battle_rage_3 = Image.createImage(LoongActivity.instance, R.drawable.battle_rage_3);
			signinupBtn_bg0 = Image.createImage(LoongActivity.instance, R.drawable.signinup_btn_bg0);

			// 上、左箭头由下、右箭头变换得到
			tipArrows = new Image[4];
			tipArrows[2] = Image.createImage(LoongActivity.instance, "arrowdown");
			tipArrows[3] = Image.createImage(LoongActivity.instance, "arrowright");
			tipArrows[0] = Image.createImage(tipArrows[2], 0, 0, tipArrows[2]
					.getWidth(), tipArrows[2].getHeight(),
					1);
			tipArrows[1] = Image.createImage(tipArrows[3], 0, 0, tipArrows[3]
					.getWidth(), tipArrows[3].getHeight(),
					2);

			portraitResource = new ResourcePackage("portrait.img");
			imageResource = new ResourcePackage("imageresource.img");
			tip_bg = Image.createImage(LoongActivity.instance,R.drawable.tip_bg);

			gameitem_panel_bg = new Scale9Image("gameitempanel", -1, -1);
			// Both panel backgrounds use the same split of 10 on every side.
			gameitem_panel_bg.split(10, 10, 10, 10);

			gameitem_panel_bg_sel = new Scale9Image("gameitempanel_sel", -1, -1);
			gameitem_panel_bg_sel.split(10, 10, 10, 10);

			icon_credit = Image.createImage(LoongActivity.instance,R.drawable.huomiao);
			icon_money = Image.createImage(LoongActivity.instance,R.drawable.tongqian);
			icon_cents = Image.createImage(LoongActivity.instance,R.drawable.icon_cents_fragment);
			obj_btn = Image.createImage(LoongActivity.instance,R.drawable.obj_btn);
			obj_btn_pressed = Image.createImage(LoongActivity.instance,R.drawable.obj_btn_pressed);

			
			img_pet_shadow = Image.createImage(LoongActivity.instance,R.drawable.petshadow);
			img_blood_shadow = Image.createImage(LoongActivity.instance,R.drawable.bloodshadow);

			img_hpbar_fill = Image.createImage(LoongActivity.instance,R.drawable.hpbar_fill);
			img_mpbar_fill = Image.createImage(LoongActivity.instance,R.drawable.mpbar_fill);

			tilitianchong = Image.createImage(LoongActivity.instance,R.drawable.tilitianchong);
			tilidi = Image.createImage(LoongActivity.instance,R.drawable.tilidi);
			itembg = Image.createImage(LoongActivity.instance,R.drawable.beibaogekong);
			fingerdown = Image.createImage(LoongActivity.instance,R.drawable.fingerdown);
			fingerup = Image.createImage(LoongActivity.instance,R.drawable.fingerup);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对话消息框.
	 * 
	 * @param graphics
	 *            画布
	 * @param typePos
	 *            弹出类型
	 * @param imgMan
	 *            背景图
	 * @param imgTal
	 *            人像图
	 * @param strTitle
	 *            名称
	 * @param talkStr
	 *            弹出对话文本
	 * @param count
	 *            为Integer.MAX_VALUE时不绘制手指
	 */
	public static void drawTalkDialog(Graphics graphics, int typePos,
			Image imgMan, Image imgTal, String strTitle, StringDraw talkStr,
			int count) {
		// Minus binds tighter than the shift, so this centres the text; for example, a view 800
		// wide and text 300 wide give (800-300)>>1 = 250. Type 0 always overwrites this value, and
		// the other type overwrites it only when talkStr is non-null.
		int textX = World.viewWidth - ((talkStr == null) ? 0 : talkStr.getWidth())>> 1;

		int textY = 0;
		// Resets the clip to the whole view so earlier clipping cannot cut the dialog.
		graphics.setClip(0, 0, World.viewWidth, World.viewHeight);
		int marginX = ResolutionHelper.sharedResolutionHelper().toScaledPixel(50);

		// Type 0 anchors the portrait and background at the bottom-left with the text to the right
		// of the portrait; any other value mirrors this to the bottom-right.
		if (typePos == 0) {
			if (imgTal != null) {
				textX = marginX + imgTal.getWidth();
			} else {
				textX = marginX;
			}

			if (imgMan != null) {
				// Text starts 10 scaled pixels below the background's top edge; without a
				// background, textY stays at 0.
				textY = World.viewHeight - imgMan.getHeight() + ResolutionHelper.sharedResolutionHelper().toScaledPixel(10);
				graphics.drawImage(imgMan, 0, World.viewHeight, 2, Graphics.BOTTOM|Graphics.LEFT);
			}

			graphics.setFont( Utilities.fontBig);
			if (imgTal != null) {
				graphics.drawImage(imgTal, 0, World.viewHeight,Graphics.BOTTOM|Graphics.LEFT);
			}
			graphics.setColor(0xf7ff13);
			if (!strTitle.equals("")) {
				Tool.draw3DString(graphics, strTitle, textX, textY, 0xf7ff13, 0xff0000, Graphics.TOP|Graphics.LEFT);
				graphics.setFont( Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 18));
				graphics.setColor(0xb4b4b4);
				graphics.drawString(Utilities.getLocalizeString(R.string.ImageManager_back),
						textX, textY
								+ ResolutionHelper.sharedResolutionHelper()
										.toScaledPixel(90), Graphics.TOP|Graphics.LEFT);
			}
		} else {
			if (talkStr != null) {
				if (imgTal != null) {
					// Right-aligns the text block so it ends marginX to the left of the portrait.
					textX = World.viewWidth - imgTal.getWidth() - marginX
							- talkStr.getWidth();
				} else {
					textX = World.viewWidth - marginX - talkStr.getWidth();
				}

			}

			if (imgMan != null) {
				textY = World.viewHeight - imgMan.getHeight()
						+ ResolutionHelper.sharedResolutionHelper()
								.toScaledPixel(10);
				graphics.drawImage(imgMan, World.viewWidth,
						World.viewHeight, Graphics.BOTTOM | Graphics.RIGHT);
			}

			graphics.setFont( Utilities.fontBig);
			if (imgTal != null) {
				graphics.drawImage(imgTal, World.viewWidth,
						World.viewHeight, Graphics.BOTTOM | Graphics.RIGHT);
			}
			graphics.setColor(0xf7ff13);
			if (!strTitle.equals("")) {
				Tool.draw3DString(graphics, strTitle, textX, textY, 0xf7ff13, 0xff0000, Graphics.TOP|Graphics.LEFT);
				graphics.setFont( Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 18));
				graphics.setColor(0xb4b4b4);
				graphics.drawString(Utilities.getLocalizeString(R.string.ImageManager_back),
						textX, textY
								+ ResolutionHelper.sharedResolutionHelper()
										.toScaledPixel(90), Graphics.TOP|Graphics.LEFT);
			}
		}
		graphics.setColor(0xfbf8f8);
		// Body text goes one big-font line plus 10 scaled pixels below the title position, whether
		// or not a title was drawn.
		textY = textY + Utilities.fontBig.getHeight()
				+ ResolutionHelper.sharedResolutionHelper().toScaledPixel(10);
		graphics.setFont( Utilities.font);

		if (talkStr != null) {
			talkStr.draw3D(graphics, textX, textY, 0xfbf8f8, 0,
					Tool.DRAW3D_STRING_BEST);
			// Moves x past the body text so the finger appears right after it.
			textX = textX + talkStr.getWidth();
		}

		if (count != Integer.MAX_VALUE) {
			// The static counter advances once per call, so the finger animates at whatever rate
			// the caller redraws.
			ImageManager.count += 1;

			if (ImageManager.count > 20) {
				ImageManager.count = 0;
			}

			if (ImageManager.count > 10) {
				graphics.drawImage(fingerup, textX,
						World.viewHeight - fingerup.getHeight()
								- ResolutionHelper.sharedResolutionHelper()
										.toScaledPixel(15));
			} else if (ImageManager.count >= 0) {
				graphics.drawImage(fingerdown, textX,
						World.viewHeight
								- fingerdown.getHeight()
								- ResolutionHelper.sharedResolutionHelper()
										.toScaledPixel(15));
			}
		}
	}

	/**
	 * Draws an arrow image beside sourceBound, 5 plus tipArrowAdd pixels away, with the tip text
	 * centred on it. arrowDir picks the arrow and side as the case labels give; it must be 0 to 3,
	 * and initUIRes must already have run. The text position is the arrow anchor moved by a
	 * percentage of the arrow size from tipTextOffset. For case 0 with a 40-pixel arrow, 40*68/100
	 * truncates to 27, so the text sits 27 below the arrow top; case 2 uses 100 minus the offset,
	 * giving 40*65/100 = 26 above the bottom.
	 */
	public static void drawTipWithArrow(Graphics g, String tip,
			Rectangle sourceBound, int tipArrowAdd, int arrowDir,
			int tipFtColor, int tipBgColor) {

		int tipx = 0;
		int tipy = 0;
		int txtx = 0;
		int txty = 0;
		int anchor = Graphics.TOP | Graphics.LEFT;
		Image tipImg = tipArrows[arrowDir];
		switch (arrowDir) {
		case 0:// down
			tipx = sourceBound.x + sourceBound.width / 2;
			tipy = sourceBound.y + sourceBound.height + 5 + tipArrowAdd;
			txtx = tipx;
			txty = tipy
					+ (int) ((double) tipImg.getHeight()
							* (double) tipTextOffset[0] / 100);

			anchor = Graphics.HCENTER | Graphics.TOP;
			break;
		case 1:// right
			tipx = sourceBound.x + sourceBound.width + 5 + tipArrowAdd;
			tipy = sourceBound.y + sourceBound.height / 2;
			anchor = Graphics.VCENTER | Graphics.LEFT;
			txtx = tipx
					+ (int) ((double) tipImg.getWidth()
							* (double) tipTextOffset[1] / 100);
			txty = tipy;
			break;
		case 2:// up
			tipx = sourceBound.x + sourceBound.width / 2;
			tipy = sourceBound.y - 5 - tipArrowAdd;
			anchor = Graphics.HCENTER | Graphics.BOTTOM;
			txtx = tipx;
			txty = tipy
					- (int) ((double) tipImg.getHeight()
							* (double) (100 - tipTextOffset[2]) / 100);
			break;
		case 3:// left
			tipx = sourceBound.x - 5 - tipArrowAdd;
			tipy = sourceBound.y + sourceBound.height / 2;
			anchor = Graphics.VCENTER | Graphics.RIGHT;
			txtx = tipx
					- (int) ((double) tipImg.getWidth()
							* (double) (100 - tipTextOffset[3]) / 100);
			txty = tipy;
			break;
		}

		g.drawImage(tipImg, tipx, tipy, anchor);
		// Moves y down by half the current font height, for example 9 for an 18-pixel font, before
		// drawing the text.
		txty += g.getFont().getHeight() >> 1;

		Tool.draw3DString(g, tip, txtx, txty, tipFtColor, tipBgColor,
				Graphics.HCENTER);
	}
	

}
