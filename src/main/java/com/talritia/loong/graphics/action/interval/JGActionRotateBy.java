package com.talritia.loong.graphics.action.interval;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Turns the target by angle degrees (negative turns back) from its rotation at the start. The
 * rotation keeps adding up when repeated; it ends exactly on start + angle.
 */
public class JGActionRotateBy extends JGActionInterval {
	private int angle;
	private int startAngle;

	public JGActionRotateBy(float duration, int angle) {
		super(duration);
		this.angle = angle;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		startAngle = target.getRotation();
	}

	@Override
	public void update(float t) {
		// The cast comes after the multiply, so the angle rounds toward zero while running. With
		// angle 90 and t 0.5 it gives 45; at t = 1 it gives the full angle.
		target.setRotation(startAngle + (int) (angle * t));
	}
}
