/*
 * A lazily created singleton that keeps the list of running actions. addAction starts each action
 * on its target. step advances a snapshot of all actions and then removes those that report done.
 */
package com.talritia.loong.graphics.manager;

import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.base.JGNode;

import java.util.ArrayList;
import java.util.List;

public class JGActionManager {
	private static JGActionManager instance;

	public static JGActionManager sharedJGActionManager() {
		if (instance == null)
			instance = new JGActionManager();
		return instance;
	}

	private JGActionManager() {

	}

	private List<JGAction> actions = new ArrayList<JGAction>();

	public void addAction(JGAction action, JGNode target) {
		if (action != null) {
			actions.add(action);
			// A null action is ignored. A non-null action is listed before it is started.
			action.startWithTarget(target);
		}
	}

	public void removeAction(JGAction action) {
		actions.remove(action);
	}

	public void step(float time) {
		List<JGAction> needRemove = new ArrayList<JGAction>();

		// A snapshot, so actions added or removed while stepping do not disturb the loop. Actions
		// added during a step run first on the next call.
		JGAction[] as = new JGAction[actions.size()];

		actions.toArray(as);

		for (JGAction action : as) {
			// Each action's exceptions are caught separately, so one failing action does not stop
			// the others. One that throws from isDone stays in the list.
			try {
				action.step(time);
			} catch (Exception e) {
			}
			try {
				if (action.isDone())
					needRemove.add(action);
			} catch (Exception e) {
			}
		}
		// Removal is deferred until every action has stepped.
		for (JGAction action : needRemove) {
			try {
				actions.remove(action);
			} catch (Exception e) {
			}
		}
		
	}
}
