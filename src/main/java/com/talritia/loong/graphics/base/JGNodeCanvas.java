/*
 * A node whose transform moves points by the converted position, then by the anchor pixel point,
 * and then rotates them about the anchor. Unlike JGNode, its transform has no scale. getRealRect
 * returns the view size, with x and y set to the view's centre.
 */
package com.talritia.loong.graphics.base;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

import com.talritia.loong.graphics.data.Rectangle;
import com.galvoria.loong.ResolutionHelper;

/**
 * Root-style node with its own transform order; rotation is in degrees, as in JGNode.
 */
public class JGNodeCanvas extends JGNode {

	public JGNodeCanvas() {
		super();
		// Replacing the position through the setter also clears any cached transform.
		setPosition(new PointF(0, 0));
	}

	@Override
	public Matrix nodeToParentTransform() {
		if (transform == null) {
			Matrix m = new Matrix();

			PointF p = getAnchorInPixel();

			if (rotation != 0) {
				// Applied last to points, so the rotation pivots on the anchor after both
				// translations.
				m.preRotate(rotation, p.x, p.y);
			}
			m.preTranslate(p.x, p.y);

			PointF posi = ResolutionHelper.sharedResolutionHelper()
					.transPointF(getPosition());

			m.preTranslate(posi.x, posi.y);

			transform = m;
		}
		return transform;
	}

	@Override
	public Rectangle getRealRect() {
		Point viewSize=ResolutionHelper.sharedResolutionHelper().getViewSize();
		return new Rectangle(viewSize.x / 2, viewSize.y/2, viewSize.x,viewSize.y);		
	}
}
