/*
 * Checks the MIDP Graphics and Image layer drawn onto Android bitmaps: anchor placement, flip and
 * mirror transforms, clipping, alpha, string baselines, rotation caching, grayscale conversion and
 * image loading. Most tests draw onto a fresh Image and read pixels back through getBitmap.
 * painted reduces a result to the bounding box of its non-transparent pixels, so placement can be
 * checked without knowing glyph shapes.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.galvoria.loong.GameTestRunner;
import com.talritia.loong.meng.cmge.R;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	/**
	 * Opaque red, green, blue and white, so every transformed pixel can be told apart.
	 */
	private static final int A = 0xffff0000, B = 0xff00ff00, C = 0xff0000ff, D = 0xffffffff;

	private static Image solid(int w, int h) {
		int[] px = new int[w * h];
		java.util.Arrays.fill(px, A);
		return Image.createRGBImage(px, w, h, true);
	}

	/** Bounds {minX, minY, maxX, maxY} of the non-transparent pixels. */
	private static int[] painted(Image img) {
		Bitmap b = img.getBitmap();
		// The box starts inverted, so an image with nothing drawn returns 9999, 9999, -1, -1.
		int[] r = { 9999, 9999, -1, -1 };
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				if (Color.alpha(b.getPixel(x, y)) != 0) {
					r[0] = Math.min(r[0], x);
					r[1] = Math.min(r[1], y);
					r[2] = Math.max(r[2], x);
					r[3] = Math.max(r[3], y);
				}
			}
		}
		return r;
	}

	private static int[] drawAt(int anchor) {
		Image dst = Image.createImage(20, 20);
		dst.getGraphics().drawImage(solid(4, 4), 10, 10, anchor);
		return painted(dst);
	}

	@Test
	public void anchorsPlaceImagesAsMidp() {
		// A 4 by 4 square drawn at 10,10: anchor 0 acts as top left; HCENTER|VCENTER (3) shifts it
		// by half its size, 10-2 giving 8..11; BOTTOM moves it up by the full height, 10-4 giving
		// 6..9; RIGHT moves it left the same way.
		assertArrayEquals(new int[] { 10, 10, 13, 13 }, drawAt(0));
		assertArrayEquals(new int[] { 10, 10, 13, 13 }, drawAt(20));
		assertArrayEquals(new int[] { 8, 8, 11, 11 }, drawAt(3));
		assertArrayEquals(new int[] { 8, 10, 11, 13 }, drawAt(17));
		assertArrayEquals(new int[] { 10, 6, 13, 9 }, drawAt(36));
		assertArrayEquals(new int[] { 10, 6, 13, 9 }, drawAt(Graphics.BOTTOM));
		assertArrayEquals(new int[] { 6, 10, 9, 13 }, drawAt(Graphics.RIGHT | Graphics.TOP));
		assertArrayEquals(new int[] { 10, 8, 13, 11 }, drawAt(6));
	}

	private static int[] pixels(Image img) {
		Bitmap b = img.getBitmap();
		return new int[] { b.getPixel(0, 0), b.getPixel(1, 0), b.getPixel(0, 1), b.getPixel(1, 1) };
	}

	@Test
	public void transformsFlipAndMirror() {
		Image src = Image.createRGBImage(new int[] { A, B, C, D }, 2, 2, true);
		// For transforms 0 to 3 the pixels come out unchanged, with rows swapped, with columns
		// swapped, and with both swapped, for drawImage and createTransImage alike.
		int[][] expected = { { A, B, C, D }, { C, D, A, B }, { B, A, D, C }, { D, C, B, A } };
		for (int t = 0; t < 4; t++) {
			Image dst = Image.createImage(2, 2);
			dst.getGraphics().drawImage(src, 0, 0, t, 20);
			assertArrayEquals("drawImage trans " + t, expected[t], pixels(dst));
			assertArrayEquals("createTransImage " + t, expected[t], pixels(Image.createTransImage(src, t)));
		}
		// a region with a transform
		Image part = Image.createImage(src, 0, 1, 2, 1, 2);
		assertEquals(D, part.getBitmap().getPixel(0, 0));
		assertEquals(C, part.getBitmap().getPixel(1, 0));
	}

	@Test
	public void clipReplacesAndKeepsTheCanvasMatrix() {
		Image dst = Image.createImage(20, 20);
		Graphics g = dst.getGraphics();
		g.setColor(0);
		g.setClip(5, 5, 5, 5);
		g.fillRect(0, 0, 20, 20);
		assertArrayEquals(new int[] { 5, 5, 9, 9 }, painted(dst));
		assertEquals(0xff000000, dst.getBitmap().getPixel(5, 5));

		// The new clip does not overlap the first one, yet pixel 1,1 still paints, so setClip
		// replaces the clip rather than intersecting it; 7,1, outside both clips, stays empty.
		g.setClip(0, 0, 3, 3);
		g.fillRect(0, 0, 20, 20);
		assertEquals(0xff000000, dst.getBitmap().getPixel(1, 1));
		assertEquals(0, dst.getBitmap().getPixel(7, 1));

		Image moved = Image.createImage(20, 20);
		g = moved.getGraphics();
		g.getCanvas().translate(5, 0);
		// The clip is set after the canvas is translated, and the square still lands at x 5, so
		// setClip keeps the canvas translation.
		g.setClip(0, 0, 20, 20);
		g.drawImage(solid(2, 2), 0, 0);
		assertArrayEquals(new int[] { 5, 0, 6, 1 }, painted(moved));
	}

	@Test
	public void paintAndImageAlphaApplyToDrawImage() {
		Image dst = Image.createImage(4, 4);
		Graphics g = dst.getGraphics();
		g.getPaint().setAlpha(128);
		g.drawImage(solid(4, 4), 0, 0);
		// A delta of 2 allows for rounding of the half alpha.
		assertEquals(128, Color.alpha(dst.getBitmap().getPixel(1, 1)), 2);

		dst = Image.createImage(4, 4);
		Image half = solid(4, 4);
		// The cast turns 128 into a negative byte; the drawn pixel still reads as alpha near 128.
		half.alpha((byte) 128);
		dst.getGraphics().drawImage(half, 0, 0);
		assertEquals(128, Color.alpha(dst.getBitmap().getPixel(1, 1)), 2);
		// (byte) -1 sets the alpha back to fully opaque.
		half.alpha((byte) -1);
		dst.getGraphics().drawImage(half, 0, 0);
		assertEquals(255, Color.alpha(dst.getBitmap().getPixel(1, 1)));
	}

	@Test
	public void stringsSitOnTheBaselineUnlessTop() {
		Font f = Font.getFont(0, 0, 20);
		Image img = Image.createImage(60, 80);
		Graphics g = img.getGraphics();
		g.setFont(f);
		g.setColor(0xffffff);
		g.drawString("H", 10, 30, Graphics.LEFT);
		int[] r = painted(img);
		// Without a vertical anchor the text sits on the baseline at y 30, so the glyph's bottom
		// lies between 23 and 29.
		assertTrue(r[3] < 30 && r[3] > 22);

		img = Image.createImage(60, 80);
		g = img.getGraphics();
		g.setFont(f);
		g.drawString("H", 10, 30, Graphics.TOP | Graphics.LEFT);
		r = painted(img);
		// With TOP, the glyph starts at or below 30 and ends within one font height of it.
		assertTrue(r[1] >= 30 && r[1] < 36 && r[3] < 30 + f.getHeight());

		img = Image.createImage(60, 80);
		g = img.getGraphics();
		g.setFont(f);
		g.drawString("HH", 40, 30, Graphics.RIGHT | Graphics.BOTTOM);
		r = painted(img);
		// RIGHT|BOTTOM ends the text just left of x 40 and above y 28, with no part further left
		// than its measured width.
		assertTrue(r[2] < 40 && r[2] > 35 && r[0] >= 40 - f.stringWidth("HH") && r[3] < 28);
	}

	@Test
	public void rotatedImagesAreCachedByKeyAndAngle() {
		Image src = Image.createRGBImage(new int[] { A, B, C, D, A, B, C, D }, 4, 2, true);
		Image r90 = Image.createRotateImage("k", src, 90);
		assertEquals(2, r90.getWidth());
		assertEquals(4, r90.getHeight());
		// clockwise: the bottom-left pixel comes to the top-left
		assertEquals(A, r90.getBitmap().getPixel(0, 0));
		assertEquals(A, r90.getBitmap().getPixel(1, 0));
		// The same key and angle return the cached instance, while another angle builds a new
		// image.
		assertSame(r90, Image.createRotateImage("k", src, 90));
		Image r180 = Image.createRotateImage("k", src, 180);
		assertNotSame(r90, r180);
		assertEquals(4, r180.getWidth());
		// A 180 degree turn brings the bottom-right D to the top left.
		assertEquals(D, r180.getBitmap().getPixel(0, 0));
	}

	@Test
	public void grayKeepsAlpha() {
		Image g = Image.createGrayImage(Image.createRGBImage(new int[] { 0x80ff0000, 0xff00ff00 }, 2, 1, true));
		int p = g.getBitmap().getPixel(0, 0);
		assertEquals(0x80, Color.alpha(p));
		assertEquals(Color.red(p), Color.green(p));
		assertEquals(Color.red(p), Color.blue(p));
		// The green pixel ends brighter than the red one after graying, and the red one is not
		// black.
		assertTrue(Color.red(p) > 0 && Color.red(g.getBitmap().getPixel(1, 0)) > Color.red(p));
	}

	@Test
	public void loadsByNameFromAssetOrDrawableAndById() throws IOException {
		Context ctx = RuntimeEnvironment.getApplication();
		Image asset = Image.createImage(ctx, "arrowdown");
		assertEquals(160, asset.getWidth());
		assertEquals("arrowdown", asset.getName());
		Image drawable = Image.createImage(ctx, "obj_btn", true);
		assertEquals(100, drawable.getWidth());
		assertEquals(40, drawable.getHeight());
		// With the flag false, a missing name gives null; the two-argument form throws IOException
		// instead.
		assertNull(Image.createImage(ctx, "no_such_image", false));
		try {
			Image.createImage(ctx, "no_such_image");
			fail();
		} catch (IOException e) {
		}
		assertEquals(100, Image.createImage(ctx, R.drawable.obj_btn).getWidth());
		Image full = Image.createFullScreenImage(ctx, R.drawable.obj_btn);
		// The full-screen variant scales the 100 by 40 drawable to 800 by 480.
		assertEquals(800, full.getWidth());
		assertEquals(480, full.getHeight());
	}
}
