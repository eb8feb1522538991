package com.talritia.loong.graphics.action.interval;

import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.base.JGNode;

/**
 * An action that lasts duration seconds. Each step adds dt to the elapsed time and calls update
 * with the progress t = elapsed / duration, from 0 to 1; the last step gives exactly 1. A duration
 * of 0 (the instant actions) finishes on its first step with t = 1. The action is done only after
 * it has been stepped at least once, so an instant action in a sequence or spawn still runs.
 */
public abstract class JGActionInterval extends JGAction {
	protected float duration;
	protected float elapsed;
	private boolean stepped;

	public JGActionInterval(float duration) {
		this.duration = duration;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		elapsed = 0;
		// This is reset on every start, so a restarted action is not done again until it has had
		// its first step.
		stepped = false;
	}

	@Override
	public void step(float dt) {
		elapsed += dt;
		stepped = true;
		// t is clamped, so a step past the end still gives exactly 1. With duration 2 and elapsed
		// 2.1, t = 1. A duration of 0 skips the division.
		update(duration > 0 ? Math.min(1, elapsed / duration) : 1);
	}

	@Override
	public boolean isDone() {
		return stepped && elapsed >= duration;
	}

	/**
	 * Applies progress t (0 to 1) to the target. A wait does nothing here; sequences and spawns
	 * step their children instead.
	 */
	public void update(float t) {
	}

	public float getDuration() {
		return duration;
	}
}
