package com.talritia.loong.graphics.action.interval.ease;

import com.talritia.loong.graphics.action.interval.JGActionInterval;
import com.talritia.loong.graphics.base.JGNode;

/**
 * Runs an interval action over its own duration with the bounce-out curve on its progress: the
 * action reaches its end at about a third of the time and bounces back from it three times, each
 * bounce smaller, to rest at the end.
 */
public class JGEaseBounceOut extends JGActionInterval {
	private JGActionInterval inner;

	public JGEaseBounceOut(JGActionInterval inner) {
		super(inner.getDuration());
		this.inner = inner;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		inner.startWithTarget(target);
	}

	@Override
	public void update(float t) {
		// Only inner's update is called, so inner's own elapsed time and done state go unused;
		// this action's duration decides the end.
		inner.update(bounceOut(t));
	}

	// four parabolas of height 1, 1/4, 1/16 and 1/64 below the end, joined where they touch 1
	static float bounceOut(float t) {
		// The pieces break at 1/2.75, 2/2.75 and 2.5/2.75. 7.5625 is 2.75 squared, so each piece
		// meets 1 at its ends; bounceOut(1/2.75) = 1.
		if (t < 1 / 2.75f)
			return 7.5625f * t * t;
		if (t < 2 / 2.75f) {
			t -= 1.5f / 2.75f;
			return 7.5625f * t * t + 0.75f;
		}
		if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			return 7.5625f * t * t + 0.9375f;
		}
		t -= 2.625f / 2.75f;
		return 7.5625f * t * t + 0.984375f;
	}
}
