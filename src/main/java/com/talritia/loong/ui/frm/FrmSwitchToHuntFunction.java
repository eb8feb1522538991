/*
 * Constructing an instance switches the game straight to the hunt function.
 */
package com.talritia.loong.ui.frm;

import com.talritia.loong.gamefunction.GameFunction;

public class FrmSwitchToHuntFunction {

    public FrmSwitchToHuntFunction() {
    	
    	GameFunction.switchToFunction(GameFunction.FUNCTION_ID_HUNT);
	}
	
}
