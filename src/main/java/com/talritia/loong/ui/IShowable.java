package com.talritia.loong.ui;

import com.galvoria.loong.common.data.AbstractUnit;

/**
 * Something ShowObjectDialog can show a tip for.
 */
public interface IShowable {

	/**
	 * The tip as seen by owner (the player or one of the pets), e.g. requirements it does not
	 * meet in red.
	 */
	ShowObjectTip toTip(AbstractUnit owner);

	/**
	 * True when the tip changed since it was last shown, so an open dialog builds it again.
	 */
	boolean isNeedUpdate();

	/**
	 * Sets the flag that isNeedUpdate answers.
	 */
	void setNeedUpdate(boolean needUpdate);
}
