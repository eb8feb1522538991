package com.talritia.loong.ui.widget;

import javax.microedition.lcdui.Graphics;

/**
 * 进度条: over its background, the left part given by the progress (0 to 100 percent) filled in
 * the font colour, inside a one-pixel margin.
 */
public class ProgressBar extends Widget {

	private int progress;

	public void setProgress(int percent) {
		progress = percent;
	}

	@Override
	public void paintWidget(Graphics g) {
		// Out-of-range progress is clamped, so -5 fills nothing and 150 fills the whole bar.
		int p = Math.max(0, Math.min(progress, 100));
		g.setColor(ftColor);
		// The fill is taken from the inner width; for example, 102 wide at 50% gives (100 * 50) /
		// 100 = 50 pixels.
		g.fillRect(getX() + 1, getY() + 1, (getWidth() - 2) * p / 100, getHeight() - 2);
	}
}
