package com.talritia.loong.graphics.action.instant;

import com.talritia.loong.graphics.action.interval.JGActionInterval;

/**
 * Sets the target's alpha (0-255). Instant: done on its first step.
 */
public class JGActionTransparent extends JGActionInterval {
	private int alpha;

	public JGActionTransparent(int alpha) {
		super(0);
		// Stored as given; nothing here keeps it in 0-255.
		this.alpha = alpha;
	}

	@Override
	public void update(float t) {
		target.setAlpha(alpha);
	}
}
