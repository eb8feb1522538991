package com.talritia.loong.ui.widget;

import com.galvoria.loong.common.Tool;

import javax.microedition.lcdui.Graphics;

/**
 * 按钮. Shows its background image; the title, centred, only when it has no image or with
 * STYLE_FORCE_DRAWTITLE. Pressed and normal looks are the handlers' business: they swap the
 * image on 32768 and 32769 and act on 3.
 */
public class Button extends Widget {

	public Button(String id, String title) {
		super(id, title, STYLE_NONE);
	}

	@Override
	public void paintWidget(Graphics g) {
		// An empty title draws nothing. An image without STYLE_FORCE_DRAWTITLE is the whole look,
		// so the title is not drawn over it.
		if(title.equals("") || (hasBackgroudImage() && !testStyleFlag(STYLE_FORCE_DRAWTITLE))) {
			return;
		}
		g.setFont(font);
		// Anchored on the centre point of the bound.
		Tool.draw3DString(g, title, getX() + getWidth() / 2, getY() + getHeight() / 2, ftColor, bgColor,
				Graphics.HCENTER | Graphics.VCENTER);
	}
}
