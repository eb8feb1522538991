package com.talritia.loong.graphics.action.interval;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Runs two actions together on the same target: each step goes to both until each is done. Done
 * when both are, so it lasts as long as the longer one.
 */
public class JGActionSpawn extends JGActionInterval {
	private JGActionInterval one;
	private JGActionInterval two;

	public JGActionSpawn(JGActionInterval one, JGActionInterval two) {
		super(Math.max(one.getDuration(), two.getDuration()));
		this.one = one;
		this.two = two;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		one.startWithTarget(target);
		two.startWithTarget(target);
	}

	@Override
	public void step(float dt) {
		// A child that is done is not stepped again. The shorter child keeps its final state while
		// the longer one runs on.
		if (!one.isDone())
			one.step(dt);
		if (!two.isDone())
			two.step(dt);
	}

	@Override
	public boolean isDone() {
		return one.isDone() && two.isDone();
	}
}
