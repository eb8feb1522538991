package com.talritia.loong.ui.widget;

import com.talritia.loong.graphics.data.Rectangle;

/**
 * 横向滚动的组件. The children stand in one row, in child order, GAP apart: computeSize sets each
 * child's bound x and y (width and height stay as given), so children may be added anywhere and
 * computeSize called afterwards. A drag that begins inside the composite scrolls the row, within
 * its ends; the children still get the press and the tap.
 */
public class ScrollComposite extends Composite {

	private static final int GAP = 10;

	/**
	 * Scroll offset of the row, 0 (first child at the left edge) or negative.
	 */
	protected int scrollX;

	private int pressScrollX;

	private int contentWidth;

	@Override
	public void computeSize() {
		int x = 0;
		for(int i = 0; i < children.size(); i++) {
			Rectangle b = children.elementAt(i).getBound();
			// The scroll offset goes into every child's x, so scrolling is done by running
			// computeSize again.
			b.x = x + scrollX;
			b.y = 0;
			x += b.width + GAP;
		}
		// Children widths plus the gaps between them, with no trailing gap; for example, 100 and
		// 100 give 210, and no children gives 0.
		contentWidth = Math.max(0, x - GAP);

		super.computeSize();
	}

	/**
	 * The most negative offset: the last child's right edge at the right edge.
	 */
	protected int minScrollX() {
		// For example, a width of 300 with content of 500 gives -200; content narrower than the
		// widget gives 0, so it cannot scroll.
		return Math.min(0, getWidth() - contentWidth);
	}

	protected void scrollTo(int x) {
		scrollX = Math.max(minScrollX(), Math.min(0, x));
		computeSize();
	}

	@Override
	protected boolean processEvent(Event e) {
		if(e.event == 1) {
			// The offset at the press is the base, so a drag moves relative to where it started
			// instead of adding up.
			pressScrollX = scrollX;
		} else if(e.event == 2 && getAbsoluteBound().containsPoint(e.param.eventX, e.param.eventY)) {
			// eventX/eventY is where the press began, pointX/pointY where the finger is now.
			scrollTo(pressScrollX + e.param.pointX - e.param.eventX);
			// The drag is consumed, and a drag that began outside the composite is left alone.
			return true;
		}
		return false;
	}
}
