package com.talritia.loong.ui;

/**
 * Told which button closed a message dialog.
 */
public interface MsgButtonHandler {

	/**
	 * @param button MessageDialogue.MSG_BUTTON_OK or MSG_BUTTON_CANCEL, or the number of the
	 *            ShowObjectDialog button pressed
	 */
	void buttonPressed(int button);
}
