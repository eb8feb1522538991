package com.talritia.loong.ui.frm.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One entry of the older activity list (48/62, shown by FrmActivityUI).
 * <p>
 * Record: int id, UTF name, UTF content. A record that ends early leaves the remaining fields
 * empty.
 */
public class ActivityData {
	public int id;
	public String name = "";
	public String content = "";

	public ActivityData(byte[] data) {
		// Each record has its own byte array, so a short record affects only this entry.
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		// A record that ends early throws EOFException. Fields read before it keep their values,
		// and name and content stay "".
		try {
			id = dis.readInt();
			name = dis.readUTF();
			content = dis.readUTF();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
