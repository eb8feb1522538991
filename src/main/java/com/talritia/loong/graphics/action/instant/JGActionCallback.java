package com.talritia.loong.graphics.action.instant;

import com.talritia.loong.graphics.action.interval.JGActionInterval;

/**
 * Calls back with the target, e.g. at the end of a sequence. Instant: done on its first step.
 */
public class JGActionCallback extends JGActionInterval {
	private IActionCallback callback;

	public JGActionCallback(IActionCallback callback) {
		// Zero duration makes it finish on its first step.
		super(0);
		this.callback = callback;
	}

	@Override
	public void update(float t) {
		// Gets the node the action was started on.
		callback.anctionCallback(target);
	}
}
