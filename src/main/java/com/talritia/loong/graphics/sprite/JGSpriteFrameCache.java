package com.talritia.loong.graphics.sprite;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared frames by frame id, so each image is cut into a frame once. The cache takes no reference
 * (retain) on its frames; a frame removes itself on its last release. Synchronized because
 * finalizers release frames on their own thread.
 */
public class JGSpriteFrameCache {
	private static JGSpriteFrameCache instance;

	public static synchronized JGSpriteFrameCache sharedJGSpriteFrameCache() {
		if (instance == null)
			instance = new JGSpriteFrameCache();
		return instance;
	}

	private Map<String, JGSpriteFrame> frames = new HashMap<String, JGSpriteFrame>();

	private JGSpriteFrameCache() {
	}

	/**
	 * null when no frame has this id.
	 */
	public synchronized JGSpriteFrame getSpriteFrame(String id) {
		return frames.get(id);
	}

	public synchronized void addSpriteFrame(JGSpriteFrame frame) {
		// A second frame with the same id replaces the first. The old frame then stays only with
		// its holders, and its later removal leaves the new entry.
		frames.put(frame.getFrameId(), frame);
	}

	/**
	 * Removes the entry only when it is this same frame: text frames, never cached, and a frame
	 * already replaced by a newer one with the same id leave the cache as it is.
	 */
	public synchronized void removeSpriteFrame(JGSpriteFrame frame) {
		// The test is identity, not equals, so only the frame stored under the id can remove that
		// entry.
		if (frames.get(frame.getFrameId()) == frame)
			frames.remove(frame.getFrameId());
	}

	public synchronized void clear() {
		frames.clear();
	}
}
