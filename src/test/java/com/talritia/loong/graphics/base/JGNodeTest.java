package com.talritia.loong.graphics.base;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.galvoria.loong.GameTestRunner;
import com.galvoria.loong.ResolutionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class JGNodeTest {

	private static float[] turn(JGNode node, int degrees) {
		// The transform is built with the resolution helper set to 800x480.
		ResolutionHelper.sharedResolutionHelper().init(new Point(800, 480));
		node.setRotation(degrees);
		// The point (10, 0) turned by -90 degrees goes to (0, -10); on the canvas, 90 degrees
		// takes it to (0, 10).
		float[] p = { 10, 0 };
		node.nodeToParentTransform().mapPoints(p);
		return p;
	}

	/** Rotation is in degrees on a node and on the canvas root, and a negative angle turns back. */
	@Test
	public void rotationTurnsByDegreesEitherWay() {
		float[] p = turn(new JGNode(), -90);
		assertEquals(0, p[0], 0.01f);
		assertEquals(-10, p[1], 0.01f);

		p = turn(new JGNodeCanvas(), 90);
		assertEquals(0, p[0], 0.01f);
		assertEquals(10, p[1], 0.01f);
	}
}
