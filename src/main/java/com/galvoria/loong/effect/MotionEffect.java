package com.galvoria.loong.effect;

import javax.microedition.lcdui.Graphics;

/**
 * A short on-screen effect run by World: each frame World calls logic(), advances currentIdx and
 * paints it with doPaint until logic sets die.
 */
public abstract class MotionEffect {

	/**
	 * Text colour; white unless the creator sets another.
	 */
	public int color = 0xFFFFFF;

	/**
	 * Frames run so far; World increments it after each logic().
	 */
	public int currentIdx;

	public boolean die;

	/**
	 * Called once per frame before currentIdx is advanced, so the first call sees 0.
	 */
	public abstract void logic();

	public abstract void doPaint(Graphics g);
}
