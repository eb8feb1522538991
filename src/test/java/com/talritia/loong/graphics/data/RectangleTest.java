package com.talritia.loong.graphics.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RectangleTest {

	/** Left and top edges are inside, right and bottom edges are not. */
	@Test
	public void containsPointIsHalfOpen() {
		// x 10, y 20, width 30 and height 40 cover x 10 to 39 and y 20 to 59.
		Rectangle r = new Rectangle(10, 20, 30, 40);
		assertTrue(r.containsPoint(10, 20));
		assertTrue(r.containsPoint(39, 59));
		assertFalse(r.containsPoint(40, 30));
		assertFalse(r.containsPoint(20, 60));
		assertFalse(r.containsPoint(9, 30));
		assertFalse(r.containsPoint(20, 19));
	}
}
