package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

/**
 * Moves the target in a straight line to the position given (design points).
 */
public class JGActionMoveTo extends JGActionMoveFrom {
	private PointF end;

	public JGActionMoveTo(float duration, PointF end) {
		super(duration);
		this.end = end;
	}

	@Override
	protected PointF offset(float t) {
		// start is taken at startWithTarget, so t = 1 lands on end wherever the target began.
		return new PointF((end.x - start.x) * t, (end.y - start.y) * t);
	}
}
