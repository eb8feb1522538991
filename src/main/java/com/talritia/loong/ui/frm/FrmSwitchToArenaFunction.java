/*
 * Switches the game to the arena function as soon as it is constructed.
 */
package com.talritia.loong.ui.frm;

import com.talritia.loong.gamefunction.GameFunction;

public class FrmSwitchToArenaFunction
{
    public FrmSwitchToArenaFunction()
    {
        GameFunction.switchToFunction(GameFunction.FUNCTION_ID_ARENA);
    }
}
