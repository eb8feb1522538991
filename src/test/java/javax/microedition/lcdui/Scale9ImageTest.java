package javax.microedition.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.galvoria.loong.GameTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode is used because the test reads back real pixels with Bitmap.getPixel.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Scale9ImageTest {

	/** A 6x6 source whose pixel at (x, y) is 0xff000000 | column band * 16 | row band (0-2). */
	private static Image source(int left, int top, int right, int bottom) {
		// Band codes per pixel: with left = right = 2, columns 0-1 get col 0, 2-3 col 1 and 4-5
		// col 2, so (4, 5) holds 0xff000022.
		int[] px = new int[36];
		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 6; x++) {
				int col = x < left ? 0 : x < 6 - right ? 1 : 2;
				int row = y < top ? 0 : y < 6 - bottom ? 1 : 2;
				px[y * 6 + x] = 0xff000000 | col << 4 | row;
			}
		}
		return Image.createRGBImage(px, 6, 6, true);
	}

	/** Band codes along the bottom row and down the right column. */
	private static int[][] bands(Image img) {
		Bitmap b = img.getBitmap();
		int[][] r = { new int[b.getWidth()], new int[b.getHeight()] };
		for (int x = 0; x < r[0].length; x++)
			r[0][x] = b.getPixel(x, b.getHeight() - 1) & 0xff;
		for (int y = 0; y < r[1].length; y++)
			r[1][y] = b.getPixel(b.getWidth() - 1, y) & 0xff;
		return r;
	}

	/** Corners keep their size, edges and centre stretch; -1 is the source's size; thirds by default. */
	@Test
	public void splitKeepsCornersAndStretchesTheRest() {
		Scale9Image s9 = new Scale9Image(source(2, 2, 2, 2), -1, -1);
		Image same = s9.getImage();
		assertEquals(6, same.getWidth());
		assertEquals(6, same.getHeight());
		// A second call with nothing changed must give back the same object, not a new rendering.
		assertSame(same, s9.getImage());

		s9.setWidthAndHeight(8, 7);
		Image big = s9.getImage();
		assertEquals(8, big.getWidth());
		assertEquals(7, big.getHeight());
		// Bottom row at 8 wide: the 2-pixel corners stay 2 each, and the 2-pixel middle stretches
		// to 8 - 2 - 2 = 4.
		assertArrayEquals(new int[] { 2, 2, 0x12, 0x12, 0x12, 0x12, 0x22, 0x22 }, bands(big)[0]);
		// Right column at 7 high: the corners stay 2 each, and the middle stretches from 2 to 7 -
		// 2 - 2 = 3.
		assertArrayEquals(new int[] { 0x20, 0x20, 0x21, 0x21, 0x21, 0x22, 0x22 }, bands(big)[1]);

		s9 = new Scale9Image(source(1, 2, 3, 1), 8, 7);
		s9.getImage(); // cut in thirds, then split again
		s9.split(1, 2, 3, 1);
		// The image must be rendered anew after split. Middle widths: 6 - 1 - 3 = 2 stretched to 8
		// - 1 - 3 = 4. Middle heights: 6 - 2 - 1 = 3 stretched to 7 - 2 - 1 = 4.
		Image split = s9.getImage();
		assertArrayEquals(new int[] { 2, 0x12, 0x12, 0x12, 0x12, 0x22, 0x22, 0x22 }, bands(split)[0]);
		assertArrayEquals(new int[] { 0x20, 0x20, 0x21, 0x21, 0x21, 0x21, 0x22 }, bands(split)[1]);
	}
}
