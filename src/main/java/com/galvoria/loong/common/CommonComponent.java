package com.galvoria.loong.common;

/**
 * Holds the one UI panel (windows, dialogs, main menu), made on first use.
 */
public class CommonComponent {

	private static UIPanel uiPanel;

	/**
	 * Synchronized so two threads asking at the same moment still get the same panel.
	 */
	public static synchronized UIPanel getUIPanel() {
		if (uiPanel == null) {
			uiPanel = new UIPanel();
		}
		return uiPanel;
	}

	public static void closeAllUI() {
		getUIPanel().closeAllUI();
	}
}
