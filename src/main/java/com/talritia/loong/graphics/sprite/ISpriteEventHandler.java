package com.talritia.loong.graphics.sprite;

/**
 * What a JGClickSprite does when it is pressed, released or clicked.
 */
public interface ISpriteEventHandler {
	/**
	 * Called on release, after the sprite is already back on its normal frame.
	 */
	void onRaiseUp();

	void onPressDown();

	void onClick();
}
