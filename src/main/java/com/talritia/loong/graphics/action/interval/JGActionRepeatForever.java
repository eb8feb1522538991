package com.talritia.loong.graphics.action.interval;

import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.base.JGNode;

/**
 * Runs its action again from the start each time it finishes. Never done: it stops only when
 * JGActionManager.removeAction removes it.
 */
public class JGActionRepeatForever extends JGAction {
	private JGActionInterval action;

	public JGActionRepeatForever(JGActionInterval action) {
		this.action = action;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		action.startWithTarget(target);
	}

	@Override
	public void step(float dt) {
		action.step(dt);
		// The action restarts in the same step it finishes. The dt beyond its end is not carried
		// into the next run.
		if (action.isDone())
			action.startWithTarget(target);
	}

	@Override
	public boolean isDone() {
		return false;
	}
}
