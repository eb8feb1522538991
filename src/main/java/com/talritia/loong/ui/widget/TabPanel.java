package com.talritia.loong.ui.widget;

import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 页签: one tab per ContentItem of its ContentProvider (refresh runs initProvider), left to right,
 * as high as the widget and as wide as the title needs, at least getImageColumnWidth. A tab shows
 * its title (colour -1 = the widget's ftColor) and, under it, subtitle 1. The strip scrolls when
 * dragged if the tabs are wider than the widget. Tab 0 is selected at first.
 *
 * A tap on a tab selects it and fires 8, eventX = tab index counted from 0, pointX/pointY = the
 * tap point. setSelection selects a tab from code and fires 9 with eventX = the index.
 */
public class TabPanel extends ItemStrip {

	private static final int PAD = 10;

	public TabPanel() {
		super(false, 0);
	}

	public void setSelection(int index) {
		selection = index;
		// Fires on every call, even when the index is unchanged.
		fireEvent(9, new EventParam(index, 0, null));
	}

	/**
	 * Each tab as wide as its title needs, at least getImageColumnWidth.
	 */
	@Override
	protected int[] layout() {
		Vector items = items();
		int[] tabWidths = new int[items.size()];
		for(int i = 0; i < tabWidths.length; i++) {
			ContentItem item = (ContentItem) items.elementAt(i);
			int w = font.stringWidth(item.getTitle() == null ? "" : item.getTitle());
			if(hasText(item.getSubTitle1())) {
				w = Math.max(w, Utilities.fontSmall.stringWidth(item.getSubTitle1()));
			}
			// The width is the wider of title and subtitle plus PAD on each side, at least the
			// column width; for example, with a column of 80, a 50 title gives 80 and a 90 title
			// gives 110.
			tabWidths[i] = Math.max(provider.getImageColumnWidth(), w + PAD * 2);
		}
		return tabWidths;
	}

	@Override
	public void paintWidget(Graphics g) {
		int x = beginPaint(g);
		Vector items = items();
		int y = getY();
		int h = getHeight();
		for(int i = 0; i < cellSizes.length; i++) {
			ContentItem item = (ContentItem) items.elementAt(i);
			int w = cellSizes[i];

			// The selected tab gets a lighter fill and a brighter outline.
			g.setColor(i == selection ? 0xBC8C5E : 0x6F3E20);
			// Inset 1 pixel on each side, leaving a seam between neighbouring tabs.
			g.fillRoundRect(x + 1, y, w - 2, h, 8, 8);
			g.setColor(i == selection ? 0xF3C369 : 0x331107);
			// A MIDP outline covers width + 1 pixels, so w - 3 matches the w - 2 fill.
			g.drawRoundRect(x + 1, y, w - 3, h - 1, 8, 8);

			int color = item.getColor() == -1 ? ftColor : item.getColor();
			String title = item.getTitle() == null ? "" : item.getTitle();
			g.setFont(font);
			if(hasText(item.getSubTitle1())) {
				// The title and subtitle are centred as one block; for example, with h 40, a 16
				// font and a 12 small font, (40 - 16 - 12 - 2) / 2 = 5.
				int top = y + (h - font.getHeight() - Utilities.fontSmall.getHeight() - 2) / 2;
				Tool.draw3DString(g, title, x + w / 2, top, color, 0, Graphics.TOP | Graphics.HCENTER);
				g.setFont(Utilities.fontSmall);
				Tool.draw3DString(g, item.getSubTitle1(), x + w / 2, top + font.getHeight() + 2, 0xffffff, 0,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				Tool.draw3DString(g, title, x + w / 2, y + h / 2, color, 0, Graphics.VCENTER | Graphics.HCENTER);
			}
			// cellSizes holds tab widths here, laid left to right.
			x += w;
		}
	}
}
