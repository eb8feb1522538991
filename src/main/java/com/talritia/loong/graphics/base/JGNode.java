/*
 * A scene-graph node that keeps a position, scale, rotation, anchor and alpha, plus a list of
 * children ordered by zOrder. visit() draws the tree recursively: it stacks this node's transform
 * onto the canvas matrix, draws children with negative zOrder, then the node itself, then the
 * remaining children, and finally restores the canvas state. The local transform is cached in the
 * transform field, and each setter that affects it clears the cache. Actions are handed to the
 * shared JGActionManager, which steps them.
 */
package com.talritia.loong.graphics.base;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;

import com.talritia.loong.graphics.action.JGAction;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.galvoria.loong.ResolutionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Graphics;

public class JGNode extends JGObject implements Comparable<JGNode> {
	protected PointF position;
	protected boolean visible;
	protected PointF scale;
	protected int rotation;
	protected int zOrder;
	protected boolean childrenDirty;
	protected Point contentSize;
	protected PointF anchor;
	/**
	 * Derived as contentSize times anchor, e.g. a size of 100x50 with anchor (0.5, 0.5) gives (50,
	 * 25).
	 */
	protected PointF anchorInPixel;
	protected int alpha;
	protected JGNode parent;
	protected String tag;
	/**
	 * Cached result of nodeToParentTransform; null means it is rebuilt on the next call.
	 */
	protected Matrix transform;

	public JGNode() {
		position = new PointF(0, 0);
		visible = true;
		scale = new PointF(1, 1);
		rotation = 0;
		zOrder = 0;
		childrenDirty = false;
		contentSize = new Point(0, 0);
		anchor = new PointF(0.5f, 0.5f);
		anchorInPixel = new PointF(0, 0);
		alpha = 255;
		parent = null;

	}

	/**
	 * Clears the cache because the anchor pixel point is part of the transform.
	 */
	protected void refreshAnchorInPixel() {
		anchorInPixel.x = contentSize.x * anchor.x;
		anchorInPixel.y = contentSize.y * anchor.y;
		transform=null;
	}

	private List<JGNode> children = new ArrayList<JGNode>();

	/**
	 * Collections.sort is stable, so children with equal zOrder keep their insertion order.
	 */
	private void sortAllChildren() {
		if (childrenDirty)
			Collections.sort(children);		
	}

	public void addChild(JGNode node) {
		addChild(node, node.zOrder, node.tag);
	}

	public void addChild(JGNode node, int zOrder) {
		addChild(node, zOrder, "");
	}

	/**
	 * Nothing checks for an existing parent or a duplicate, so adding the same node twice lists it
	 * twice. Setting childrenDirty makes the next visit re-sort the list.
	 */
	public void addChild(JGNode node, int zOrder, String tag) {
		node.zOrder = zOrder;
		node.tag = tag;
		node.parent = this;
		children.add(node);
		childrenDirty = true;
		node.retain();		
	}

	public void removeAllChildren() {
		Log.d("remove", "removeallchildren");
		// The list is copied into an array before clearing, so the loop does not depend on the
		// live list. Each child empties its own subtree before it is released.
		JGNode[] nodes = new JGNode[children.size()];
		children.toArray(nodes);

		children.clear();
		for (JGNode node : nodes) {
			node.removeAllChildren();
			node.release();
		}
		
	}

	
	@Override
	public int compareTo(JGNode another) {
		return zOrder - another.zOrder;
	}

	public void draw(Graphics g) {
	}

	/**
	 * If visible is false, nothing is drawn and the canvas is left untouched.
	 */
	public final void visit(Graphics g) {
		if (visible) {
			// 记录画笔的原始矩阵
			Matrix ctm = new Matrix();
			g.getCanvas().getMatrix(ctm);

			// 将当前节点的矩阵叠加到画布上
			Matrix matrix = g.getCanvas().getMatrix();
			matrix.preConcat(nodeToParentTransform());
			g.getCanvas().setMatrix(matrix);

			// 设置透明度
			int oldAlpha = g.getPaint().getAlpha();
			g.getPaint().setAlpha(alpha);

			if (alpha > 0) {
				if (children.size() > 0) {
					sortAllChildren();
					
					// children with negative zOrder are drawn behind this node
					int i = 0;
					for (; i < children.size(); i++) {
						JGNode node = children.get(i);
						if (node.zOrder >= 0) 
						{
							break;
						}
						
						node.visit(g);
					}

					draw(g);

					for (; i < children.size(); i++) {
						JGNode node = children.get(i);
						node.visit(g);
					}

				} else {
					draw(g); 
				}
			}
 
			// The matrix and alpha are restored even when alpha is 0, so siblings start from the
			// parent's state.
			g.getCanvas().setMatrix(ctm);
			g.getPaint().setAlpha(oldAlpha);
		}
	}

