package com.galvoria.loong.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galvoria.loong.GameTestRunner;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.World;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameTestRunner.class)
public class ResourcePackageTest {

	/** Writes a zip pack of the given name/contents pairs into the update folder. */
	public static File writePack(String file, Object... entries) throws IOException {
		File f = new File(ResourcePackage.resourcePath, file);
		f.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry((String) entries[i]));
			zip.write((byte[]) entries[i + 1]);
		}
		zip.close();
		return f;
	}

	/**
	 * A file in the update folder wins over the asset of the same path, which is read without it;
	 * a pack's entries are found by name, and a missing entry or pack tells so.
	 */
	@Test
	public void readsAPackFromTheUpdateFolderBeforeTheAssets() throws IOException {
		Robolectric.buildActivity(LoongActivity.class).get();
		byte[] asset = World.findResource("/arrowdown.png", false);
		assertEquals('P', asset[1]);
		assertNull(World.findResource("/no_such.img", false));
		try {
			new ResourcePackage("no_such.img");
			fail();
		} catch (FileNotFoundException expected) {
		}

		File update = writePack("arrowdown.png", "1001", new byte[] { 7, 8 });
		try {
			ResourcePackage p = new ResourcePackage("arrowdown.png");
			assertArrayEquals(new byte[] { 7, 8 }, p.getResourceData("1001"));
			assertNull(p.getResourceData("100"));
		} finally {
			update.delete();
		}
		assertArrayEquals(asset, World.findResource("/arrowdown.png", false));
	}
}
