/*
 * Switches the game to the farm function as soon as it is constructed.
 */
package com.talritia.loong.ui.frm;

import com.talritia.loong.gamefunction.GameFunction;

public class FrmSwitchToFarmFunction
{
    public FrmSwitchToFarmFunction()
    {
        GameFunction.switchToFunction(GameFunction.FUNCTION_ID_FARM);
    }
}
