package com.talritia.loong.graphics.action.instant;

import com.talritia.loong.graphics.action.interval.JGActionInterval;
import com.talritia.loong.graphics.sprite.JGSprite;
import com.talritia.loong.graphics.sprite.JGSpriteFrame;

/**
 * Puts another frame on the target, which must be a JGSprite. Instant: done on its first step.
 */
public class JGActionSetImage extends JGActionInterval {
	private JGSpriteFrame frame;

	public JGActionSetImage(JGSpriteFrame frame) {
		super(0);
		this.frame = frame;
	}

	/**
	 * A target that is not a JGSprite throws ClassCastException on the first step.
	 */
	@Override
	public void update(float t) {
		((JGSprite) target).init(frame);
	}
}
