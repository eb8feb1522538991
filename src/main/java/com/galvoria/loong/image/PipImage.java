package com.galvoria.loong.image;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A ".pip": one picture sheet, the frames cut from it and the animations a PipAnimateSet plays
 * over those frames. Layout, big-endian as DataInputStream reads it:
 * <pre>
 * 'P' 'I' 'P' 1                               magic and version
 * int n, n bytes                              the sheet, a PNG or JPEG file
 * short f, f x (short x, y, width, height)    frame rectangles on the sheet
 * short a, a x (short k, k x (short frame, short ticks))
 *                                             animations: frame numbers in playing order, each
 *                                             shown for ticks calls of CartoonPlayer.nextFrame
 * </pre>
 * A picture with frames only (icons, digits) has a = 0. The sheet is decoded at once; a frame is
 * cut from it when first drawn, or all of them by toFullBuffer.
 */
public class PipImage {

    private static final byte[] MAGIC = { 'P', 'I', 'P', 1 };

    Image sheet;
    /** x, y, width, height of each frame. */
    private short[] rects;
    private Image[] frames;
    /** Per animation, its frame numbers and how long each is shown. */
    short[][] animFrames;
    short[][] animTicks;

    PipImage(byte[] data) throws IOException {
        if (!isPip(data)) {
            throw new IOException("not a pip");
        }
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        // isPip has already matched the magic, so it is skipped, not read again.
        dis.skipBytes(MAGIC.length);
        byte[] picture = new byte[dis.readInt()];
        // A file shorter than its stated lengths ends in EOFException here or in a later
        // readShort.
        dis.readFully(picture);
        sheet = Image.createImage(new ByteArrayInputStream(picture));
        // Four shorts per frame. Frame i's x, y, width and height sit at i*4 to i*4+3, e.g. frame
        // 2 at 8 to 11.
        rects = new short[dis.readShort() * 4];
        for (int i = 0; i < rects.length; i++) {
            rects[i] = dis.readShort();
        }
        // Every entry starts null; getFrame cuts each on first use.
        frames = new Image[rects.length / 4];
        int count = dis.readShort();
        animFrames = new short[count][];
        animTicks = new short[count][];
        for (int a = 0; a < count; a++) {
            int k = dis.readShort();
            animFrames[a] = new short[k];
            animTicks[a] = new short[k];
            for (int i = 0; i < k; i++) {
                // Frame numbers are not checked against the frame count here. An out-of-range one
                // only fails when it is drawn.
                animFrames[a][i] = dis.readShort();
                animTicks[a][i] = dis.readShort();
            }
        }
    }

    static boolean isPip(byte[] data) {
        for (int i = 0; i < MAGIC.length; i++) {
            // The length is checked before indexing, so data shorter than the magic is simply not
            // a pip.
            if (data.length <= i || data[i] != MAGIC[i]) {
                return false;
            }
        }
        return true;
    }

    int getWidth(int frame) {
        return rects[frame * 4 + 2];
    }

    int getHeight(int frame) {
        return rects[frame * 4 + 3];
    }

    Image getFrame(int frame) {
        if (frames[frame] == null) {
            int i = frame * 4;
            // Each frame is cut once and kept, so later draws reuse it.
            frames[frame] = Image.createImage(sheet, rects[i], rects[i + 1], rects[i + 2], rects[i + 3], 0);
        }
        return frames[frame];
    }

    /**
     * Cuts every frame now, so that drawing never has to.
     */
    public void toFullBuffer() {
        for (int i = 0; i < frames.length; i++) {
            getFrame(i);
        }
    }

    public void release() {
        for (int i = 0; i < frames.length; i++) {
            // Only frames cut so far are released; uncut entries are already null.
            if (frames[i] != null) {
                frames[i].release();
                frames[i] = null;
            }
        }
        sheet.release();
    }
}
