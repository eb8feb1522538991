package com.talritia.loong.ui.widget;

import com.galvoria.loong.image.CartoonPlayer;

import javax.microedition.lcdui.Graphics;

/**
 * Plays a CartoonPlayer's animation, one frame per paint, standing on the middle of the bound's
 * bottom edge. Without a player it draws nothing.
 */
public class AnimatePlayer extends Widget {

	private CartoonPlayer player;

	/**
	 * @param loop whether the animation starts again at its end
	 */
	public AnimatePlayer(String id, CartoonPlayer player, boolean loop) {
		super(id, "", STYLE_NONE);
		setPlayer(player, loop);
	}

	public CartoonPlayer getPlayer() {
		return player;
	}

	public void setPlayer(CartoonPlayer player, boolean loop) {
		this.player = player;
		if(player != null) {
			// The loop flag is stored on the player, so it holds only while this player is set.
			player.loop = loop;
		}
	}

	public void setAniIndex(int index) {
		// A player must be set first: this method does not check for null as paintWidget does.
		player.setAnimateIndex(index);
	}

	@Override
	public void paintWidget(Graphics g) {
		if(player != null) {
			// The frame advances before drawing, so every paint shows the next frame and how fast
			// it plays depends on how often the widget is painted.
			player.nextFrame();
			player.draw(g, getX() + getWidth() / 2, getY() + getHeight());
		}
	}
}
