package com.talritia.loong.ui.widget;

import com.galvoria.loong.common.Tool;

import javax.microedition.lcdui.Graphics;

/**
 * 标签: its title in one line over its background image, placed like ColorLabel's text (left,
 * STYLE_HCENTER or STYLE_ANCHOR_RIGHT; centred, STYLE_ANCHOR_TOP or STYLE_ANCHOR_BOTTOM),
 * outlined in the background colour.
 */
public class Label extends Widget {

	public Label(String title) {
		super("", title, STYLE_TITLE);
	}

	@Override
	public void paintWidget(Graphics g) {
		// An empty title draws nothing at all, not even the outline.
		if(title.equals("")) {
			return;
		}
		int anchor;
		int x;
		if(testStyleFlag(STYLE_ANCHOR_RIGHT)) {
			anchor = Graphics.RIGHT;
			x = getX() + getWidth() - 2;
		} else if(testStyleFlag(STYLE_HCENTER)) {
			anchor = Graphics.HCENTER;
			x = getX() + getWidth() / 2;
		} else {
			anchor = Graphics.LEFT;
			x = getX() + 2;
		}
		int y;
		if(testStyleFlag(STYLE_ANCHOR_BOTTOM)) {
			anchor |= Graphics.BOTTOM;
			// The bottom anchor sits flush on the bottom edge, while the other edges keep a
			// 2-pixel inset.
			y = getY() + getHeight();
		} else if(testStyleFlag(STYLE_ANCHOR_TOP)) {
			anchor |= Graphics.TOP;
			y = getY() + 2;
		} else {
			anchor |= Graphics.VCENTER;
			y = getY() + getHeight() / 2;
		}
		g.setFont(font);
		// The title is drawn in ftColor and outlined in bgColor.
		Tool.draw3DString(g, title, x, y, ftColor, bgColor, anchor);
	}
}
