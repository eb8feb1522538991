package com.galvoria.loong.image;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one animation of a PipAnimateSet, one nextFrame call per game frame. A looping
 * animation starts over after its last frame; one that does not loop stays on its last frame and
 * sets die.
 */
public class CartoonPlayer {

    public boolean loop = true;
    public boolean die;
    private PipAnimateSet animate;
    /**
     * Starts at 0, so setAnimateIndex(0) on a new player changes nothing.
     */
    private int animateIndex;
    /** Position in the animation's frame list, and the nextFrame calls it has been shown for. */
    private int frame;
    private int ticks;

    public CartoonPlayer(PipAnimateSet animate) {
        this.animate = animate;
    }

    public PipAnimateSet getAnimate() {
        return animate;
    }

    /**
     * Starts animation index from its first frame. Setting the animation already playing changes
     * nothing, so it may be called on every frame.
     */
    public void setAnimateIndex(int index) {
        if (index != animateIndex) {
            animateIndex = index;
            frame = 0;
            ticks = 0;
        }
    }

    public void nextFrame() {
        // A frame with ticks t is held for t calls and left on the next. For t = 3, a fresh start
        // shows frame 0 for calls 1 to 3 and moves on at call 4. A tick count of 0 or less moves
        // on every call.
        if (++ticks <= animate.getTicks(animateIndex, frame)) {
            return;
        }
        // 1, not 0: the call that switched frames already counts toward the new frame.
        ticks = 1;
        if (frame + 1 < animate.getFrameCount(animateIndex)) {
            frame++;
        } else if (loop) {
            frame = 0;
        } else {
            // Stays on the last frame; each later call sets die again.
            die = true;
        }
    }

    /**
     * Draws the current frame centred on x with its bottom edge on y.
     */
    public void draw(Graphics g, int x, int y) {
        animate.drawFrame(g, animateIndex, frame, x, y);
    }

    public int getWidth(int anim, int frame) {
        return animate.getWidth(anim, frame);
    }

    public int getHeight(int anim, int frame) {
        return animate.getHeight(anim, frame);
    }
}
