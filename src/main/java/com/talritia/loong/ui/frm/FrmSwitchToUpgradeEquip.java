/*
 * Sets the home function's open-time pop value to 5 first, then switches to home.
 */
package com.talritia.loong.ui.frm;

import com.talritia.loong.gamefunction.GameFunction;

public class FrmSwitchToUpgradeEquip {

    public FrmSwitchToUpgradeEquip() {
    	
    	GameFunction.getHome().setPopFuncWhenOpen(5);
    	GameFunction.switchToFunction(GameFunction.FUNCTION_ID_HOME);
	}
	
}
