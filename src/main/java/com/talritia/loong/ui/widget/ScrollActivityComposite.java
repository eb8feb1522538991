package com.talritia.loong.ui.widget;

/**
 * 活动列表: a ScrollComposite of activity panels that tells whether it stands at either end, so
 * the window can grey its arrow buttons (on its paint event 13). Each scroll sets both flags;
 * the window may also set them itself.
 */
public class ScrollActivityComposite extends ScrollComposite {

	private boolean bolLeftOver;

	private boolean bolRightOver;

	/**
	 * Lays the panels out again from the first one.
	 */
	public void refresh() {
		// scrollTo also reruns computeSize and resets both end flags.
		scrollTo(0);
	}

	@Override
	protected void scrollTo(int x) {
		super.scrollTo(x);
		bolLeftOver = scrollX == 0;
		// When the panels fit inside the widget, minScrollX() is 0, so both flags are true
		// together.
		bolRightOver = scrollX == minScrollX();
	}

	public boolean isBolLeftOver() {
		return bolLeftOver;
	}

	public void setBolLeftOver(boolean bolLeftOver) {
		this.bolLeftOver = bolLeftOver;
	}

	public boolean isBolRightOver() {
		return bolRightOver;
	}

	public void setBolRightOver(boolean bolRightOver) {
		this.bolRightOver = bolRightOver;
	}
}
