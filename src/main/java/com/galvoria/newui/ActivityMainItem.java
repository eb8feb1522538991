package com.galvoria.newui;

import com.talritia.loong.ui.frm.FrmActivity;

/**
 * 活动主界面: opens the activity centre (FrmActivity, the activities of 124/1) unless it is open.
 * Its icon follows whether a new-server activity runs (GridMenuUI sets it each frame).
 */
public class ActivityMainItem extends GridMenuItem {

	public ActivityMainItem(String id, String icon, String iconPressed) {
		super(id, icon, iconPressed);
	}

	public void setIcon(String icon, String iconPressed) {
		// Same icons: nothing is reloaded, so GridMenuUI can call this every frame.
		if (icon.equals(this.icon) && iconPressed.equals(this.iconPressed)) {
			return;
		}
		this.icon = icon;
		this.iconPressed = iconPressed;
		// Keeps the pressed look when the icon changes while the item is held.
		setbackgroudImage(isShowPress() ? iconPressed : icon);
	}

	public void openUI() {
		// While a FrmActivity is open, further taps do nothing.
		if (FrmActivity.instance == null) {
			new FrmActivity();
		}
	}
}
