package com.galvoria.loong;

import android.content.Context;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test shadow: a named image that is neither an asset nor a drawable is a blank 40x40 one, so
 * screens and windows can be built before their art exists.
 */
@Implements(value = Image.class, isInAndroidSdk = false)
public class PlaceholderImages {

	@Implementation
	protected static Image createImage(Context ctx, String name) throws IOException {
		try {
			return Shadow.directlyOn(Image.class, "createImage", ClassParameter.from(Context.class, ctx),
					ClassParameter.from(String.class, name));
		} catch (Exception e) {
			Image img = Image.createImage(40, 40);
			img.setName(name);
			return img;
		}
	}
}
