package com.talritia.loong.cmcc;

import com.talritia.loong.gamefunction.ArenaFunction;
import com.galvoria.loong.common.CommonData;

/**
 * The first screen of the CMCC build (function 20). Nothing in the game tells what it shows or
 * switches to it, so this is only the screen every function has, as ArenaFunction draws it: the
 * shared background with the menu hidden, and the 回天界 button at the top right, which goes back
 * to home (to the title screen while no player is logged in, since home waits for one).
 */
public class CmccFirstFunction extends ArenaFunction {

    public CmccFirstFunction( int fid ) {
        super( fid );
    }

    protected int getBackFunction() {
        // Home needs a logged-in player, so without one the button leads to the title screen.
        return CommonData.player.login ? FUNCTION_ID_HOME : FUNCTION_ID_LOGO;
    }
}
