package com.talritia.loong.graphics.action.interval;

import android.graphics.PointF;
import com.talritia.loong.graphics.data.BezierConfig;

/**
 * Moves the target along a cubic Bezier curve; the control points and the end point of the config
 * are offsets from start.
 */
public class JGActionBezierBy extends JGActionMoveFrom {
	private BezierConfig config;

	public JGActionBezierBy(float duration, BezierConfig config) {
		super(duration);
		this.config = config;
	}

	@Override
	protected PointF offset(float t) {
		return new PointF(bezier(config.controlPoint1.x, config.controlPoint2.x, config.endPosition.x, t),
				bezier(config.controlPoint1.y, config.controlPoint2.y, config.endPosition.y, t));
	}

	// B(t) = 3(1-t)^2 t c1 + 3(1-t) t^2 c2 + t^3 end, the curve from 0
	private static float bezier(float c1, float c2, float end, float t) {
		// There is no start term. The curve begins at 0 and reaches end at t = 1, where u = 0.
		// With c1 = c2 = 0, end = 8 and t = 0.5, it gives 1.
		float u = 1 - t;
		return 3 * u * u * t * c1 + 3 * u * t * t * c2 + t * t * t * end;
	}
}
