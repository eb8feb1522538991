package com.talritia.loong.graphics.action;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Base of every action. JGActionManager calls startWithTarget when the action is run on a node
 * (JGNode.runAction), then step once per frame with the seconds elapsed, and drops the action once
 * isDone answers true. startWithTarget starts the action over from its beginning, so one action
 * object may be run again after it has finished or been removed.
 */
public abstract class JGAction {
	/**
	 * Null until startWithTarget, so step must not run before it.
	 */
	protected JGNode target;

	public void startWithTarget(JGNode target) {
		// Subclasses that override this must call it, or target stays unset.
		this.target = target;
	}

	public abstract void step(float dt);

	public abstract boolean isDone();
}
