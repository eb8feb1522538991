package com.talritia.loong.graphics.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galvoria.loong.GameTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JGClickSpriteTest {
	private final StringBuilder log = new StringBuilder();

	/**
	 * Press shows the pressed frame, release the normal one, click changes no frame; each goes to
	 * the handler. A hidden sprite ignores events; one without a handler still changes frames.
	 */
	@Test
	public void eventsSwitchFramesAndReachTheHandler() {
		// Two distinct frames, so assertSame shows which one is up.
		JGSpriteFrame normal = JGSpriteFrame.create("ab", 0xffffff, 20);
		JGSpriteFrame pressed = JGSpriteFrame.create("abcd", 0xffffff, 20);
		JGClickSprite s = new JGClickSprite(normal, pressed);
		assertSame(normal, s.frame);
		// With no handler, the press still swaps in the pressed frame.
		s.onEvent(32768);
		assertSame(pressed, s.frame);

		s.setEventHandler(new ISpriteEventHandler() {
			public void onRaiseUp() {
				log.append("up ");
			}

			public void onPressDown() {
				log.append("down ");
			}

			public void onClick() {
				log.append("click ");
			}
		});
		s.onEvent(32769);
		assertSame(normal, s.frame);
		// The click after the press leaves the pressed frame in place.
		s.onEvent(32768);
		s.onEvent(3);
		assertSame(pressed, s.frame);
		// The handler sees the release, the press and the click in that order.
		assertEquals("up down click ", log.toString());

		s.setVisible(false);
		s.onEvent(32769);
		s.onEvent(3);
		// While hidden, neither the frame nor the log changes.
		assertSame(pressed, s.frame);
		assertEquals("up down click ", log.toString());
	}
}
