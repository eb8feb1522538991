package com.talritia.loong.ui;

import com.galvoria.loong.common.Tool;
import com.galvoria.loong.image.ImageSet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An object's tip: an icon and lines of outlined text, each in its own font and colours with its
 * own gap below, and separator lines across the text. Mode 0 (an item) puts the icon left of the
 * lines; mode 1 (a player or companion card) puts the portrait above them, everything centred.
 * The size includes a margin of MARGIN pixels all round; draw puts the top-left corner at x, y.
 */
public class ShowObjectTip {

	private static final int MARGIN = 5;
	private static final int SEPARATOR_COLOR = 0x97633C;

	public ImageSet icon;
	public int mode;

	private Vector<Line> lines = new Vector<Line>();

	private static class Line {
		String text;
		Font font;
		int color;
		int bgColor;
		int gap;

		/** Text height plus gap, or the gap alone for a separator. */
		int height() {
			return text == null ? gap : font.getHeight() + gap;
		}

		int width() {
			return text == null ? 0 : font.stringWidth(text);
		}
	}

	/**
	 * A line of text in color, outlined in bgColor, followed by gap empty pixels.
	 */
	public void addItem(String text, Font font, int color, int bgColor, int gap) {
		Line l = new Line();
		l.text = text;
		l.font = font;
		l.color = color;
		l.bgColor = bgColor;
		l.gap = gap;
		lines.addElement(l);
	}

	/**
	 * A line across the text in the middle of gap pixels.
	 */
	public void addSeparator(int gap) {
		Line l = new Line();
		l.gap = gap;
		lines.addElement(l);
	}

	private Image iconImage() {
		// An ImageSet with no img is treated as no icon, for both size and drawing.
		return icon == null ? null : icon.img;
	}

	private int textWidth() {
		int w = 0;
		for(Line l : lines) {
			// Separators have width 0, so the width comes from the widest text line.
			w = Math.max(w, l.width());
		}
		return w;
	}

	private int textHeight() {
		int h = 0;
		for(Line l : lines) {
			h += l.height();
		}
		return h;
	}

	public int getWidth() {
		Image img = iconImage();
		if(img == null) {
			return textWidth() + MARGIN * 2;
		}
		// Any mode other than 1 is laid out as mode 0.
		if(mode == 1) {
			return Math.max(img.getWidth(), textWidth()) + MARGIN * 2;
		}
		// In mode 0 the icon, a MARGIN gap and the text sit side by side. A 32 px icon with 100 px
		// text gives 32 + 5 + 100 + 10 = 147.
		return img.getWidth() + MARGIN + textWidth() + MARGIN * 2;
	}

	public int getHeight() {
		Image img = iconImage();
		if(img == null) {
			return textHeight() + MARGIN * 2;
		}
		if(mode == 1) {
			// In mode 1 the portrait, a MARGIN gap and the lines are stacked.
			return img.getHeight() + MARGIN + textHeight() + MARGIN * 2;
		}
		return Math.max(img.getHeight(), textHeight()) + MARGIN * 2;
	}

	public void draw(Graphics g, int x, int y) {
		Image img = iconImage();
		int tw = textWidth();
		int tx = x + MARGIN;
		int ty = y + MARGIN;
		int anchor = Graphics.LEFT | Graphics.TOP;
		if(mode == 1) {
			// The card: portrait and lines on the middle line of the tip.
			tx = x + getWidth() / 2;
			anchor = Graphics.HCENTER | Graphics.TOP;
			if(img != null) {
				g.drawImage(img, tx, ty, anchor);
				ty += img.getHeight() + MARGIN;
			}
		} else if(img != null) {
			g.drawImage(img, tx, ty, anchor);
			// The text begins right of the icon, and both are aligned at their tops.
			tx += img.getWidth() + MARGIN;
		}

		for(Line l : lines) {
			if(l.text == null) {
				// In mode 1 tx is the middle, so the separator runs tw/2 to each side; in mode 0
				// it starts at the text's left edge.
				int left = mode == 1 ? tx - tw / 2 : tx;
				g.setColor(SEPARATOR_COLOR);
				// The separator is drawn at half the gap, so a gap of 6 puts it 3 px below ty.
				g.drawLine(left, ty + l.gap / 2, left + tw, ty + l.gap / 2);
			} else {
				g.setFont(l.font);
				Tool.draw3DString(g, l.text, tx, ty, l.color, l.bgColor, anchor);
			}
			// Every line, separators included, moves down by height(), the same sum textHeight
			// uses.
			ty += l.height();
		}
	}
}
