package com.talritia.loong.gamefunction;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.UIContainer;
import com.galvoria.loong.World;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.common.UIPanel;
import com.galvoria.loong.common.Utilities;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The loading screen, and the switch every function goes through: GameFunction.switchToFunction
 * hands it the function being left and the target, and makes it current. Each frame it then asks
 * the target to prepare (once), and while the target is not prepared (it waits for a server
 * reply) it shows the loading line. Once the target is prepared, the windows of the screen being
 * left (those open when the switch was asked for) are closed and released, the function being
 * left is released and reset, and the target is initialised, made current and told opened().
 * Windows pushed after the switch was asked for stay, for the new screen.
 * <p>
 * Until the target takes over, the function being left stays as it was, so rollback() (a server
 * error while loading) can make it current again. A switch asked for inside the target's init()
 * (home may pop up another function) leaves the target in turn, and this screen stays current.
 */
public class LoadingFunction extends GameFunction {

    private GameFunction fromFunction;
    private GameFunction toFunction;

    /**
     * Windows open when the switch was asked for, bottom first.
     */
    private Vector<UIContainer> oldWindows = new Vector<UIContainer>();

    private boolean prepareCalled;

    /**
     * Counts the switches, so that one asked for inside the target's init() is noticed.
     */
    private int switchCount;

    private String loadingText;

    public LoadingFunction( int fid ) {
        super( fid );
        loadingText = Utilities.getLocalizeString( R.string.LoadingScreen_loading );
    }

    /**
     * Runs before every switch: the (new) target has not been asked to prepare yet.
     */
    public void init() {
        prepareCalled = false;
    }

    /**
     * from is null for the first switch, and this function itself when a switch is asked for while
     * loading is current: the function being left is then still the one kept before (or the target
     * whose init() asked for it). from may equal to: the function is left and entered again.
     */
    public void switchTo( GameFunction from, GameFunction to ) {
        // Passing this keeps the function kept before as the one being left, so rollback and
        // release still reach it.
        if (from != this) {
            fromFunction = from;
        }
        toFunction = to;
        // Each switch takes a new snapshot; windows pushed after this one are left for the new
        // screen.
        oldWindows = openWindows();
        switchCount++;
    }

    /**
     * The pending target; null once it has taken over.
     */
    public GameFunction getToFunction() {
        return toFunction;
    }

    /**
     * Points the pending switch at another target (relogin, when the connection drops while
     * loading); that one is asked to prepare in turn.
     */
    public void setToFunction( GameFunction to ) {
        toFunction = to;
        prepareCalled = false;
    }

    /**
     * Gives up the pending switch and makes the function being left current again, with its
     * windows. Does nothing unless loading is current and there is such a function.
     */
    public void rollback() {
        if (getCurrentFunction() == this && fromFunction != null) {
            toFunction = null;
            setCurrGameFunction( fromFunction );
        }
    }

    public boolean isPrepared() {
        return true;
    }

    public void cycle() {
        GameFunction target = toFunction;
        // prepare runs once per target; setToFunction and init arm it again.
        if (!prepareCalled) {
            prepareCalled = true;
            target.prepare();
        }
        // A target must be pending here. Until it is prepared, nothing of the old screen is
        // touched.
        if (!target.isPrepared()) {
            return;
        }

        // Old windows go first and the function being left is released before the target's init
        // builds its own screen.
        closeOldWindows();
        if (fromFunction != null) {
            fromFunction.release();
            fromFunction.reset();
        }
        // From here on the target's screen is up: a switch its init() asks for leaves it.
        fromFunction = target;
        int count = switchCount;
        target.init();
        // A changed count means init asked for another switch. The target is then not made
        // current, and toFunction already names the next one.
        if (switchCount == count) {
            toFunction = null;
            setCurrGameFunction( target );
            target.opened();
        }
    }

    public void paint( Graphics g ) {
        g.setClip( 0, 0, World.viewWidth, World.viewHeight );
        g.setColor( 0 );
        g.fillRect( 0, 0, World.viewWidth, World.viewHeight );
        g.setFont( Utilities.font );
        Tool.draw3DString( g, loadingText, World.viewWidth >> 1, World.viewHeight >> 1, 0xFFFFFF, 0,
                Graphics.HCENTER | Graphics.VCENTER );
    }

    /**
     * The back key does nothing while a switch runs.
     */
    public boolean responseExit() {
        return false;
    }

    public void reset() {
    }

    public void release() {
    }

    /**
     * Closes (top first) and releases the windows kept by switchTo that are still open.
     */
    private void closeOldWindows() {
        UIPanel panel = CommonComponent.getUIPanel();
        Vector<UIContainer> open = openWindows();
        // Top first, each window is closed, taken off the panel and released.
        for (int i = oldWindows.size() - 1; i >= 0; i--) {
            UIContainer ui = oldWindows.elementAt( i );
            // Windows already closed since the switch was asked for are skipped.
            if (open.contains( ui )) {
                ui.close();
                panel.removeUI( ui );
                ui.release();
            }
        }
        oldWindows.clear();
    }

    /**
     * The windows open now, bottom first. The panel only shows its top window, so they are taken
     * off one by one and put back in the same order.
     */
    private static Vector<UIContainer> openWindows() {
        UIPanel panel = CommonComponent.getUIPanel();
        Vector<UIContainer> list = new Vector<UIContainer>();
        UIContainer ui;
        // Empties the panel; inserting at 0 turns the top-first order into bottom first, and
        // pushing back in that order rebuilds the stack as it was.
        while ((ui = panel.getTopUI()) != null) {
            panel.removeUI( ui );
            list.insertElementAt( ui, 0 );
        }
        for (UIContainer w : list) {
            panel.pushUI( w );
        }
        return list;
    }
}
