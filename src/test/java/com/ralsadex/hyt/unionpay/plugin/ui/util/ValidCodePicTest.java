/*
 * Loads the picture code of a ValidCodePic from the PayServer and checks each picture by the
 * colour of a corner pixel. It covers the first load, a reload on tap while the progress bar
 * shows, and an address the server answers with 404, which gives the error picture.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.galvoria.loong.GameTestRunner;
import com.ralsadex.hyt.unionpay.plugin.activity.IndexActivity;
import com.ralsadex.hyt.unionpay.plugin.data.AppData;

import java.net.BindException;

import loong.stub.PayServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValidCodePicTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		try {
			PayServer.start(18202);
		} catch (BindException alreadyRunning) {
		}
	}

	/** Waits for the picture after old; returns its corner colour. */
	private static int next(ValidCodePic pic, Drawable old) throws InterruptedException {
		// Stops once the background is a BitmapDrawable other than old, or after 1000 rounds of
		// idling and 10 ms sleep. On timeout the cast below fails unless a bitmap is still in
		// place.
		for (int i = 0; i < 1000 && !(pic.getBackground() instanceof BitmapDrawable && pic.getBackground() != old); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return ((BitmapDrawable) pic.getBackground()).getBitmap().getPixel(1, 1) & 0xffffff;
	}

	@Test
	public void pictureLoadsReloadsOnTapAndFailsToTheErrorPicture() throws Exception {
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ValidCodePic pic = new ValidCodePic(activity, null);
		pic.refresh();
		assertEquals(PayServer.CAPTCHA_BG, next(pic, null));
		assertEquals(View.GONE, pic.progressBar.getVisibility());

		Drawable first = pic.getBackground();
		// A down event alone does not reload; the reload comes on the up event, when the progress
		// bar shows.
		pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertSame(first, pic.getBackground());
		pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.VISIBLE, pic.progressBar.getVisibility());
		assertEquals(PayServer.CAPTCHA_BG, next(pic, first));

		// a picture the server does not have (HTTP 404)
		pic.init(AppData.getServerUrl(activity) + "/captcha?id=0");
		// The current background is passed as old, so the wait is for the picture that replaces
		// it.
		assertEquals(0xcc3333, next(pic, pic.getBackground()));
	}
}
