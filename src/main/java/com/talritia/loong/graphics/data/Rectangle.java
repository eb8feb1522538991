package com.talritia.loong.graphics.data;

/**
 * Integer rectangle: top-left corner x,y and size width,height, in whatever unit the caller uses
 * (screen pixels for hit tests and widget bounds, design points before ResolutionHelper.transRect).
 */
public class Rectangle {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * The left and top edges are inside, the right and bottom edges (x+width, y+height) are not, so
	 * two rectangles side by side never both contain a point.
	 */
	public boolean containsPoint(int px, int py) {
		// x 10 with width 5 holds 10 to 14 only. A zero or negative width or height contains no
		// point.
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
