package com.talritia.loong.graphics.action.instant;

import com.talritia.loong.graphics.action.interval.JGActionInterval;

/**
 * Hides the target. Instant: done on its first step.
 */
public class JGActionHide extends JGActionInterval {

	public JGActionHide() {
		super(0);
	}

	@Override
	public void update(float t) {
		// Only visibility changes; alpha and position stay.
		target.setVisible(false);
	}
}
