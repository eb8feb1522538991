/*
 * Opens the shipped assets under the 240x320 folder and checks that the animation packs and stage
 * files fit the code that reads them.
 */
package com.galvoria.loong.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvoria.loong.GameTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationFilesTest {

    private static InputStream asset(String name) throws IOException {
        return RuntimeEnvironment.getApplication().getAssets().open("240x320/" + name);
    }

    /**
     * Each zip entry is read up to its own end with readAllBytes, so the map links every entry
     * name to that entry's bytes alone.
     */
    private static Map<String, byte[]> pack(String name) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        ZipInputStream zip = new ZipInputStream(asset(name));
        for (ZipEntry e; (e = zip.getNextEntry()) != null;)
            entries.put(e.getName(), zip.readAllBytes());
        return entries;
    }

    /** Figures (decimal ids) play state * 2 + dir, states 0-7; stage icons 0-2; rank digits 0-9. */
    @Test
    public void setsHoldTheAnimationsTheirPlayersSelect() throws IOException {
        for (Map.Entry<String, byte[]> e : pack("imageresource.img").entrySet()) {
            PipImage pip = new PipImage(e.getValue());
            // An entry named only by digits is a figure and needs 16 animations (8 states times 2
            // directions); any other entry needs 3. For example, "1001" needs 16.
            int need = e.getKey().matches("\\d+") ? 16 : 3;
            // Beyond the count, every frame that any animation names must cut to an image wider
            // than zero.
            assertTrue(e.getKey(), pip.animFrames.length >= need);
            for (short[] frames : pip.animFrames)
                for (short f : frames)
                    assertTrue(pip.getFrame(f).getWidth() > 0);
        }
        // Frame 9 of ranklistnumber.pip must exist, covering digits 0 to 9.
        assertTrue(new PipImage(asset("ranklistnumber.pip").readAllBytes()).getFrame(9).getWidth() > 0);
    }

    /** Stage pages name images in stage.img, instances icons in imageresource.img. */
    @Test
    public void stageFilesNameShippedImagesAndIcons() throws IOException {
        Map<String, byte[]> images = pack("stage.img");
        Map<String, byte[]> anims = pack("imageresource.img");
        for (String file : new String[] { "stage.info", "eliteStage.info" }) {
            DataInputStream dis = new DataInputStream(asset(file));
            // The first 5 bytes of each stage file are skipped unchecked.
            dis.skipBytes(5);
            // Each stage holds an int, a UTF string, two image ids, another UTF string and an
            // instance count; each instance holds an int, a UTF string, 13 skipped bytes, an icon
            // name, and then a count n followed by n ints.
            for (int s = dis.readInt(); s > 0; s--) {
                dis.readInt();
                dis.readUTF();
                // An image id such as 12 must match an entry named "image_12.jpg" in stage.img.
                assertTrue(images.containsKey("image_" + dis.readInt() + ".jpg"));
                assertTrue(images.containsKey("image_" + dis.readInt() + ".jpg"));
                dis.readUTF();
                for (int i = dis.readInt(); i > 0; i--) {
                    dis.readInt();
                    dis.readUTF();
                    dis.skipBytes(13);
                    assertTrue(anims.containsKey(dis.readUTF()));
                    dis.skipBytes(dis.readInt() * 4);
                }
            }
            // The walk must end exactly at end of file, which shows the layout read above covers
            // the whole file.
            assertEquals(-1, dis.read());
        }
    }
}
