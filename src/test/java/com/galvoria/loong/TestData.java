package com.galvoria.loong;

import android.graphics.Bitmap;

import com.galvoria.loong.common.ResourcePackage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Bytes and resources the data-model tests build the way the server and the packs give them.
 * Resources go to ResourcePackage.resourcePath, where World.findResource looks first.
 */
public class TestData {

	private static final List<File> put = new ArrayList<File>();

	/** The activity the game's resources and strings come from; the game loop is not started. */
	public static LoongActivity activity() {
		return Robolectric.buildActivity(LoongActivity.class).get();
	}

	public static void putResource(String name, byte[] data) throws IOException {
		File f = new File(ResourcePackage.resourcePath, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		put.add(f);
	}

	/** Takes the resources put away again, so that no later test finds them. */
	public static void removeResources() {
		for (File f : put) {
			f.delete();
		}
		put.clear();
	}

	/** A .pip with one w x h frame and one animation playing it (needs native graphics). */
	public static byte[] pip(int w, int h) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.write(new byte[] { 'P', 'I', 'P', 1 });
		dos.writeInt(png.size());
		png.writeTo(dos);
		for (int v : new int[] { 1, 0, 0, w, h, 1, 1, 0, 1 }) {
			dos.writeShort(v);
		}
		return bos.toByteArray();
	}

	/** A GameItem record of a plain (not equipment, not store) item. */
	public static byte[] item(int id, int itemId, int count, String name) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(id);
		dos.writeByte(count);
		dos.writeUTF(name);
		dos.write(new byte[] { 1, 0 }); // type, useFlag
		dos.write(new byte[7]); // level, reqLevel, originLevel, quality
		dos.writeInt(0); // price
		dos.write(new byte[] { 99, 0 }); // max, sellFlag
		dos.writeUTF("");
		dos.writeUTF("");
		dos.writeInt(0); // iconId
		dos.writeInt(itemId);
		dos.writeInt(-1);
		dos.writeInt(-1);
		dos.writeByte(-1); // no use effect
		return bos.toByteArray();
	}
}
