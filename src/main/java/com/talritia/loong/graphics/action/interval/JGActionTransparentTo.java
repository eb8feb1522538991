package com.talritia.loong.graphics.action.interval;

import com.talritia.loong.graphics.base.JGNode;

/**
 * Fades the target's alpha (0-255) from its value at the start to the given one.
 */
public class JGActionTransparentTo extends JGActionInterval {
	private int toAlpha;
	private int fromAlpha;

	public JGActionTransparentTo(float duration, int alpha) {
		super(duration);
		this.toAlpha = alpha;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		fromAlpha = target.getAlpha();
	}

	@Override
	public void update(float t) {
		// The cast after the multiply rounds toward zero. Fading 255 to 0 at t 0.5 gives 255 +
		// (int) -127.5 = 128.
		target.setAlpha(fromAlpha + (int) ((toAlpha - fromAlpha) * t));
	}
}
