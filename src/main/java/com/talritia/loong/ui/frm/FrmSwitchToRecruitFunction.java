/*
 * Constructing an instance switches the game straight to the recruit function, nothing more.
 */
package com.talritia.loong.ui.frm;

import com.talritia.loong.gamefunction.GameFunction;

public class FrmSwitchToRecruitFunction {

    public FrmSwitchToRecruitFunction() {
    	
    	GameFunction.switchToFunction(GameFunction.FUNCTION_ID_RECRUIT);
	}
	
}
