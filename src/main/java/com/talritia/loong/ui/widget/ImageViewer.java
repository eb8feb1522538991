package com.talritia.loong.ui.widget;

/**
 * A picture: only its background image.
 */
public class ImageViewer extends Widget {

	public ImageViewer(String id) {
		// Nothing is overridden, so it paints only the background image.
		super(id, "", STYLE_NONE);
	}
}
