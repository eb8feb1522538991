package com.galvoria.loong.common;

import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.World;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A named pack of resources (portrait.img, item.img, stage.img, imageresource.img). A pack is a
 * zip archive: each entry's name is a key, its contents the resource's bytes. The file comes
 * from World.findResource("/" + file), which prefers an updated copy under resourcePath.
 */
public class ResourcePackage
{

	/** Folder the update check downloads changed files into, in the app's private storage. */
	public static String resourcePath = LoongActivity.instance.getFilesDir().getPath() + "/update";

	private byte[] data;

	public ResourcePackage(String file) throws IOException
	{
		// The whole pack is read into memory once, here. Lookups work only on these bytes.
		data = World.findResource("/" + file, false);
		if (data == null)
		{
			throw new FileNotFoundException(file);
		}
	}

	/**
	 * The bytes stored under key, or null when the pack has no such entry.
	 */
	public byte[] getResourceData(String key) throws IOException
	{
		// Each call scans the archive from the start, so a lookup costs a pass over the entries.
		// Names must match exactly, and the first match wins.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null)
		{
			if (entry.getName().equals(key))
			{
				// ZipInputStream stops at the end of the current entry, so only this entry's bytes
				// are returned.
				return zip.readAllBytes();
			}
		}
		return null;
	}

}
