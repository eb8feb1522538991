package com.talritia.loong.ui.widget;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The cells of a ListPanel (top down) or TabPanel (left to right): one per ContentItem of its
 * ContentProvider (refresh runs initProvider), scrolled along that axis by dragging when they do
 * not fit.
 *
 * A tap on a cell selects it and fires 8, eventX = the cell's index plus the panel's first number,
 * pointX/pointY = the tap point.
 */
public abstract class ItemStrip extends Widget {

	protected ContentProvider provider;

	/**
	 * The index within the strip, without firstNumber.
	 */
	protected int selection;

	/**
	 * Cell sizes along the axis for the current width and font; null until the next paint lays
	 * the cells out.
	 */
	protected int[] cellSizes;

	/**
	 * Scroll offset along the axis, 0 or negative.
	 */
	private int scroll;
	private int pressScroll;

	private final boolean vertical;
	/**
	 * Added to the index in event 8, so a panel numbered from 1 reports its first cell as 1.
	 */
	private final int firstNumber;

	protected ItemStrip(boolean vertical, int firstNumber) {
		super();
		this.vertical = vertical;
		this.firstNumber = firstNumber;
		initHandler();
	}

	public void setContentProvider(ContentProvider provider) {
		this.provider = provider;
		refresh();
	}

	public void refresh() {
		provider.initProvider();
		// The sizes are dropped so the next paint lays the cells out again. Until then taps hit
		// nothing and drags do not scroll.
		cellSizes = null;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// A different font changes the cell sizes as well.
		cellSizes = null;
	}

	/**
	 * Lays the cells out for the current width and font; returns their sizes along the axis.
	 */
	protected abstract int[] layout();

	protected Vector items() {
		// Without a provider the list is empty, so the layout has no cells.
		return provider == null ? new Vector() : provider.getItems();
	}

	protected static boolean hasText(String s) {
		return s != null && s.length() > 0;
	}

	private int start() {
		return (vertical ? getY() : getX()) + scroll;
	}

	private void scrollTo(int s) {
		int total = 0;
		for(int i = 0; i < cellSizes.length; i++) {
			total += cellSizes[i];
		}
		// With a height of 300 and cells totalling 450, the scroll range is -150 to 0.
		int min = Math.min(0, (vertical ? getHeight() : getWidth()) - total);
		scroll = Math.max(min, Math.min(0, s));
	}

	/**
	 * The cell under a screen point, or -1.
	 */
	private int cellAt(int px, int py) {
		// No cell can be hit before the first layout.
		if(cellSizes == null || !getAbsoluteBound().containsPoint(px, py)) {
			return -1;
		}
		int p = vertical ? py : px;
		int s = start();
		for(int i = 0; i < cellSizes.length; i++) {
			// The ranges are half-open, so a point on a boundary belongs to the later cell.
			if(p >= s && p < s + cellSizes[i]) {
				return i;
			}
			s += cellSizes[i];
		}
		return -1;
	}

	private void initHandler() {
		addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				switch(e.event) {
				case 1:
					pressScroll = scroll;
					break;
				case 2:
					// eventX/eventY is where the press began.
					if(cellSizes != null && getAbsoluteBound().containsPoint(e.param.eventX, e.param.eventY)) {
						scrollTo(pressScroll + (vertical ? e.param.pointY - e.param.eventY
								: e.param.pointX - e.param.eventX));
					}
					break;
				case 3:
					int cell = cellAt(e.param.pointX, e.param.pointY);
					if(cell >= 0) {
						selection = cell;
						EventParam p = new EventParam(cell + firstNumber, 0, null);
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

	/**
	 * Lays the cells out when needed and clips to the widget; returns where the first cell starts
	 * on the screen along the axis.
	 */
	protected int beginPaint(Graphics g) {
		if(cellSizes == null) {
			// The layout runs once after each refresh or font change, not on every paint.
			cellSizes = layout();
		}
		clipTo(g, getAbsoluteBound());
		// Clamped again, since the size or the cells may have changed since the last drag.
		scrollTo(scroll);
		return start();
	}
}
