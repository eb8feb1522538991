package com.talritia.loong.graphics.action.instant;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Called by JGActionCallback with the node the action runs on.
 */
public interface IActionCallback {
	/**
	 * Runs inside the action's step.
	 */
	void anctionCallback(JGNode target);
}
