package com.talritia.loong.ui.widget;

import com.talritia.loong.image.ImageManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 星级: a row of showCount stars centred in the bound. Show mode 1 makes them twinkle through the
 * four frames ani_start_small_0..3 (one frame per four paints, then a rest on frame 0); mode 0
 * shows frame 0 only.
 */
public class StartPanel extends Widget {

	private static final int FRAMES = 4;

	private Image[] stars = new Image[FRAMES];
	private int showMode;
	private int showCount;
	private int tick;

	public StartPanel() {
		this("");
	}

	public StartPanel(String id) {
		super(id, "", STYLE_NONE);
		for(int i = 0; i < FRAMES; i++) {
			stars[i] = ImageManager.getImage("ani_start_small_" + i);
		}
	}

	public void setShowMode(int showMode) {
		this.showMode = showMode;
	}

	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}

	/**
	 * The height of a star.
	 */
	public int getStartHeight() {
		return stars[0].getHeight();
	}

	@Override
	public void paintWidget(Graphics g) {
		Image star = stars[0];
		if(showMode == 1) {
			// tick runs 0..63; ticks 0..15 show frame tick / 4, so each frame is held four paints,
			// and ticks 16..63 rest on frame 0.
			tick = (tick + 1) % (FRAMES * 4 * 4);
			if(tick < FRAMES * 4) {
				star = stars[tick / 4];
			}
		}
		// The row is centred, and a row wider than the bound overflows both sides equally; a
		// showCount of 0 draws nothing.
		int w = star.getWidth() * showCount;
		int x = getX() + (getWidth() - w) / 2;
		int y = getY() + getHeight() / 2;
		for(int i = 0; i < showCount; i++) {
			g.drawImage(star, x + star.getWidth() * i, y, Graphics.LEFT | Graphics.VCENTER);
		}
	}

	@Override
	public void release() {
		super.release();
		for(Image star : stars) {
			// Releases the four frames taken in the constructor.
			ImageManager.releaseImage(star.getName());
		}
	}
}
