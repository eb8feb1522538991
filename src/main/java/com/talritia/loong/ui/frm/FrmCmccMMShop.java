package com.talritia.loong.ui.frm;

/**
 * 天币商店 of the China Mobile MM builds (ACCMM). The packs and the billing call are those of
 * FrmCmccShop; which billing service takes the payment is the game agent's business.
 */
public class FrmCmccMMShop extends FrmCmccShop {

	public FrmCmccMMShop() {
		// This class adds nothing to FrmCmccShop; the form, the packs and the pay call are all
		// inherited.
		super();
	}
}
