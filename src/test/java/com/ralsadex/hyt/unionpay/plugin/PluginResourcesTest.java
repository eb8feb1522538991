package com.ralsadex.hyt.unionpay.plugin;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** The hand-written R must give each plugin resource in the build the id the built table gives it. */
public class PluginResourcesTest {

	@Test
	public void handWrittenIdsMatchTheBuiltTable() throws Exception {
		int matched = 0;
		for (Class<?> type : new Class<?>[] { R.drawable.class, R.layout.class, R.id.class }) {
			// The built R keeps one nested class per resource kind, named like the hand-written
			// one.
			Class<?> built = Class.forName("com.talritia.loong.meng.cmge.R$" + type.getSimpleName());
			for (Field f : type.getFields()) {
				// Only the plugin's tcl_ resources are held to the built ids.
				if (!f.getName().startsWith("tcl_")) {
					continue;
				}
				// A name the build lacks is skipped. The count below fails if too many drop out
				// this way.
				try {
					assertEquals(f.getName(), f.getInt(null), built.getField(f.getName()).getInt(null));
					matched++;
				} catch (NoSuchFieldException notInThisBuild) {
				}
			}
		}
		// every drawable, layout and id the plugin's pages and its example use
		assertEquals(156, matched);
	}
}
