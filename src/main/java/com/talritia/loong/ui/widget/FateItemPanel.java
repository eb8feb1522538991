/*
 * Draws a list cell that shows a fate item for sale: a panel background that changes when
 * selected, an empty slot image, and, once setItem has given it a Fate, its icon, quality-coloured
 * name and a price line. setItem and setPrice only store values that paintWidget reads on the next
 * draw, and release frees the slot image loaded in the constructor.
 */
package com.talritia.loong.ui.widget;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.item.Fate;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Scale9Image;

public class FateItemPanel extends Widget
{

	private Image itembg;

	/**
	 * Price shown under the name; it is drawn only while a fate is set.
	 */
	private int centsCount = 0;
	private Fate fateCents = null;

	public FateItemPanel(String id) {
		super(id, "", STYLE_BORDER);
		initImage();
	}

	private void initImage(){
		itembg = ImageManager.getImage("beibaogekong");
	}

	public void release()
	{
		super.release();
		if(itembg!=null){
			ImageManager.releaseImage(itembg.getName());
		}
	}

	public void paintWidget(Graphics g)
	{
		// Content area starts 4 pixels inside the widget; the slot image is then centred
		// vertically in height minus 9.
		int x = getX()+4;
		int y = getY()+4;
		int m_w = getWidth() - 9;
		int m_h = getHeight() - 9;

		Scale9Image img = ImageManager.gameitem_panel_bg;
		if(isSelected())
			img = ImageManager.gameitem_panel_bg_sel;

		img.setWidthAndHeight(getWidth(), getHeight());
		g.drawImage(img.getImage(), getX(), getY());

		x += 6;
		// Icon centre is x + half the slot width, e.g. widget x 0 and slot width 60 give 10 + 30 =
		// 40, and the text then starts at 10 + 60 + 2 = 72.
		int iconx = x + (itembg.getWidth() >> 1);
		int icony = y + (m_h >> 1);
		g.drawImage(itembg, iconx, icony, Graphics.HCENTER | Graphics.VCENTER);

		x += itembg.getWidth() + 2;

		if(fateCents != null)
		{
			fateCents.drawIcon(g, iconx, icony, Graphics.HCENTER | Graphics.VCENTER);

			// Clipping to the widget bounds, through the parent when there is one, keeps a long
			// name or price from drawing outside this cell.
			if(parent != null)
				parent.clip(g, new Rectangle(getX(), getY(), getWidth(), getHeight()));
			else
				g.setClip(getX(), getY(), getWidth(), getHeight());

			g.setFont(Utilities.font);
			// 名称
			{

				Tool.draw3DString(g, fateCents.name, x, y, Tool.getQuanlityColor(fateCents.quality),
						0);

				g.setFont(Utilities.fontSmall);
				// The price line starts one name-font height plus 7 pixels below the name and uses
				// the small font.
				y += Utilities.font.getHeight() + 7;
			}

			{
				int moneyColor = 0x00ff00;
				Image icon = ImageManager.icon_cents;
				if(icon != null)
					g.drawImage(icon, x, y + g.getFont().getHeight() / 2, Graphics.LEFT
							| Graphics.VCENTER);

				// The price text shifts right by the coin icon's width plus 5 when the icon is
				// loaded, and starts at x when it is not.
				String moneyStr = Utilities.getMoneyString(centsCount);
				Tool.draw3DString(g, moneyStr, x
						+ (icon == null ? 0 : icon.getWidth() + 5), y, moneyColor, 0);
				y += g.getFont().getHeight() + 5;
			}

		}

	}

	public void paintBorder(Graphics g)
	{
		super.paintBorder(g);
	}

	public void setItem(Fate fate){
		fateCents = fate;
	}

	public void setPrice(int centsCount){
		this.centsCount = centsCount;
	}

}
