/*
 * Draws a single title as 3D-styled text placed inside the widget's bounds according to its right,
 * center, top or bottom style flags, over a filled rounded border. The wrapped-text layout object
 * is built on the first paint and dropped whenever the size or title changes, so the next paint
 * rebuilds it with current values.
 */
package com.talritia.loong.ui.widget;

import com.talritia.loong.stringdraw.StringDraw;
import com.galvoria.loong.common.Tool;

import javax.microedition.lcdui.Graphics;

public class ColorLabel extends Widget {

	private int countWidth;
	private int countHeight;
	private StringDraw sd;

	public ColorLabel(String title) {
		this.title = title;
		this.setStyle(STYLE_TITLE);
		bgColor = 0x000000;
		ftColor = 0xffffff;
	}

	@Override
	public void paintWidget(Graphics g) {

		g.setFont(font);
		g.setColor(ftColor);
		int x = getX() + 2;
		int y = getY();

		// Built here rather than in the constructor so the wrap width (widget width minus 10) uses
		// the width current at paint time.
		if(this.sd == null) {
			this.sd = new StringDraw(this.title, this.getWidth() - 10, -1, font);
		}

		int w = sd.getMaxWidth();

		if( testStyleFlag( STYLE_ANCHOR_RIGHT ) ) {
			x = getX() + getWidth() - w - 5;
		} else if( testStyleFlag(STYLE_HCENTER) ) {
			// Example: widget width 100 and text width 60 give an offset of (100 - 60 - 8) / 2 =
			// 16 from the left edge.
			x = getX() + ( getWidth() - w - 8 ) / 2;
		}

		if( testStyleFlag( STYLE_ANCHOR_BOTTOM ) ) {
			y += getHeight() - sd.getStringHeight(font);
		} else if( testStyleFlag(STYLE_ANCHOR_TOP) ) {
			y = getY() + 2;
		} else {
			y += ( getHeight() - sd.getStringHeight(font) ) / 2;
		}

		sd.draw3D(g,x,y,ftColor,bgColor ,Tool.DRAW3D_STRING_BEST);

	}

	/**
	 * 边框
	 */
	public void paintBorder(Graphics g) {

		g.setColor(0x97633C);
		g.fillRoundRect(getX(), getY(), getWidth() - 1, getHeight() - 1, 2, 2);
		g.setColor(0xFF000000);
		g.drawRoundRect(getX(), getY(), getWidth() - 1, getHeight() - 1, 2, 2);

	}

	public void computeSize() {
		super.computeSize();
		this.sd = null;
	}

	public void setTitle(String title) {
		super.setTitle(title);
		this.sd = null;
	}
}
