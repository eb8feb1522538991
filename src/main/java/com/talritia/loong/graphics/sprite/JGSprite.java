/*
 * Draws one sprite frame's image as a scene node, optionally mirrored on either axis. The
 * constructor retains the sprite itself, and init retains a non-null frame and sizes the node from
 * the frame's rectangle. When the base release reports true, the frame is released and dropped.
 * With no frame, draw paints nothing.
 */
package com.talritia.loong.graphics.sprite;

import android.graphics.Matrix;
import android.graphics.Point;

import com.talritia.loong.graphics.base.JGNode;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 拥有一个纹理框 
 如果不设定纹理框 则不现实 
 如果设置多个纹理框 放弃前一个 使用新的纹理框去创建
 */
public class JGSprite extends JGNode {
    protected JGSpriteFrame frame;
    private boolean flipx = false;
    private boolean flipy = false;

    public JGSprite() {
        super();
        this.retain();
    }

    public static JGSprite create(JGSpriteFrame frame) {
        JGSprite ret = new JGSprite();
        ret.init(frame);
        return ret;
    }

    public void init(JGSpriteFrame newFrame) {
        frame = newFrame;
        if (newFrame != null) {
            // Size comes from the frame rectangle, so a frame cropped from a larger texture gives
            // the crop's size; for example, a 32x48 rect yields content size (32, 48).
            setContentSize(new Point(newFrame.getRect().width, newFrame
                    .getRect().height));
            newFrame.retain();
        }
    }

    /*
     如果是框精灵 只绘制框中rect
     */
    @Override
    public void draw(Graphics g) {
        if (frame != null) {

            Image img = this.frame.getImage();
            // Each flip is a negative scale moved back by the image's width or height, so the
            // mirrored image stays within its own bounds.
            Matrix m = new Matrix();
            if (flipx) {
                Matrix flx = new Matrix();
                flx.setValues(new float[] { -1, 0, img.getWidth(), 0, 1, 0, 0, 0, 1 });
                m.preConcat(flx);
            }
            if (flipy) {
                Matrix fly = new Matrix();
                fly.setValues(new float[] { 1, 0, 0, 0, -1, img.getHeight(), 0, 0, 1 });
                m.preConcat(fly);
            }

            // With neither flip set the matrix stays identity, so the bitmap is drawn unscaled at
            // the canvas origin; getImage may crop and cache the frame image on its first call.
            g.getCanvas().drawBitmap(img.getBitmap(), m, g.getPaint());
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Finalization goes through release, so the frame reference is also handed back on this
        // path.
        super.finalize();
        release();
    }

    public boolean isFlipx() {
        return flipx;
    }

    public void setFlipx(boolean flipx) {
        this.flipx = flipx;
    }

    public boolean isFlipy() {
        return flipy;
    }

    public void setFlipy(boolean flipy) {
        this.flipy = flipy;
    }

    @Override
    public boolean release() {

        boolean ret = super.release();
        // The frame is handed back only when the base release reports true, and the field is
        // cleared so a later call cannot release it twice.
        if (ret && frame != null) {
            frame.release();
            frame = null;
        }
        return ret;
    }

    @Override
    public void retain() {
        super.retain();
    }
}
