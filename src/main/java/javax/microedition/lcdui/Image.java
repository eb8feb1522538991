package javax.microedition.lcdui;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

/**
 * An image of the J2ME-style drawing layer: an android.graphics.Bitmap with a name (the cache name
 * ImageManager gives it). Images are kept at their pixel size (decoded with inScaled off); only
 * createFullScreenImage scales, to the screen size.
 * Named images are the asset 240x320/<name>.png, else the drawable <name>.
 * Transform codes are MIDP's Sprite values 0..3: 0 none, 1 vertical flip (mirror + rotate 180),
 * 2 horizontal mirror, 3 both (rotate 180).
 */
public class Image {
	private Bitmap bitmap;
	private String name;
	/** Opacity used when the image is drawn, 0..255. */
	int alpha = 255;

	/** Rotated copies by cache key and angle; createRotateImage is called on every paint. */
	private static final HashMap<String, Image> rotated = new HashMap<String, Image>();

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	private static BitmapFactory.Options options() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Without this, drawables would be scaled by screen density and lose their pixel size.
		opts.inScaled = false;
		return opts;
	}

	/** Wraps a bitmap; the bitmap stays shared with whoever else holds it. */
	public static Image createImage(Bitmap bitmap) {
		return new Image(bitmap);
	}

	/** A mutable image, transparent until drawn on through getGraphics. */
	public static Image createImage(int width, int height) {
		return new Image(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	public static Image createImage(InputStream in) throws IOException {
		Bitmap b = BitmapFactory.decodeStream(in, null, options());
		if (b == null) {
			throw new IOException("not an image");
		}
		return new Image(b);
	}

	public static Image createImage(Context ctx, int resId) throws IOException {
		Bitmap b = BitmapFactory.decodeResource(ctx.getResources(), resId, options());
		if (b == null) {
			throw new IOException("not an image: drawable " + resId);
		}
		return new Image(b);
	}

	public static Image createImage(Context ctx, String name) throws IOException {
		Image img;
		InputStream in = null;
		try {
			in = ctx.getAssets().open("240x320/" + name + ".png");
		} catch (IOException e) {
			// not an asset: try the drawable of that name
		}
		// A null stream means no asset of that name, so the drawable is tried instead.
		if (in != null) {
			try {
				img = createImage(in);
			} finally {
				// Closed even when decoding throws.
				in.close();
			}
		} else {
			// 0 means there is no drawable of that name.
			int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
			if (id == 0) {
				throw new IOException("no image " + name);
			}
			img = createImage(ctx, id);
		}
		// Only named images get a name here; the other factories leave it null.
		img.name = name;
		return img;
	}

	/**
	 * Loads a named image, or returns null when there is none. The optimize flag is a hint of
	 * the original API; images are decoded the same way either way.
	 */
	public static Image createImage(Context ctx, String name, boolean optimize) {
		try {
			return createImage(ctx, name);
		} catch (IOException e) {
			return null;
		}
	}

	/** ARGB pixels, row by row; without processAlpha the pixels are made opaque. */
	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		if (!processAlpha) {
			// A copy, so the caller's array keeps its alpha bytes.
			rgb = rgb.clone();
			for (int i = 0; i < rgb.length; i++) {
				rgb[i] |= 0xff000000;
			}
		}
		return new Image(Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888));
	}

	/** The region (x, y, width, height) of src with a transform applied. */
	public static Image createImage(Image src, int x, int y, int width, int height, int trans) {
		return new Image(Bitmap.createBitmap(src.bitmap, x, y, width, height, transform(trans), false));
	}

	public static Image createTransImage(Image src, int trans) {
		return createImage(src, 0, 0, src.getWidth(), src.getHeight(), trans);
	}

	/** The image turned clockwise by degrees (90, 180 or 270), made once per key and angle. */
	public static Image createRotateImage(String key, Image src, int degrees) {
		// Each angle has its own key, e.g. "ship@90". A later call with the same key and angle
		// returns the cached image even when src is different, and entries are never removed.
		String k = key + "@" + degrees;
		synchronized (rotated) {
			Image img = rotated.get(k);
			if (img == null) {
				Matrix m = new Matrix();
				m.setRotate(degrees);
				img = new Image(Bitmap.createBitmap(src.bitmap, 0, 0, src.getWidth(), src.getHeight(), m, false));
				rotated.put(k, img);
			}
			return img;
		}
	}

	/** A grey copy (luminance), keeping each pixel's alpha. */
	public static Image createGrayImage(Image src) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] px = new int[w * h];
		src.bitmap.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			// The weights add up to 256, so >> 8 divides by 256: pure white gives 255 * 256 >> 8 =
			// 255.
			int l = (((c >> 16) & 0xff) * 77 + ((c >> 8) & 0xff) * 151 + (c & 0xff) * 28) >> 8;
			px[i] = (c & 0xff000000) | (l << 16) | (l << 8) | l;
		}
		return new Image(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888));
	}

	public static Image createFullScreenImage(Context ctx, int resId) throws IOException {
		return fullScreen(createImage(ctx, resId));
	}

	/** The named image scaled to the screen, or null when there is none. */
	public static Image createFullScreenImage(Context ctx, String name) {
		Image img = createImage(ctx, name, false);
		return img == null ? null : fullScreen(img);
	}

	public static Image createFullScreenImage(byte[] data) throws IOException {
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, options());
		if (b == null) {
			throw new IOException("not an image");
		}
		return fullScreen(new Image(b));
	}

	private static Image fullScreen(Image img) {
		// The full screen's size in pixels. The aspect ratio is not kept.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Replaces the image's own bitmap rather than making a new Image.
		img.bitmap = Bitmap.createScaledBitmap(img.bitmap, dm.widthPixels, dm.heightPixels, true);
		return img;
	}

	/** The matrix of a transform code (see the class comment). */
	static Matrix transform(int trans) {
		Matrix m = new Matrix();
		// Mirrors around the origin; callers shift the result back by the width or height.
		m.setScale((trans & 2) != 0 ? -1 : 1, (trans & 1) != 0 ? -1 : 1);
		return m;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** A Graphics drawing into this image; only images made by createImage(width, height) are mutable. */
	public Graphics getGraphics() {
		return new Graphics(new Canvas(bitmap));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Sets the opacity the image is drawn with (the byte is read unsigned: -1 is opaque). */
	public void alpha(byte a) {
		// E.g. (byte) 0x80, which is -128, becomes 128.
		alpha = a & 0xff;
	}

	/**
	 * Lets go of the bitmap. It is not recycled: images made by createImage(Bitmap) share
	 * ImageManager's cached bitmaps.
	 */
	public void release() {
		bitmap = null;
	}
}
