package com.talritia.loong.ui.widget;

import com.talritia.loong.graphics.data.Rectangle;

/**
 * The hit area of a building on a function's screen (ids "HomeFunction_<n>"), so that a guide
 * can point at it. It draws nothing and belongs to no window; its bound is in screen pixels.
 * The function fires 3 at it when the building is tapped, which completes a guide step linked
 * to it (see Widget).
 */
public class FunctionWidget extends Widget {

	public FunctionWidget(String id, Rectangle bound) {
		super(id, "", STYLE_NONE);
		// The bound is given in screen pixels because the widget belongs to no window.
		setBound(bound);
	}
}
