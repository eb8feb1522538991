package com.talritia.loong.graphics.base;

/**
 * Reference-counted base of nodes, sprite frames and textures. The count starts at 0; retain adds
 * one and release takes one away. release answers true only for the call that brings the count
 * back to 0, which is when subclasses free what they hold. A release at 0 (finalize releases
 * again) changes nothing and answers false.
 */
public abstract class JGObject {
	private int retainCount = 0;

	public void retain() {
		retainCount++;
	}

	public boolean release() {
		// An extra release, such as one from finalize, cannot take the count below 0 or answer
		// true a second time.
		if (retainCount <= 0)
			return false;
		retainCount--;
		return retainCount == 0;
	}
}
