package com.galvoria.loong.image;

import com.galvoria.loong.common.ResourcePackage;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A set of animations, each a list of frames, read from a .pip (see PipImage for the layout). A
 * CartoonPlayer plays one animation of the set at a time.
 */
public class PipAnimateSet {

    public String name;
    private PipImage pip;

    /**
     * data must be a well-formed .pip; anything else throws IllegalArgumentException.
     */
    public PipAnimateSet(byte[] data) {
        try {
            pip = new PipImage(data);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The .pip stored under name in the pack packageFile; a missing entry throws
     * FileNotFoundException.
     */
    public PipAnimateSet(String packageFile, String name) throws IOException {
        // A null from getResourceData is turned into FileNotFoundException instead of failing in
        // PipImage.
        byte[] data = new ResourcePackage(packageFile).getResourceData(name);
        if (data == null) {
            throw new FileNotFoundException(packageFile + ": " + name);
        }
        // Here a malformed .pip throws IOException, not the IllegalArgumentException of the byte[]
        // constructor.
        pip = new PipImage(data);
    }

    /**
     * Width of frame number frame of animation anim.
     */
    public int getWidth(int anim, int frame) {
        // frame is a position in the animation. animFrames maps it to a sheet frame number, so one
        // sheet frame may recur.
        return pip.getWidth(pip.animFrames[anim][frame]);
    }

    public int getHeight(int anim, int frame) {
        return pip.getHeight(pip.animFrames[anim][frame]);
    }

    int getFrameCount(int anim) {
        return pip.animFrames[anim].length;
    }

    /**
     * Number of CartoonPlayer.nextFrame calls the position is held for.
     */
    int getTicks(int anim, int frame) {
        return pip.animTicks[anim][frame];
    }

    /**
     * Draws the frame centred on x with its bottom edge on y.
     */
    void drawFrame(Graphics g, int anim, int frame, int x, int y) {
        g.drawImage(pip.getFrame(pip.animFrames[anim][frame]), x, y, Graphics.HCENTER | Graphics.BOTTOM);
    }

    public void toFullBuffer() {
        pip.toFullBuffer();
    }

    public void release() {
        pip.release();
    }
}
