package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Moves the target in a straight line from where it is when the action starts to the position
 * given (design points).
 */
public class JGActionMoveTo extends JGActionInterval {
	private PointF end;
	private PointF start;

	public JGActionMoveTo(float duration, PointF end) {
		super(duration);
		this.end = end;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		start = new PointF(target.getPosition().x, target.getPosition().y);
	}

	@Override
	public void update(float t) {
		target.setPosition(start.x + (end.x - start.x) * t, start.y + (end.y - start.y) * t);
	}
}
