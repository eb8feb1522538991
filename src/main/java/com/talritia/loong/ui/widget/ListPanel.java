package com.talritia.loong.ui.widget;

import com.talritia.loong.image.ImageManager;
import com.talritia.loong.stringdraw.StringDraw;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.image.ImageSet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Scale9Image;

/**
 * 列表: one row per ContentItem of its ContentProvider (refresh runs initProvider), top down,
 * scrolled by dragging. A row: the image column (getImageColumnWidth wide) with the rank digits,
 * else the front digits, else the image; the title in the widget's font (<cRRGGBB>..</c> tags,
 * '\n', wrapped; colour -1 = the widget's ftColor) with the subtitles under it; the player name,
 * level and value at the right; the decoration icon at the right end.
 *
 * A tap on a row selects it and fires 8, eventX = row number counted from 1, pointX/pointY = the
 * tap point.
 */
public class ListPanel extends ItemStrip {

	private static final int PAD = 5;

	/**
	 * Row layouts, built with cellSizes (their heights).
	 */
	private Row[] rows;

	public ListPanel() {
		super(true, 1);
		// -1 means no row is selected until the first tap.
		selection = -1;
	}

	@Override
	public void computeSize() {
		super.computeSize();
		// Row heights depend on the width, because titles wrap to it, so they are dropped whenever
		// the size is computed again.
		cellSizes = null;
	}

	private static class Row {
		ContentItem item;
		StringDraw title;
		String right;
		Image decoration;
	}

	@Override
	protected int[] layout() {
		Vector items = items();
		int imageWidth = provider == null ? 0 : provider.getImageColumnWidth();
		rows = new Row[items.size()];
		int[] heights = new int[rows.length];
		for(int i = 0; i < rows.length; i++) {
			Row row = new Row();
			row.item = (ContentItem) items.elementAt(i);

			// The right text joins only the parts that are not null, two spaces apart; for
			// example, name "Li", level "12" and a null value give "Li  12".
			row.right = "";
			String[] right = { row.item.getPlayerName(), row.item.getPlayerLevel(), row.item.getValue() };
			for(int j = 0; j < right.length; j++) {
				if(right[j] != null) {
					row.right += (row.right.length() > 0 ? "  " : "") + right[j];
				}
			}
			String icon = row.item.getDecorationIcon();
			if(icon != null && icon.length() > 0) {
				row.decoration = ImageManager.getImage(icon);
			}

			// This mirrors paintRow: PAD before the image column, PAD after it and PAD at the
			// right edge, then the right text, then the decoration plus a PAD. For example, 300 -
			// 40 - 15 - 60 - (20 + 5) = 160.
			int textWidth = getWidth() - imageWidth - PAD * 3 - font.stringWidth(row.right)
					- (row.decoration == null ? 0 : row.decoration.getWidth() + PAD);
			row.title = new StringDraw(row.item.getTitle() == null ? "" : row.item.getTitle(), textWidth, -1, font);

			// Height is the title lines plus each present subtitle (small font + 2), at least
			// frame 0 of the image and the decoration, then PAD above and below. For example, a 20
			// title and one 14 subtitle give 36, an image of 48 raises it to 48, and the row is
			// 58.
			int h = row.title.getStringHeight(font);
			if(hasText(row.item.getSubTitle1())) {
				h += Utilities.fontSmall.getHeight() + 2;
			}
			if(hasText(row.item.getSubTitle2())) {
				h += Utilities.fontSmall.getHeight() + 2;
			}
			ImageSet image = imageOf(row.item);
			if(image != null) {
				h = Math.max(h, image.getFrameHeight(0));
			}
			if(row.decoration != null) {
				h = Math.max(h, row.decoration.getHeight());
			}
			heights[i] = h + PAD * 2;
			rows[i] = row;
		}
		return heights;
	}

	/**
	 * What the image column shows: the rank digits, else the front digits, else the image.
	 */
	private static ImageSet imageOf(ContentItem item) {
		if(item.getRankImage() != null) {
			return item.getRankImage();
		}
		if(item.getFrontImage() != null) {
			return item.getFrontImage();
		}
		return item.getImage();
	}