	public void removeChild(JGNode node)
	{
		children.remove(node);
		node.release();
	}
	
	/**
	 * Built lazily and cached until a setter clears it. Rotation is in degrees; a negative angle
	 * turns the other way.
	 */
	public Matrix nodeToParentTransform() {
		// Because each call is a pre-operation, points are first scaled about the anchor, then
		// rotated about it, then shifted by the position and by the negative anchor. With p = (50,
		// 25), local point (50, 25) lands exactly at the converted position.
		if (transform == null) {
			Matrix m = new Matrix();

			PointF p = getAnchorInPixel();

			m.preTranslate(-p.x, -p.y);

			PointF posi = ResolutionHelper.sharedResolutionHelper()
					.transPointF(getPosition());

			m.preTranslate(posi.x, posi.y);

			if (rotation != 0) {
				m.preTranslate(p.x, p.y);

				m.preRotate(rotation);

				m.preTranslate(-p.x, -p.y);
			}

			m.preScale(scale.x, scale.y, p.x, p.y);

			transform = m;
		}
		return transform;
	}

	public JGAction runAction(JGAction action) {
		JGActionManager.sharedJGActionManager().addAction(action, this);
		return action;
	}

	public PointF getPosition() {
		return position;
	}

	/**
	 * The PointF is stored by reference; changing it in place later does not clear the cached
	 * transform.
	 */
	public void setPosition(PointF position) {
		this.position = position;
		transform=null;
	}

	public void setPosition(float x, float y) {
		position.x = x;
		position.y = y;
		transform=null;
	}
	public void setAnchor(float anchorX, float anchorY) {
		anchor.x = anchorX;
		anchor.y = anchorY;
		refreshAnchorInPixel();
	}
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
		transform=null;
	}

	public int getzOrder() {
		return zOrder;
	}

	public void setzOrder(int zOrder) {
		this.zOrder = zOrder;
	}

	public Point getContentSize() {
		return contentSize;
	}

	public void setContentSize(Point contentSize) {
		this.contentSize = contentSize;
		refreshAnchorInPixel();
	}

	public PointF getAnchor() {
		return anchor;
	}

	public PointF getAnchorInPixel() {
		return anchorInPixel;
	}

	public void setAnchorInPixel(PointF anchorInPixel) {
		this.anchorInPixel = anchorInPixel;
		transform=null;
	}

	public JGNode getParent() {
		return parent;
	}

	public void setParent(JGNode parent) {
		this.parent = parent;
	}

	public String getTag() {
		return tag;
	}

	public List<JGNode> getChildren() {
		return children;
	}

	public void setScale(float scale) {
		setScale(scale, scale);
	}

	public void setScale(float scalex, float scaley) {
		scale.x = scalex;
		scale.y = scaley;
		transform=null;
	}

	public PointF getScale() {
		return scale;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	/**
	 * Only translation is applied here: the converted position minus the anchor pixel point, plus
	 * the parent's real-rect offset, computed recursively. Scale and rotation are not included.
	 */
	public Rectangle getRealRect() {
		PointF p = getAnchorInPixel();

		PointF posi = ResolutionHelper.sharedResolutionHelper()
				.transPointF(getPosition());

		int x = (int) (posi.x - p.x);
		int y = (int) (posi.y - p.y);
		Rectangle rect = new Rectangle(x, y, contentSize.x, contentSize.y);
		if (parent != null) {
			Rectangle pr = parent.getRealRect();
			rect.x += pr.x;
			rect.y += pr.y;
		}
		return rect;
	}
}
