package com.talritia.loong.graphics.action.interval;

import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.sprite.JGSprite;

/**
 * Plays an animation on a JGSprite target: lasts the sum of the frame delays and puts each frame
 * on the sprite (JGSprite.init) when its time comes, the first one on the first step. A null frame
 * blanks the sprite. Started again, it plays from the first frame.
 */
public class JGActionAnimate extends JGActionInterval {
	private JGActionAnimation animation;
	private int shown;

	public JGActionAnimate(JGActionAnimation animation) {
		super(0);
		this.animation = animation;
		for (Float delay : animation.delays)
			duration += delay;
	}

	@Override
	public void startWithTarget(JGNode target) {
		super.startWithTarget(target);
		// -1 matches no frame, so the first update after each start always calls init, even when
		// it lands on frame 0.
		shown = -1;
	}

	@Override
	public void update(float t) {
		// the frame whose time span holds t * duration; the last one at the end
		float time = t * duration;
		int index = 0;
		float end = animation.delays.get(0);
		// The loop stops at the last index, so t = 1 shows the last frame and never runs past the
		// list. With delays 0.1 and 0.2, a time of 0.1 gives frame 1.
		while (index < animation.delays.size() - 1 && time >= end) {
			index++;
			end += animation.delays.get(index);
		}
		if (index != shown) {
			shown = index;
			((JGSprite) target).init(animation.frames.get(index));
		}
	}
}
