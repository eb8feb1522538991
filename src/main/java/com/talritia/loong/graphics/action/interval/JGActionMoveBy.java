package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;

/**
 * Moves the target by delta (design points) over the duration.
 */
public class JGActionMoveBy extends JGActionMoveFrom {
	private PointF delta;

	public JGActionMoveBy(float duration, PointF delta) {
		super(duration);
		this.delta = delta;
	}

	@Override
	protected PointF offset(float t) {
		return new PointF(delta.x * t, delta.y * t);
	}

	/**
	 * A new move of the same duration by -delta, which brings the target back.
	 */
	public JGActionMoveBy reverse() {
		// The reverse uses only delta, so it moves back from wherever the target is when it
		// starts.
		return new JGActionMoveBy(duration, new PointF(-delta.x, -delta.y));
	}
}
