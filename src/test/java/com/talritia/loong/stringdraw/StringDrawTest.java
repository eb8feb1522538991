/*
 * Checks how StringDraw lays out text: wrapping at a width, breaking at newlines, stopping at a
 * height limit, colour tags taking no width, and the outline drawn by draw3D. lines gives the
 * expected height for a number of lines with a 3 pixel gap between them. has scans drawn pixels
 * for a colour.
 */
package com.talritia.loong.stringdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.galvoria.loong.GameTestRunner;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StringDrawTest {
	private final Font font = Font.getFont(0, 0, 20);

	private int lines(int n) {
		// There is a gap only between lines, so two lines come to 2h+3 for font height h, and one
		// line is just h.
		return n * (font.getHeight() + 3) - 3;
	}

	@Test
	public void wrapsAtWidthBreaksAtNewlineAndKeepsToHeight() {
		// The wrap width is the width of four letters, so "abcdabcdab" splits into abcd, abcd and
		// ab, and xy after the newline makes a fourth line. getTotalHeight also counts the gap
		// after the last line.
		int w = font.stringWidth("abcd");
		StringDraw sd = new StringDraw("abcdabcdab\nxy", w, -1, font);
		assertEquals(lines(4), sd.getStringHeight(font));
		assertEquals(w, sd.getMaxWidth());
		assertEquals(4 * (font.getHeight() + 3), sd.getTotalHeight());

		// A width of -1 turns wrapping off, so only the newline breaks the text. The width is then
		// that of the longer line.
		StringDraw unwrapped = new StringDraw("abcdabcdab\nxy", -1, -1, font);
		assertEquals(lines(2), unwrapped.getStringHeight(font));
		assertEquals(font.stringWidth("abcdabcdab"), unwrapped.getWidth());

		// With the trailing true, the newline in "ab\ncd" does not start a new line, so the height
		// is that of one line.
		assertEquals(lines(1), new StringDraw("ab\ncd", -1, -1, font, true).getStringHeight(font));
		// A height limit of lines(2) keeps two of the three lines.
		assertEquals(lines(2), new StringDraw("a\nb\nc", -1, lines(2), font).getStringHeight(font));

		// Without a font of its own the text is laid out with the font it is measured with.
		StringDraw fontless = new StringDraw("abcdabcd", w, -1);
		assertEquals(lines(2), fontless.getStringHeight(font));
		assertEquals(w, fontless.getMaxWidth());
	}

	@Test
	public void colourTagsColourTheirSpanAndTakeNoWidth() {
		assertEquals(font.stringWidth("ab"), new StringDraw("<cFF0000>a</c>b", -1, -1, font).getMaxWidth());
		// A tag with no valid colour is not taken as a tag; its characters are measured as text.
		assertEquals(font.stringWidth("<cZZ>a"), new StringDraw("<cZZ>a", -1, -1, font).getMaxWidth());

		Image img = Image.createImage(200, 40);
		new StringDraw("<cff0000>MM</c>MM", -1, -1, font).draw3D(img.getGraphics(), 2, 2, 0xffffff, 0x00ff00, 2);
		Bitmap b = img.getBitmap();
		// The text starts at x=2, so the red span ends at 2 plus the width of "MM". The white
		// check starts one column later to allow for the edge.
		int split = 2 + font.stringWidth("MM");
		assertTrue(has(b, 0, split, 0xffff0000));
		assertFalse(has(b, 0, split, 0xffffffff));
		assertTrue(has(b, split, 200, 0xffffffff));
		assertFalse(has(b, split + 1, 200, 0xffff0000));
		// Quality 2 draws the green outline somewhere across the full 200 pixel width.
		assertTrue(has(b, 0, 200, 0xff00ff00));

		// Quality 0 draws no outline.
		img = Image.createImage(200, 40);
		new StringDraw("MM", -1, -1, font).draw3D(img.getGraphics(), 2, 2, 0xffffff, 0x00ff00, 0);
		assertTrue(has(img.getBitmap(), 0, 200, 0xffffffff));
		assertFalse(has(img.getBitmap(), 0, 200, 0xff00ff00));
	}

	/**
	 * Scans columns x0 up to but not including x1, over every row, and stops at the first exact
	 * ARGB match.
	 */
	private static boolean has(Bitmap b, int x0, int x1, int argb) {
		for (int x = x0; x < x1; x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				if (b.getPixel(x, y) == argb) {
					return true;
				}
			}
		}
		return false;
	}
}
