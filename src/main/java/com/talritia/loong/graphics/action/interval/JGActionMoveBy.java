package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Moves the target by delta (design points) over the duration, from the position it has when the
 * action starts.
 */
public class JGActionMoveBy extends JGActionInterval {
	private PointF delta;
	private PointF start;

	public JGActionMoveBy(float duration, PointF delta) {
		super(duration);
		this.delta = delta;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		start = new PointF(target.getPosition().x, target.getPosition().y);
	}

	@Override
	public void update(float t) {
		target.setPosition(start.x + delta.x * t, start.y + delta.y * t);
	}

	/**
	 * A new move of the same duration by -delta, which brings the target back.
	 */
	public JGActionMoveBy reverse() {
		return new JGActionMoveBy(duration, new PointF(-delta.x, -delta.y));
	}
}
