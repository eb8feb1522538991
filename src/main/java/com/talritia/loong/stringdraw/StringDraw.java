package com.talritia.loong.stringdraw;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text laid out in lines for drawing: wrapped at a width, broken at '\n', and coloured by spans
 * written as <cRRGGBB>text</c> (six hex digits, either case). Text outside a span takes the draw
 * colour; a span may run over line breaks; a '<' that starts no tag is plain text. Lines are one
 * font height plus LINE_SPACE apart.
 * Made without a Font, the text is laid out with the font it is first measured or drawn with
 * (the callers measure and draw such text with Utilities.font).
 */
public class StringDraw {

	private static final int LINE_SPACE = 3;

	private String text;
	private int width;
	private int height;
	private boolean singleLine;
	private Font font;

	/** The font the lines were laid out with. */
	private Font layoutFont;
	/** Each line is a Vector of Runs. */
	private Vector<Vector<Run>> lines;
	private int maxWidth;

	/**
	 * width -1 means no wrapping; height -1 means no limit, else the lines that do not fit in
	 * height are dropped.
	 */
	public StringDraw(String text, int width, int height) {
		this(text, width, height, null);
	}

	public StringDraw(String text, int width, int height, Font font) {
		this(text, width, height, font, false);
	}

	/**
	 * singleLine true keeps the text on one line (a text sprite's one-line frame): '\n' is left
	 * out. A null text is no text.
	 */
	public StringDraw(String text, int width, int height, Font font, boolean singleLine) {
		this.text = text == null ? "" : text;
		this.width = width;
		this.height = height;
		this.font = font;
		this.singleLine = singleLine;
	}

	/** Width of the widest line. */
	public int getMaxWidth() {
		// This reuses the font of the last layout, so it answers for the font the text was last
		// measured or drawn with.
		layout(font != null ? font : layoutFont);
		return maxWidth;
	}

	/** Width of the block: the wrap width, or the widest line when the text does not wrap. */
	public int getWidth() {
		return width > 0 ? width : getMaxWidth();
	}

	/** Height of the lines from the top of the first to the bottom of the last. */
	public int getStringHeight(Font f) {
		layout(font != null ? font : f);
		// There is one LINE_SPACE fewer than there are lines, with no space under the last. Three
		// lines of 16 px give 3 * 19 - 3 = 54.
		return lines.size() * (f.getHeight() + LINE_SPACE) - LINE_SPACE;
	}

	/** Height of the lines, each with the space below it. */
	public int getTotalHeight() {
		Font f = font != null ? font : layoutFont;
		layout(f);
		// Unlike getStringHeight, the last line keeps its space below. Three lines of 16 px give
		// 57.
		return lines.size() * (f.getHeight() + LINE_SPACE);
	}

	/**
	 * Draws the lines from (x, y), the top-left corner, each run outlined in bgColor. quality 0
	 * draws no outline, 1 a shadow one pixel down and right, 2 and above an outline on all eight
	 * sides.
	 */
	public void draw3D(Graphics g, int x, int y, int ftColor, int bgColor, int quality) {
		// With no font of its own, the text uses the Graphics' current font and is laid out again
		// whenever that font differs from the last.
		Font f = font != null ? font : g.getFont();
		layout(f);
		g.setFont(f);
		for (int i = 0; i < lines.size(); i++) {
			int dx = x;
			for (Run run : lines.elementAt(i)) {
				drawOutlined(g, run.text, dx, y, run.color < 0 ? ftColor : run.color, bgColor, quality);
				// The runs of a line sit end to end, each measured with the font the layout used.
				dx += f.stringWidth(run.text);
			}
			y += f.getHeight() + LINE_SPACE;
		}
	}

