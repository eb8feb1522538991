package com.galvoria.newui;

/**
 * 活动: opens the activity list of 48/62 (FrmActivityUI). It is named like any class of
 * com.talritia.loong.ui.frm an item opens, so FrmActivityUI is built by its no-argument
 * constructor and shows itself.
 */
public class ActivityMenuItem extends GridMenuItem {

	public ActivityMenuItem(String id, String icon, String iconPressed) {
		super(id, icon, iconPressed);
		setOpenFunction(-1);
		// The form is found by this class name, so it must stay FrmActivityUI.
		setFormAndScript("FrmActivityUI", "");
	}
}
