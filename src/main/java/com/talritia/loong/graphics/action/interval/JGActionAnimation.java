package com.talritia.loong.graphics.action.interval;

import com.talritia.loong.graphics.sprite.JGSpriteFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of frames, each shown for its delay in seconds, for JGActionAnimate. A null frame shows
 * nothing for its delay.
 */
public class JGActionAnimation {
	List<JGSpriteFrame> frames = new ArrayList<JGSpriteFrame>();
	/**
	 * addFrame keeps this list the same length as frames; delays.get(i) is how long frames.get(i)
	 * is shown.
	 */
	List<Float> delays = new ArrayList<Float>();

	public JGActionAnimation() {
	}

	public void addFrame(JGSpriteFrame frame, float delay) {
		frames.add(frame);
		delays.add(delay);
	}
}
