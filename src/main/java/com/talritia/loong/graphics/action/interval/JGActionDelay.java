package com.talritia.loong.graphics.action.interval;

/**
 * Does nothing for the given seconds; used in sequences as a pause.
 */
public class JGActionDelay extends JGActionInterval {

	/**
	 * There is nothing to update; the action only counts elapsed time until it is done.
	 */
	public JGActionDelay(float duration) {
		super(duration);
	}
}
