package com.galvoria.loong.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.GameTestRunner;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartoonPlayerTest {

    /**
     * A .pip on PipImageTest's sheet: a red frame 0 (2x4) and a blue frame 1 (4x3); animation 0
     * shows frame 0 for 2 ticks then frame 1 for 1, animation 1 frame 1 then frame 0, 1 tick each.
     */
    private static byte[] pip() throws IOException {
        return GameHarness.pip(PipImageTest.sheet(), 2, 0, 0, 2, 4, 2, 1, 4, 3, 2, 2, 0, 2, 1, 1, 2, 1, 1, 0, 1);
    }

    /** Colour under the middle of the bottom edge of the frame the player shows. */
    private static int shown(CartoonPlayer cp) {
        Image img = Image.createImage(10, 10);
        // Drawn at (5, 10) and sampled at (5, 9), the row just above the anchor, which both frames
        // cover.
        cp.draw(img.getGraphics(), 5, 10);
        return img.getBitmap().getPixel(5, 9);
    }

    @Test
    public void readsAnAnimationSetFromAPack() throws IOException {
        GameHarness.activity();
        GameHarness.pack("anim.img", "hero", pip());
        PipAnimateSet set = new PipAnimateSet("anim.img", "hero");
        // Animation 0's second frame is frame 1, 4 wide; animation 1's second is frame 0, 4 high.
        assertEquals(4, set.getWidth(0, 1));
        assertEquals(4, set.getHeight(1, 1));
        try {
            // A name missing from the pack throws FileNotFoundException.
            new PipAnimateSet("anim.img", "villain");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    /**
     * Each frame stays for its ticks; a looping animation starts over, one that does not stays on
     * its last frame and dies once that frame's ticks are over. Choosing the animation playing
     * changes nothing; another starts from its first frame.
     */
    @Test
    public void stepsFramesByTicksAndDiesAtTheEndUnlessLooping() throws IOException {
        CartoonPlayer cp = new CartoonPlayer(new PipAnimateSet(pip()));
        String seen = "";
        for (int i = 0; i < 4; i++) {
            cp.nextFrame();
            seen += shown(cp) == Color.RED ? "r" : "b";
        }
        // Red for 2 ticks, blue for 1, then the loop starts over on red.
        assertEquals("rrbr", seen);
        assertFalse(cp.die);

        cp = new CartoonPlayer(new PipAnimateSet(pip()));
        cp.loop = false;
        cp.nextFrame();
        cp.nextFrame();
        cp.nextFrame();
        // After three ticks the last frame is showing but its one tick is not over yet.
        assertFalse(cp.die);
        cp.nextFrame();
        assertTrue(cp.die);
        // A dead player stays on its last frame, blue.
        assertEquals(Color.BLUE, shown(cp));

        // A different animation starts at its first frame, frame 1, blue.
        cp.setAnimateIndex(1);
        assertEquals(Color.BLUE, shown(cp));
        cp.nextFrame();
        cp.nextFrame();
        assertEquals(Color.RED, shown(cp));
        cp.setAnimateIndex(1);
        // Choosing the animation already playing does not restart it.
        assertEquals(Color.RED, shown(cp));
        cp.setAnimateIndex(0);
        cp.setAnimateIndex(1);
        // Switching away and back restarts at frame 1.
        assertEquals(Color.BLUE, shown(cp));
    }
}
