package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Moves the target from start, its position when the action starts, by offset(t).
 */
public abstract class JGActionMoveFrom extends JGActionInterval {
	protected PointF start;

	public JGActionMoveFrom(float duration) {
		super(duration);
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		// start is a copy, so later moves of the target leave it unchanged. It is read again on
		// each start, so a repeat begins where the last run ended.
		start = new PointF(target.getPosition().x, target.getPosition().y);
	}

	@Override
	public void update(float t) {
		PointF d = offset(t);
		target.setPosition(start.x + d.x, start.y + d.y);
	}

	/**
	 * How far the target is from start at progress t (0 to 1).
	 */
	protected abstract PointF offset(float t);
}
