/*
 * Builds a small PNG sheet, wraps it with GameHarness.pip in a frame and animation table, and
 * checks that PipImage reads the sheet, frame sizes and animation tables and cuts each frame from
 * the right part of the sheet.
 */
package com.galvoria.loong.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.GameTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipImageTest {

    /** A 6x4 sheet, red in its left two columns and blue in the rest, as PNG bytes. */
    static byte[] sheet() {
        // The sheet is 6x4 with red in columns 0 and 1, so any frame's pixel colour shows which
        // part of the sheet it was cut from.
        Bitmap b = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        for (int x = 0; x < 2; x++)
            for (int y = 0; y < 4; y++)
                b.setPixel(x, y, Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void readsFramesAndAnimationsAndCutsFrames() throws IOException {
        byte[] png = sheet();
        // frames 0 (2x4 at 0,0) and 1 (4x3 at 2,1); one animation: frame 1 for 2 ticks, frame 0 for 1
        byte[] data = GameHarness.pip(png, 2, 0, 0, 2, 4, 2, 1, 4, 3, 1, 2, 1, 2, 0, 1);

        // isPip tells the wrapped data apart from the bare PNG bytes.
        assertTrue(PipImage.isPip(data));
        assertFalse(PipImage.isPip(png));
        PipImage pip = new PipImage(data);
        assertEquals(6, pip.sheet.getWidth());
        assertEquals(4, pip.getWidth(1));
        assertEquals(3, pip.getHeight(1));
        assertArrayEquals(new short[] { 1, 0 }, pip.animFrames[0]);
        assertArrayEquals(new short[] { 2, 1 }, pip.animTicks[0]);

        pip.toFullBuffer();
        Image f0 = pip.getFrame(0);
        Image f1 = pip.getFrame(1);
        assertEquals(2, f0.getWidth());
        // Frame 0 covers columns 0 and 1, so its pixel (1, 3) is still in the red part.
        assertEquals(Color.RED, f0.getBitmap().getPixel(1, 3));
        assertEquals(3, f1.getHeight());
        // Frame 1 starts at sheet point (2, 1), so its pixel (0, 0) is in the blue part.
        assertEquals(Color.BLUE, f1.getBitmap().getPixel(0, 0));

        try {
            // Bare PNG bytes without the pip wrapper make the constructor throw IOException.
            new PipImage(png);
            fail();
        } catch (IOException expected) {
        }
    }
}