	private static void drawOutlined(Graphics g, String s, int x, int y, int color, int bgColor,
			int quality) {
		int anchor = Graphics.TOP | Graphics.LEFT;
		// The outline is drawn first, so the text drawn afterwards in color sits on top of it.
		g.setColor(bgColor);
		if (quality == 1) {
			g.drawString(s, x + 1, y + 1, anchor);
		} else if (quality >= 2) {
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					if (dx != 0 || dy != 0) {
						g.drawString(s, x + dx, y + dy, anchor);
					}
				}
			}
		}
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** Splits the text into lines of runs, once per font. */
	private void layout(Font f) {
		// The cache is keyed on the Font object itself; any other Font causes a full layout.
		if (lines != null && layoutFont == f) {
			return;
		}
		layoutFont = f;
		lines = new Vector<Vector<Run>>();
		Vector<Run> line = new Vector<Run>();
		StringBuilder run = new StringBuilder();
		int lineWidth = 0;
		int color = -1;
		int i = 0;
		while (i < text.length()) {
			// A closing tag is matched before an opening one, and it resets to the draw colour
			// even when no span is open.
			if (text.startsWith("</c>", i)) {
				lineWidth += endRun(line, run, color, f);
				color = -1;
				i += 4;
				continue;
			}
			if (isColourTag(text, i)) {
				lineWidth += endRun(line, run, color, f);
				// Six hex digits give at most 0xFFFFFF, never negative, so a span colour cannot be
				// mistaken for -1.
				color = Integer.parseInt(text.substring(i + 2, i + 8), 16);
				// The skip covers '<c', six digits and '>', nine characters in all.
				i += 9;
				continue;
			}
			char c = text.charAt(i++);
			if (c == '\n') {
				// In single-line mode a '\n' is dropped and causes no break.
				if (!singleLine) {
					endRun(line, run, color, f);
					lines.add(line);
					line = new Vector<Run>();
					lineWidth = 0;
				}
				continue;
			}
			// A line takes at least one character, however narrow the width.
			if (width > 0 && (lineWidth > 0 || run.length() > 0)
					&& lineWidth + f.stringWidth(run.toString() + c) > width) {
				// The character that did not fit starts the next line. color is kept, so an open
				// span carries on there.
				endRun(line, run, color, f);
				lines.add(line);
				line = new Vector<Run>();
				lineWidth = 0;
			}
			run.append(c);
		}
		// The last line is always added, so empty text, or text ending in '\n', ends with an empty
		// line.
		endRun(line, run, color, f);
		lines.add(line);

		// At least one line always stays, even a single line taller than height. With height 40
		// and 16 px lines, two lines (35) fit but three (54) do not.
		while (height > 0 && lines.size() > 1
				&& lines.size() * (f.getHeight() + LINE_SPACE) - LINE_SPACE > height) {
			lines.removeElementAt(lines.size() - 1);
		}
		// maxWidth is measured after the drop, so lines cut off by height do not count.
		maxWidth = 0;
		for (Vector<Run> l : lines) {
			int w = 0;
			for (Run r : l) {
				w += f.stringWidth(r.text);
			}
			maxWidth = Math.max(maxWidth, w);
		}
	}

	/** Closes the run being built onto the line; returns its width. */
	private static int endRun(Vector<Run> line, StringBuilder run, int color, Font f) {
		// Empty runs are skipped, so tags placed side by side add nothing to the line.
		if (run.length() == 0) {
			return 0;
		}
		Run r = new Run(run.toString(), color);
		line.add(r);
		run.setLength(0);
		return f.stringWidth(r.text);
	}

	private static boolean isColourTag(String s, int i) {
		// The tag needs '<c', six hex digits and '>' at i + 8. Anything else is plain text
		// beginning with '<'.
		if (!s.startsWith("<c", i) || i + 9 > s.length() || s.charAt(i + 8) != '>') {
			return false;
		}
		for (int k = i + 2; k < i + 8; k++) {
			// Character.digit accepts upper and lower case.
			if (Character.digit(s.charAt(k), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/** Text in one colour; color -1 is the draw colour. */
	private static class Run {
		String text;
		int color;

		Run(String text, int color) {
			this.text = text;
			this.color = color;
		}
	}
}