	/**
	 * Draws the digits of num from the strip (frame n = digit n), centred on (cx, cy).
	 */
	private static void drawDigits(Graphics g, ImageSet digits, String num, int cx, int cy) {
		int w = 0;
		for(int i = 0; i < num.length(); i++) {
			// num must hold only '0'..'9', because each character picks frame (char - '0').
			w += digits.getFrameWidth(num.charAt(i) - '0');
		}
		// The whole run is measured first so it can be centred; 3 digits of width 10 start at cx -
		// 15.
		int x = cx - w / 2;
		for(int i = 0; i < num.length(); i++) {
			int frame = num.charAt(i) - '0';
			digits.drawFrame(g, frame, x, cy, 0, Graphics.LEFT | Graphics.VCENTER);
			x += digits.getFrameWidth(frame);
		}
	}

	@Override
	public void paintWidget(Graphics g) {
		int y = beginPaint(g);
		int imageWidth = provider == null ? 0 : provider.getImageColumnWidth();
		for(int i = 0; i < rows.length; i++) {
			// Rows lying wholly above or below the widget are skipped, but y still advances past
			// them.
			if(y + cellSizes[i] >= getY() && y <= getY() + getHeight()) {
				paintRow(g, rows[i], cellSizes[i], i == selection, imageWidth, y);
			}
			y += cellSizes[i];
		}
	}

	private void paintRow(Graphics g, Row row, int height, boolean selected, int imageWidth, int y) {
		int x = getX();
		ContentItem item = row.item;

		Scale9Image bg = selected ? ImageManager.gameitem_panel_bg_sel : ImageManager.gameitem_panel_bg;
		// The background is 2 pixels shorter than the row and starts 1 pixel down, which leaves a
		// gap between rows.
		bg.setWidthAndHeight(getWidth(), height - 2);
		g.drawImage(bg.getImage(), x, y + 1);

		// The image column, the right text and the decoration all centre on this line.
		int cy = y + height / 2;
		if(item.getRankImage() != null) {
			// This follows the same order as imageOf, so the drawn image matches the height layout
			// reserved for it.
			drawDigits(g, item.getRankImage(), item.getRankImageNum(), x + PAD + imageWidth / 2, cy);
		} else if(item.getFrontImage() != null) {
			drawDigits(g, item.getFrontImage(), item.getFrontImageNum(), x + PAD + imageWidth / 2, cy);
		} else if(item.getImage() != null) {
			item.getImage().drawFrame(g, 0, x + PAD + imageWidth / 2, cy, 0, Graphics.HCENTER | Graphics.VCENTER);
		}

		int tx = x + PAD * 2 + imageWidth;
		int ty = y + PAD;
		// -1 means the widget's ftColor, and the result is also used for the right text.
		int color = item.getColor() == -1 ? ftColor : item.getColor();
		g.setFont(font);
		row.title.draw3D(g, tx, ty, color, 0, Tool.DRAW3D_STRING_BEST);
		// Each subtitle goes 2 pixels under the line above it, matching the heights added in
		// layout.
		ty += row.title.getStringHeight(font) + 2;

		g.setFont(Utilities.fontSmall);
		if(hasText(item.getSubTitle1())) {
			Tool.draw3DString(g, item.getSubTitle1(), tx, ty, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
			ty += Utilities.fontSmall.getHeight() + 2;
		}
		if(hasText(item.getSubTitle2())) {
			Tool.draw3DString(g, item.getSubTitle2(), tx, ty, 0xffffff, 0, Graphics.TOP | Graphics.LEFT);
		}

		int rx = x + getWidth() - PAD;
		if(row.decoration != null) {
			g.drawImage(row.decoration, rx, cy, Graphics.RIGHT | Graphics.VCENTER);
			// The right text ends PAD left of the decoration, as layout reserved.
			rx -= row.decoration.getWidth() + PAD;
		}
		if(row.right.length() > 0) {
			g.setFont(font);
			Tool.draw3DString(g, row.right, rx, cy, color, 0, Graphics.VCENTER | Graphics.RIGHT);
		}
	}
}
