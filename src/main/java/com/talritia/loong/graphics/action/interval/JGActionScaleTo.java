/*
 * Interpolates the target's x and y scale linearly between the scale read at start and the stored
 * end values, one axis at a time.
 */
package com.talritia.loong.graphics.action.interval;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Scales the target from its scale at the start to (scaleX, scaleY).
 */
public class JGActionScaleTo extends JGActionInterval {
	private float endX;
	private float endY;
	private float startX;
	private float startY;

	public JGActionScaleTo(float duration, float scaleX, float scaleY) {
		super(duration);
		this.endX = scaleX;
		this.endY = scaleY;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		// Read on every start, so a repeated run begins from the end scale and changes nothing
		// further.
		startX = target.getScale().x;
		startY = target.getScale().y;
	}

	@Override
	public void update(float t) {
		// Example: start 1, end 2, t 0.25 gives 1 + 1 × 0.25 = 1.25.
		target.setScale(startX + (endX - startX) * t, startY + (endY - startY) * t);
	}
}
