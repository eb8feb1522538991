package com.talritia.loong.ui.widget;

import com.talritia.loong.image.ImageManager;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.image.ImageSet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 表格: a grid of item cells filled from a GridContentProvider. Cells are laid out in rows from
 * the top left, as many per row as fit the width (empty slot image "beibaogekong" plus a gap),
 * and the grid scrolls vertically when dragged. Open cells show the slot, the icon and the count
 * (above 1); locked cells (index >= initOpenSize) show a grey slot, or nothing when
 * setShowEmptyGrid(false). MODE_STRING widens each cell to show the title and subtitles right of
 * the icon.
 *
 * Events: a tap on a cell selects it and fires 8 on the grid, eventX = cell index (from 0),
 * pointX/pointY = the tap point. Every cell is also a Widget (getGridItems, id "griditem" + index,
 * kept across refreshes): a press on a cell fires 14 on it, and a release on another cell (of any
 * grid in the same window) fires 11 on that cell with eventParam = the pressed cell. Both carry
 * eventX = the index of the cell fired on.
 */
public class GridPanel extends Widget {

	/**
	 * 显示格子的标题.
	 */
	public static final int MODE_STRING = 1;

	/**
	 * Space between cells, and half of it around the grid.
	 */
	private static final int GAP = 8;

	private GridContentProvider provider;

	private int mode;

	/**
	 * Locked cells show a grey slot unless this is turned off.
	 */
	private boolean showEmptyGrid = true;

	private Image slot;

	private Image lockedSlot;

	/**
	 * What refresh read from the provider; the per-cell arrays hold the open cells only.
	 */
	private int gridSize;
	private int openSize;
	private ImageSet[] icons = new ImageSet[0];
	private String[] titles;
	private int[] titleColors;
	private String[] subTitles1;
	private int[] subTitle1Colors;
	private String[] subTitles2;
	private int[] subTitle2Colors;
	private int[] counts;

	private Widget[] gridItems = new Widget[0];

	private int selection = -1;

	/**
	 * Vertical scroll offset, 0 or negative.
	 */
	private int scrollY;
	private int pressScrollY;
	private int pressCell = -1;

	public GridPanel(String id, GridContentProvider provider) {
		super(id, "", STYLE_NONE);
		this.provider = provider;
		slot = ImageManager.getImage("beibaogekong");
		// A grey copy for locked cells. Both images are given back in release.
		lockedSlot = ImageManager.getGrayImage("beibaogekong");
		initHandler();
	}

	@Override
	public void release() {
		super.release();
		// Each image is given back by name, pairing the two gets in the constructor.
		ImageManager.releaseImage(slot.getName());
		ImageManager.releaseImage(lockedSlot.getName());
	}

