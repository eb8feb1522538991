package com.talritia.loong.graphics.texture;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared textures by image id, so each image is loaded once. The cache takes no reference (retain)
 * on its textures; a texture removes itself on its last release. Synchronized because finalizers
 * release textures on their own thread.
 */
public class JGTextureCache {
	private static JGTextureCache instance;

	public static synchronized JGTextureCache sharedJGTextureCache() {
		if (instance == null)
			instance = new JGTextureCache();
		return instance;
	}

	private Map<String, JGTexture> textures = new HashMap<String, JGTexture>();

	private JGTextureCache() {
	}

	/**
	 * null when no texture has this id.
	 */
	public synchronized JGTexture getTexture(String imageId) {
		return textures.get(imageId);
	}

	public synchronized void addTexture(JGTexture texture) {
		// Any texture already under this id is replaced. A later removeTexture call from the
		// replaced texture does not drop the new one.
		textures.put(texture.getImageId(), texture);
	}

	/**
	 * Removes the entry only when it is this same texture.
	 */
	public synchronized void removeTexture(JGTexture texture) {
		// A texture that is no longer the one stored under its id leaves the map unchanged.
		if (textures.get(texture.getImageId()) == texture)
			textures.remove(texture.getImageId());
	}

	public synchronized void clear() {
		// Entries are dropped without any release, since the cache holds no references.
		textures.clear();
	}
}
