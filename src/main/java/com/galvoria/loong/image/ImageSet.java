package com.galvoria.loong.image;

import com.galvoria.loong.World;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture and the frames drawn from it. From bytes: a .pip gives its frames (see PipImage), a
 * PNG or JPEG file one frame, or a grid of frames when a frame count and columns are given.
 * From an Image: one frame. From a path: the resource file found there by World.findResource.
 * Bytes that are not a picture throw IllegalArgumentException.
 */
public class ImageSet {

    /** The whole picture; a .pip's whole sheet. */
    public Image img;
    /** The .pip the frames come from, or null. */
    public PipImage pipImg;
    public String name;
    private Image[] frames;

    public ImageSet(byte[] data) {
        try {
            if (PipImage.isPip(data)) {
                pipImg = new PipImage(data);
                // frames stays null for a .pip, so frame and the size getters go through pipImg
                // instead.
                img = pipImg.sheet;
            } else {
                img = Image.createImage(new ByteArrayInputStream(data));
                frames = new Image[] { img };
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Cuts a PNG or JPEG picture into frameCount equal frames, col to a row, left to right and
     * then down.
     */
    public ImageSet(byte[] data, int frameCount, int col) {
        this(data);
        // Rows are rounded up: 10 frames at 4 a row give 3 rows. frameCount and col must both be
        // at least 1, or a division by zero follows.
        int rows = (frameCount + col - 1) / col;
        // Leftover pixels are dropped: a picture 130 px wide in 4 columns gives 32 px frames.
        int w = img.getWidth() / col;
        int h = img.getHeight() / rows;
        frames = new Image[frameCount];
        for (int i = 0; i < frameCount; i++) {
            // Frame i sits in column i % col and row i / col. With col 4, frame 6 is column 2, row
            // 1.
            frames[i] = Image.createImage(img, i % col * w, i / col * h, w, h, 0);
        }
    }

    public ImageSet(Image img) {
        this.img = img;
        frames = new Image[] { img };
    }

    /**
     * path as World.findResource takes it, e.g. "/up.png" or "/ranklistnumber.pip".
     */
    public ImageSet(String path) {
        this(World.findResource(path, false));
    }

    private Image frame(int frame) {
        return pipImg != null ? pipImg.getFrame(frame) : frames[frame];
    }

    public void drawFrame(Graphics g, int frame, int x, int y, int trans, int anchor) {
        g.drawImage(frame(frame), x, y, trans, anchor);
    }

    public int getFrameWidth(int frame) {
        return pipImg != null ? pipImg.getWidth(frame) : frames[frame].getWidth();
    }

    public int getFrameHeight(int frame) {
        return pipImg != null ? pipImg.getHeight(frame) : frames[frame].getHeight();
    }
}
