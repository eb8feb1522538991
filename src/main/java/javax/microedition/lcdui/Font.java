package javax.microedition.lcdui;

import java.util.HashMap;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A font of the J2ME-style layer: a Typeface at a size in pixels, measured with its own Paint.
 * Style values are MIDP's, which equal Typeface's (plain 0, bold 1, italic 2); the system face
 * is the only face.
 */
public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;

	private static final HashMap<Integer, Font> fonts = new HashMap<Integer, Font>();

	final Paint paint = new Paint();

	public Font(Typeface typeface, int size) {
		paint.setTypeface(typeface);
		paint.setTextSize(size);
	}

	public static Font getFont(int face, int style, int size) {
		// Style goes in the high 16 bits and size in the low 16, e.g. style 1, size 18 gives
		// 0x10012. Face is not in the key, and a size of 65536 or more would run into the style
		// bits.
		Integer key = (style << 16) | size;
		// One lock covers lookup and insert, so each key gets exactly one Font.
		synchronized (fonts) {
			Font f = fonts.get(key);
			if (f == null) {
				f = new Font(Typeface.defaultFromStyle(style), size);
				fonts.put(key, f);
			}
			return f;
		}
	}

	public static Font getFontWithSize(int size) {
		return getFont(FACE_SYSTEM, STYLE_PLAIN, size);
	}

	/** Ascent plus descent: a line of text, as drawString's TOP and BOTTOM anchors place it. */
	public int getHeight() {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Ascent is negative, so this is their sum, e.g. ascent -14 and descent 4 give 18.
		return fm.descent - fm.ascent;
	}

	public int stringWidth(String s) {
		// Rounded up so a box sized from it is never narrower than the text.
		return (int) Math.ceil(paint.measureText(s));
	}

	/** The width of one character of the game's (full-width, Chinese) text: the font size. */
	public int getWidth() {
		return (int) paint.getTextSize();
	}
}
