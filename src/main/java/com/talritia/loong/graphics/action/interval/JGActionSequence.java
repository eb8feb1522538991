package com.talritia.loong.graphics.action.interval;

import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.base.JGNode;

/**
 * Runs its actions one after another on the same target. Each step goes to the current action
 * only; when that one is done, the next is started and gets its first step on the following frame.
 * So every action, even an instant one, takes at least one step (a zero-length move delays what
 * follows by one step). Done after the last action is done; the duration is the sum of the parts.
 */
public class JGActionSequence extends JGActionInterval {
	private JGAction[] actions;
	private int current;

	public JGActionSequence(JGAction... actions) {
		super(0);
		this.actions = actions;
		for (JGAction action : actions) {
			// Actions that are not interval actions add nothing to the duration.
			if (action instanceof JGActionInterval)
				duration += ((JGActionInterval) action).getDuration();
		}
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		current = 0;
		// Only the first action starts here. Each later one starts when the one before is done, so
		// it reads the target as that one left it.
		actions[0].startWithTarget(target);
	}

	@Override
	public void step(float dt) {
		// Steps that arrive after the last action is done are ignored.
		if (current < actions.length) {
			JGAction action = actions[current];
			action.step(dt);
			if (action.isDone()) {
				current++;
				if (current < actions.length)
					actions[current].startWithTarget(target);
			}
		}
	}

	@Override
	public boolean isDone() {
		return current >= actions.length;
	}
}