	public void setContentProvider(GridContentProvider provider) {
		this.provider = provider;
		// A new provider is read at once. setMode and setShowEmptyGrid take effect only at the
		// next paint.
		refresh();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setShowEmptyGrid(boolean showEmptyGrid) {
		this.showEmptyGrid = showEmptyGrid;
	}

	public Widget[] getGridItems() {
		return gridItems;
	}

	/**
	 * Reads the provider again. Only the open cells' getters are called.
	 */
	public void refresh() {
		gridSize = provider.initGridSize();
		// The open count is capped at the grid size, so 12 open of 10 cells gives 10 and the
		// arrays never outgrow the cells.
		openSize = Math.min(provider.initOpenSize(), gridSize);

		icons = new ImageSet[openSize];
		titles = new String[openSize];
		titleColors = new int[openSize];
		subTitles1 = new String[openSize];
		subTitle1Colors = new int[openSize];
		subTitles2 = new String[openSize];
		subTitle2Colors = new int[openSize];
		counts = new int[openSize];
		for(int i = 0; i < openSize; i++) {
			icons[i] = provider.getGridIcon(i);
			titles[i] = provider.getGridTitle(i);
			titleColors[i] = provider.getGridTitleColor(i);
			subTitles1[i] = provider.getGridSubTitle1(i);
			subTitle1Colors[i] = provider.getGridSubTitle1Color(i);
			subTitles2[i] = provider.getGridSubTitle2(i);
			subTitle2Colors[i] = provider.getGridSubTitle2Color(i);
			counts[i] = provider.getGridItemCount(i);
		}

		// Existing cell widgets are kept, with the handlers added to them.
		if(gridItems.length != gridSize) {
			Widget[] items = new Widget[gridSize];
			for(int i = 0; i < gridSize; i++) {
				// Widgets are kept by index and new ones continue the numbering, so "griditem" + i
				// always sits at index i. Shrinking drops the trailing widgets.
				items[i] = i < gridItems.length ? gridItems[i] : new GridItem("griditem" + i);
			}
			gridItems = items;
		}
	}

	private int cellWidth() {
		// A MODE_STRING cell is three slots wide to make room for text. Its height stays one slot.
		return mode == MODE_STRING ? slot.getWidth() * 3 : slot.getWidth();
	}

	private int columns() {
		// n cells and n-1 gaps fit when n <= (W+GAP)/(cw+GAP). For example, width 300 and slot 60
		// give 308/68 = 4. There is always at least one column.
		return Math.max(1, (getWidth() + GAP) / (cellWidth() + GAP));
	}

	/**
	 * Left edge of column 0, relative to the grid: the columns are centred.
	 */
	private int left() {
		int cols = columns();
		// With 4 columns of 60 the cells use 4*68-8 = 264, so the left edge is (300-264)/2 = 18.
		return (getWidth() - cols * (cellWidth() + GAP) + GAP) / 2;
	}

	private int contentHeight() {
		// Rounded-up division: 10 cells in 4 columns make 3 rows, or 3*68 = 204 pixels, with half
		// a gap above and below.
		int rows = (gridSize + columns() - 1) / columns();
		return rows * (slot.getHeight() + GAP);
	}

	private void scrollTo(int y) {
		// Content shorter than the grid gives 0, so the grid does not scroll.
		int min = Math.min(0, getHeight() - contentHeight());
		scrollY = Math.max(min, Math.min(0, y));
	}

	/**
	 * The cell under a screen point, or -1 (gaps and points outside the grid hit no cell).
	 */
	int cellAt(int px, int py) {
		if(!getAbsoluteBound().containsPoint(px, py)) {
			return -1;
		}
		int x = px - getX() - left();
		// Converts to content coordinates by removing the top half gap and the scroll.
		int y = py - getY() - GAP / 2 - scrollY;
		if(x < 0 || y < 0) {
			return -1;
		}
		int col = x / (cellWidth() + GAP);
		int row = y / (slot.getHeight() + GAP);
		// The remainders reject points in the gaps, and the column check rejects the space right
		// of the last column.
		if(col >= columns() || x % (cellWidth() + GAP) >= cellWidth() || y % (slot.getHeight() + GAP) >= slot.getHeight()) {
			return -1;
		}
		int cell = row * columns() + col;
		// Points in the last row past the final cell hit nothing.
		return cell < gridSize ? cell : -1;
	}

	private static EventParam cellParam(int cell, EventParam p) {
		// eventY is 0 and eventParam is null. The touch point is copied so handlers still know
		// where the touch was.
		EventParam param = new EventParam(cell, 0, null);
		param.pointX = p.pointX;
		param.pointY = p.pointY;
		return param;
	}

	private void initHandler() {
		addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				switch(e.event) {
				case 1:
					pressScrollY = scrollY;
					// Remembered until the release (32769), where it becomes the source of a drop.
					pressCell = cellAt(e.param.pointX, e.param.pointY);
					if(pressCell >= 0) {
						// 14 goes to the cell's widget, not to the grid.
						gridItems[pressCell].fireEvent(14, cellParam(pressCell, e.param));
					}
					break;
				case 2:
					// Drags scroll the grid the press began in; eventX/eventY is the press point.
					if(getAbsoluteBound().containsPoint(e.param.eventX, e.param.eventY)) {
						scrollTo(pressScrollY + e.param.pointY - e.param.eventY);
					}
					break;
				case 32769:
					if(pressCell >= 0) {
						drop(e.param);
					}
					// Cleared on every release, so a later release without a press on a cell drops
					// nothing.
					pressCell = -1;
					break;
				case 3:
					int cell = cellAt(e.param.pointX, e.param.pointY);
					if(cell >= 0) {
						selection = cell;
						fireEvent(8, cellParam(cell, e.param));
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * The release goes to the pressed grid; the cell under it (of this or another grid) gets 11.
	 */
	private void drop(EventParam p) {
		// Looks in the whole window, so a cell of another grid can be the target.
		Widget target = getRootComposite().findPointBaseWidget(p.pointX, p.pointY);
		if(target instanceof GridPanel) {
			GridPanel grid = (GridPanel) target;
			int cell = grid.cellAt(p.pointX, p.pointY);
			// A release on the pressed cell itself is not a drop.
			if(cell >= 0 && (grid != this || cell != pressCell)) {
				EventParam param = cellParam(cell, p);
				// The dragged cell always belongs to this grid.
				param.eventParam = gridItems[pressCell];
				grid.gridItems[cell].fireEvent(11, param);
			}
		}
	}

	@Override
	public void paintWidget(Graphics g) {
		clipTo(g, getAbsoluteBound());
		// Clamped again because the size or content may have changed since the last drag.
		scrollTo(scrollY);

		int cols = columns();
		int cw = cellWidth();
		int sw = slot.getWidth();
		int sh = slot.getHeight();
		for(int i = 0; i < gridSize; i++) {
			int x = getX() + left() + (i % cols) * (cw + GAP);
			int y = getY() + GAP / 2 + (i / cols) * (sh + GAP) + scrollY;
			// Rows wholly outside the height are skipped; the clip trims rows that are partly
			// visible.
			if(y + sh < getY() || y > getY() + getHeight()) {
				continue;
			}

			// Locked cells have no entries in the per-cell arrays, so they must stop before the
			// arrays are read.
			if(i >= openSize) {
				if(showEmptyGrid) {
					g.drawImage(lockedSlot, x, y);
				}
				continue;
			}

			g.drawImage(slot, x, y);
			if(icons[i] != null) {
				icons[i].drawFrame(g, 0, x + sw / 2, y + sh / 2, 0, Graphics.HCENTER | Graphics.VCENTER);
			}
			if(counts[i] > 1) {
				g.setFont(Utilities.fontSmall);
				// Anchored at the slot's bottom right, inside the slot.
				Tool.draw3DString(g, String.valueOf(counts[i]), x + sw - 4, y + sh - 2, 0xffffff, 0, Graphics.RIGHT | Graphics.BOTTOM);
			}

			if(mode == MODE_STRING) {
				int tx = x + sw + 5;
				int ty = y + 2;
				g.setFont(font);
				if(titles[i] != null && titles[i].length() > 0) {
					Tool.draw3DString(g, titles[i], tx, ty, titleColors[i], 0, Graphics.TOP | Graphics.LEFT);
					ty += font.getHeight() + 2;
				}
				g.setFont(Utilities.fontSmall);
				if(subTitles1[i] != null && subTitles1[i].length() > 0) {
					Tool.draw3DString(g, subTitles1[i], tx, ty, subTitle1Colors[i], 0, Graphics.TOP | Graphics.LEFT);
					ty += Utilities.fontSmall.getHeight() + 2;
				}
				if(subTitles2[i] != null && subTitles2[i].length() > 0) {
					Tool.draw3DString(g, subTitles2[i], tx, ty, subTitle2Colors[i], 0, Graphics.TOP | Graphics.LEFT);
				}
			}

			if(i == selection) {
				g.setColor(0xffff00);
				// The frame spans the full cell width (three slots in MODE_STRING) and one slot in
				// height.
				g.drawRoundRect(x, y, cw - 1, sh - 1, 8, 8);
			}
		}
	}

	/**
	 * A cell as an event target; it draws nothing itself.
	 */
	private static class GridItem extends Widget {
		/**
		 * A cell has no handlers of its own; other code adds them through getGridItems.
		 */
		GridItem(String id) {
			super(id, "", STYLE_NONE);
		}
	}
}
