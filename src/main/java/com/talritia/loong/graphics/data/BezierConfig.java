package com.talritia.loong.graphics.data;

import android.graphics.PointF;

/**
 * A cubic Bezier curve for JGActionBezierBy, every point relative to where the node starts: the end
 * point first, then the two control points.
 */
public class BezierConfig {
	public final PointF endPosition;
	public final PointF controlPoint1;
	public final PointF controlPoint2;

	/**
	 * The argument order is end, control 1, control 2, not the order the curve uses. The points
	 * are stored as given.
	 */
	public BezierConfig(PointF endPosition, PointF controlPoint1, PointF controlPoint2) {
		this.endPosition = endPosition;
		this.controlPoint1 = controlPoint1;
		this.controlPoint2 = controlPoint2;
	}
}
