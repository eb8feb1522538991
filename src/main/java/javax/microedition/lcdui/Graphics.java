package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * J2ME-style drawing over an android.graphics.Canvas and one Paint. Anchors have MIDP's values
 * (0 means TOP|LEFT); an anchor without a vertical part puts an image's top at y and a string's
 * baseline at y. Colours are RGB: they keep the paint's alpha, which is also the opacity of
 * drawn images (JGNode sets it through getPaint). The canvas matrix, which the JG library sets
 * through getCanvas, is left alone.
 */
public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	private final Canvas canvas;
	private final Paint paint = new Paint();
	private Font font;
	/** The canvas save count under the current clip. */
	private int clipSave;

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		clipSave = canvas.save();
		paint.setColor(0xff000000);
		setFont(Font.getFontWithSize(18));
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setAntiAlias(boolean on) {
		paint.setAntiAlias(on);
	}

	public void setColor(int rgb) {
		paint.setColor((paint.getAlpha() << 24) | (rgb & 0xffffff));
	}

	public void setFont(Font font) {
		this.font = font;
		paint.setTypeface(font.paint.getTypeface());
		paint.setTextSize(font.paint.getTextSize());
	}

	public Font getFont() {
		return font;
	}

	/** Replaces the clip (MIDP), keeping the canvas matrix. */
	public void setClip(int x, int y, int width, int height) {
		Matrix m = canvas.getMatrix();
		canvas.restoreToCount(clipSave);
		clipSave = canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		canvas.setMatrix(m);
	}

	public Rect getClipRectangle() {
		return canvas.getClipBounds();
	}

	public void drawImage(Image img, int x, int y) {
		drawImage(img, x, y, 0, 0);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		drawImage(img, x, y, 0, anchor);
	}

	/** Draws img with a transform code 0..3 (see Image) and an anchor. */
	public void drawImage(Image img, int x, int y, int trans, int anchor) {
		int w = img.getWidth();
		int h = img.getHeight();
		if ((anchor & HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & VCENTER) != 0) {
			y -= h / 2;
		} else if ((anchor & BOTTOM) != 0) {
			y -= h;
		}
		int a = paint.getAlpha();
		if (img.alpha != 255) {
			paint.setAlpha(a * img.alpha / 255);
		}
		if (trans == 0) {
			canvas.drawBitmap(img.getBitmap(), x, y, paint);
		} else {
			Matrix m = Image.transform(trans);
			m.postTranslate((trans & 2) != 0 ? x + w : x, (trans & 1) != 0 ? y + h : y);
			canvas.drawBitmap(img.getBitmap(), m, paint);
		}
		paint.setAlpha(a);
	}

	public void drawString(String s, int x, int y, int anchor) {
		if (anchor == 0) {
			anchor = TOP | LEFT;
		}
		float fx = x;
		float fy = y;
		if ((anchor & HCENTER) != 0) {
			fx -= paint.measureText(s) / 2;
		} else if ((anchor & RIGHT) != 0) {
			fx -= paint.measureText(s);
		}
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		if ((anchor & TOP) != 0) {
			fy -= fm.ascent;
		} else if ((anchor & BOTTOM) != 0) {
			fy -= fm.descent;
		} else if ((anchor & VCENTER) != 0) {
			fy -= (fm.ascent + fm.descent) / 2;
		}
		canvas.drawText(s, fx, fy, paint);
	}

	public void fillRect(int x, int y, int width, int height) {
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth / 2f, arcHeight / 2f, paint);
	}

	/** Outlines run through pixel centres, covering width + 1 by height + 1 pixels (MIDP). */
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(new RectF(x + .5f, y + .5f, x + width + .5f, y + height + .5f), arcWidth / 2f,
				arcHeight / 2f, paint);
		paint.setStyle(Paint.Style.FILL);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		drawLine(x1, y1, x2, y2, 0);
	}

	/** A line of the given stroke width (0 = one pixel). */
	public void drawLine(int x1, int y1, int x2, int y2, int width) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		canvas.drawLine(x1 + .5f, y1 + .5f, x2 + .5f, y2 + .5f, paint);
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
	}

	/** A one-pixel line of dashes dash pixels long with gaps as long. */
	public void drawDashLine(int x1, int y1, int x2, int y2, int dash) {
		paint.setPathEffect(new DashPathEffect(new float[] { dash, dash }, 0));
		drawLine(x1, y1, x2, y2);
		paint.setPathEffect(null);
	}
}
