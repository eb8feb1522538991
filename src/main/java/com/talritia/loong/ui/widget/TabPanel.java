package com.talritia.loong.ui.widget;

import com.talritia.loong.graphics.data.Rectangle;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;

import java.util.Vector;

import javax.microedition.lcdui.Font;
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
public class TabPanel extends Widget {

	private static final int PAD = 10;

	private ContentProvider provider;

	private int selection;

	/**
	 * Tab widths for the current font; null until the next paint measures them.
	 */
	private int[] tabWidths;

	/**
	 * Horizontal scroll offset, 0 or negative.
	 */
	private int scrollX;
	private int pressScrollX;

	public TabPanel() {
		super();
		initHandler();
	}

	public void setContentProvider(ContentProvider provider) {
		this.provider = provider;
		refresh();
	}

	public void refresh() {
		provider.initProvider();
		tabWidths = null;
	}

	public void setSelection(int index) {
		selection = index;
		fireEvent(9, new EventParam(index, 0, null));
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		tabWidths = null;
	}

	private Vector items() {
		return provider == null ? new Vector() : provider.getItems();
	}

	private void measure() {
		Vector items = items();
		tabWidths = new int[items.size()];
		for(int i = 0; i < tabWidths.length; i++) {
			ContentItem item = (ContentItem) items.elementAt(i);
			int w = font.stringWidth(item.getTitle() == null ? "" : item.getTitle());
			if(hasText(item.getSubTitle1())) {
				w = Math.max(w, Utilities.fontSmall.stringWidth(item.getSubTitle1()));
			}
			tabWidths[i] = Math.max(provider.getImageColumnWidth(), w + PAD * 2);
		}
	}

	private static boolean hasText(String s) {
		return s != null && s.length() > 0;
	}

	private void scrollTo(int x) {
		int total = 0;
		for(int i = 0; i < tabWidths.length; i++) {
			total += tabWidths[i];
		}
		int min = Math.min(0, getWidth() - total);
		scrollX = Math.max(min, Math.min(0, x));
	}

	/**
	 * The tab under a screen point, or -1.
	 */
	private int tabAt(int px, int py) {
		if(tabWidths == null || !getAbsoluteBound().containsPoint(px, py)) {
			return -1;
		}
		int x = getX() + scrollX;
		for(int i = 0; i < tabWidths.length; i++) {
			if(px >= x && px < x + tabWidths[i]) {
				return i;
			}
			x += tabWidths[i];
		}
		return -1;
	}

	private void initHandler() {
		addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				switch(e.event) {
				case 1:
					pressScrollX = scrollX;
					break;
				case 2:
					// eventX/eventY is where the press began.
					if(tabWidths != null && getAbsoluteBound().containsPoint(e.param.eventX, e.param.eventY)) {
						scrollTo(pressScrollX + e.param.pointX - e.param.eventX);
					}
					break;
				case 3:
					int tab = tabAt(e.param.pointX, e.param.pointY);
					if(tab >= 0) {
						selection = tab;
						EventParam p = new EventParam(tab, 0, null);
						p.pointX = e.param.pointX;
						p.pointY = e.param.pointY;
						fireEvent(8, p);
					}
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void paintWidget(Graphics g) {
		if(tabWidths == null) {
			measure();
		}
		if(parent != null) {
			parent.clip(g, new Rectangle(getX(), getY(), getWidth(), getHeight()));
		} else {
			g.setClip(getX(), getY(), getWidth(), getHeight());
		}
		scrollTo(scrollX);

		Vector items = items();
		int x = getX() + scrollX;
		int y = getY();
		int h = getHeight();
		for(int i = 0; i < tabWidths.length; i++) {
			ContentItem item = (ContentItem) items.elementAt(i);
			int w = tabWidths[i];

			g.setColor(i == selection ? 0xBC8C5E : 0x6F3E20);
			g.fillRoundRect(x + 1, y, w - 2, h, 8, 8);
			g.setColor(i == selection ? 0xF3C369 : 0x331107);
			g.drawRoundRect(x + 1, y, w - 3, h - 1, 8, 8);

			int color = item.getColor() == -1 ? ftColor : item.getColor();
			String title = item.getTitle() == null ? "" : item.getTitle();
			g.setFont(font);
			if(hasText(item.getSubTitle1())) {
				int top = y + (h - font.getHeight() - Utilities.fontSmall.getHeight() - 2) / 2;
				Tool.draw3DString(g, title, x + w / 2, top, color, 0, Graphics.TOP | Graphics.HCENTER);
				g.setFont(Utilities.fontSmall);
				Tool.draw3DString(g, item.getSubTitle1(), x + w / 2, top + font.getHeight() + 2, 0xffffff, 0,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				Tool.draw3DString(g, title, x + w / 2, y + h / 2, color, 0, Graphics.VCENTER | Graphics.HCENTER);
			}
			x += w;
		}
	}
}
