package com.talritia.loong.graphics.sprite;

/**
 * A sprite used as a button: it shows its normal frame, the pressed frame while a touch is down on
 * it, and passes the touch events to its handler. The screen hit-tests it (getRealRect) and calls
 * onEvent with 32768 (press: pressed frame), 32769 (release: normal frame) or 3 (click). A hidden
 * sprite, or one without a handler, ignores the handler part; a hidden one keeps its frame.
 */
public class JGClickSprite extends JGSprite {
	private JGSpriteFrame normalImg;
	private JGSpriteFrame pressedImg;
	private ISpriteEventHandler eventHandler;

	public JGClickSprite(JGSpriteFrame normalImg, JGSpriteFrame pressedImg) {
		super();
		this.normalImg = normalImg;
		this.pressedImg = pressedImg;
		init(normalImg);
	}

	public void onEvent(int event) {
		if (!isVisible())
			return;
		// Event values other than 32768, 32769 and 3 are ignored.
		switch (event) {
		case 32768:
			// The frame changes before the handler runs, so onPressDown sees the sprite already
			// pressed.
			init(pressedImg);
			if (eventHandler != null)
				eventHandler.onPressDown();
			break;
		case 32769:
			init(normalImg);
			if (eventHandler != null)
				eventHandler.onRaiseUp();
			break;
		// A click changes no frame; only press and release switch frames.
		case 3:
			if (eventHandler != null)
				eventHandler.onClick();
			break;
		}
	}

	public void setEventHandler(ISpriteEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	public JGSpriteFrame getNormalImg() {
		return normalImg;
	}

	/**
	 * Only stores the frame; the caller shows it with init(getNormalImg()).
	 */
	public void setNormalImg(JGSpriteFrame normalImg) {
		this.normalImg = normalImg;
	}

	/**
	 * This only stores the frame. It is first shown on the next press event.
	 */
	public void setPressedImg(JGSpriteFrame pressedImg) {
		this.pressedImg = pressedImg;
	}
}
