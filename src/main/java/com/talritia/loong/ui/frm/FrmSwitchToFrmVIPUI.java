/*
 * Opens the VIP form only when no container named frmVIP is open yet.
 */
package com.talritia.loong.ui.frm;

import com.galvoria.loong.common.CommonComponent;

public class FrmSwitchToFrmVIPUI {

    public FrmSwitchToFrmVIPUI() {
    	
        if (CommonComponent.getUIPanel().findUIContainer("frmVIP") == null)
        	new FrmVIPUI();
	}
	
	
}
