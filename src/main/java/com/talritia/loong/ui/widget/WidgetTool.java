package com.talritia.loong.ui.widget;

import com.talritia.loong.graphics.data.Rectangle;

public class WidgetTool {

	/**
	 * The part two rectangles share, a new object; 0 wide or high when they do not overlap.
	 */
	public static Rectangle getMinRect(Rectangle a, Rectangle b) {
		int x = Math.max(a.x, b.x);
		int y = Math.max(a.y, b.y);
		// Negative when the rectangles do not overlap on that axis, e.g. x 0..10 and 20..30 give
		// 10 - 20 = -10.
		int w = Math.min(a.x + a.width, b.x + b.width) - x;
		int h = Math.min(a.y + a.height, b.y + b.height) - y;
		return new Rectangle(x, y, Math.max(w, 0), Math.max(h, 0));
	}
}
