package com.talritia.loong.graphics.action.instant;

import com.talritia.loong.graphics.action.interval.JGActionInterval;

/**
 * Makes the target visible. Instant: done on its first step.
 */
public class JGActionShow extends JGActionInterval {

	public JGActionShow() {
		super(0);
	}

	@Override
	public void update(float t) {
		// Only visibility changes; alpha stays as set.
		target.setVisible(true);
	}
}
