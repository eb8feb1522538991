package com.talritia.loong.graphics.sprite;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.galvoria.loong.GameTestRunner;
import com.talritia.loong.graphics.data.Rectangle;
import com.talritia.loong.graphics.texture.JGTexture;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JGSpriteTest {
	private static final int RED = 0xffff0000, BLUE = 0xff0000ff, GREEN = 0xff00ff00, WHITE = 0xffffffff;

	/** A 2x2 texture: red, blue on top; green, white below. */
	private static JGTexture texture(String id) {
		Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		b.setPixel(0, 0, RED);
		b.setPixel(1, 0, BLUE);
		b.setPixel(0, 1, GREEN);
		b.setPixel(1, 1, WHITE);
		return JGTexture.create(id, Image.createImage(b));
	}

	private static Bitmap draw(JGSprite s) {
		// The target starts with every pixel 0, so anything left undrawn reads 0.
		Image target = Image.createImage(2, 2);
		s.draw(target.getGraphics());
		return target.getBitmap();
	}

	/** A frame cut from an atlas draws only its rect, not the whole texture. */
	@Test
	public void atlasFrameDrawsOnlyItsRect() {
		// The rect (1, 1, 1, 1) is the white pixel, and it is drawn at (0, 0).
		JGSprite s = JGSprite.create(JGSpriteFrame.create("atlas", texture("atlas"), new Rectangle(1, 1, 1, 1)));
		Bitmap b = draw(s);
		assertEquals(WHITE, b.getPixel(0, 0));
		// The rest of the target stays 0, so no other texel was drawn.
		assertEquals(0, b.getPixel(1, 1));
	}

	/** Flipped both ways, the image is mirrored within its own bounds. */
	@Test
	public void flippedSpriteStaysInItsBounds() {
		JGSprite s = JGSprite.create(JGSpriteFrame.create(texture("flip")));
		s.setFlipx(true);
		s.setFlipy(true);
		Bitmap b = draw(s);
		// Flipped both ways, white moves from (1, 1) to (0, 0) and red the other way, all still
		// inside the 2x2 target.
		assertEquals(WHITE, b.getPixel(0, 0));
		assertEquals(RED, b.getPixel(1, 1));
	}
}
