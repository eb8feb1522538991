/*
 * Draws a bare function screen. init hides and disables the four parts of the shared UI panel,
 * loads a full-screen background and the normal and pressed back images, and places the button's
 * hit box at the top right. paint clears the view to black, centres the background and draws
 * whichever button image matches the press state. A touch that starts on the button shows it
 * pressed until the finger lifts, and a click inside it switches to getBackFunction(), which
 * subclasses override. init must run before paint or any touch event, which use what it sets.
 */
package com.talritia.loong.gamefunction;

import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.image.ImageManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.widget.EventParam;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 竞技场 (function 3). Nothing in the game tells what the arena shows or asks the server, so this is
 * only the screen every function has: the shared background with the menu hidden, and the 回天界
 * button at the top right, which goes back to home.
 */
public class ArenaFunction extends GameFunction {

    private Image background;

    private Image back;

    private Image backPressed;

    /**
     * Both the hit box and the drawing origin of the back button.
     */
    private Rectangle backRect;

    /**
     * True only between a down event inside backRect and the next up event.
     */
    private boolean backDown;

    public ArenaFunction( int fid ) {
        super( fid );
    }

    public boolean isPrepared() {
        return true;
    }

    public void init() {
        CommonComponent.getUIPanel().switchUIStatus( false, false, false, false );
        CommonComponent.getUIPanel().switchUIEnable( false, false, false, false );
        try {
            background = Image.createFullScreenImage( LoongActivity.instance, R.drawable.back );
        } catch( IOException e ) {
            // On failure background stays null and paint skips it; the button still works.
            e.printStackTrace();
        }
        back = ImageManager.getImage( "tianjie" );
        backPressed = ImageManager.getImage( "tianjieanxia" );
        ResolutionHelper rh = ResolutionHelper.sharedResolutionHelper();
        // Width 88 and height 70 scaled pixels, right-aligned to the view: with no scaling on an
        // 800-wide view it spans x 712 to 800, y 3 to 73.
        backRect = new Rectangle( World.viewWidth - rh.toScaledPixel( 88 ), rh.toScaledPixel( 3 ), rh.toScaledPixel( 88 ),
                rh.toScaledPixel( 70 ) );
        backDown = false;
    }

    public void paint( Graphics g ) {
        g.setClip( 0, 0, World.viewWidth, World.viewHeight );
        g.setColor( 0 );
        g.fillRect( 0, 0, World.viewWidth, World.viewHeight );
        if (background != null) {
            // Halving the view size gives the centre point that the anchor flags align the image
            // on.
            g.drawImage( background, World.viewWidth >> 1, World.viewHeight >> 1, Graphics.HCENTER | Graphics.VCENTER );
        }
        g.drawImage( backDown ? backPressed : back, backRect.x, backRect.y );
    }

    public void cycle() {
    }

    public void onActionDown( EventParam param ) {
        backDown = backRect.containsPoint( param.eventX, param.eventY );
    }

    public void onActionUp( EventParam param ) {
        backDown = false;
    }

    public void onClick( EventParam param ) {
        // Only while this is the current function, so a click that arrives after a switch does not
        // switch again.
        if (backRect.containsPoint( param.eventX, param.eventY ) && getCurrentFunction() == this) {
            switchToFunction( getBackFunction() );
        }
    }

    /**
     * The function the back button goes to.
     */
    protected int getBackFunction() {
        return FUNCTION_ID_HOME;
    }

    public void reset() {
    }

    public void release() {
        // Only the background goes back through ImageManager; the two button images are just
        // dropped.
        ImageManager.releaseImage( background );
        background = null;
        back = null;
        backPressed = null;
    }
}
