package com.galvoria.loong.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.GameTestRunner;
import com.galvoria.loong.World;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class ResourcePackageTest {

	/**
	 * A file in the update folder wins over the asset of the same path, which is read without it;
	 * a pack's entries are found by name, and a missing entry or pack tells so.
	 */
	@Test
	public void readsAPackFromTheUpdateFolderBeforeTheAssets() throws IOException {
		GameHarness.activity();
		// Byte 1 of any PNG is 'P', which shows the asset was read with no update-folder file
		// present.
		assertEquals('P', World.findResource("/arrowdown.png", false)[1]);
		assertNull(World.findResource("/no_such.img", false));
		try {
			// A missing pack throws FileNotFoundException from the constructor.
			new ResourcePackage("no_such.img");
			fail();
		} catch (FileNotFoundException expected) {
		}

		// The zip is written under the asset's own name, so it shadows that asset.
		GameHarness.pack("arrowdown.png", "1001", new byte[] { 7, 8 });
		ResourcePackage p = new ResourcePackage("arrowdown.png");
		assertArrayEquals(new byte[] { 7, 8 }, p.getResourceData("1001"));
		// Entry names match whole, so 100 does not find 1001.
		assertNull(p.getResourceData("100"));
	}
}
