package com.galvoria.loong.common.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 任务完成条件。
 * <p>
 * Record (inside a Task record): int id, UTF desc, byte conductType (-1 no go-to button, 0 stage,
 * 1 and 2 jump to a function or menu), int conductParam (stage global id for type 0, jump code
 * otherwise), int needCount, int haveCount, boolean finished. 52/4 updates haveCount and finished.
 */
public class TaskCondition {

	public int id;

	public int conductType;

	public int conductParam;

	public int needCount;

	public int haveCount;

	public boolean finished;

	private String desc;

	/**
	 * Fields are read in record order, so each read must keep its place or every later field
	 * shifts.
	 */
	public void load(DataInputStream dis) throws IOException {
		id = dis.readInt();
		desc = dis.readUTF();
		// readByte is signed, so the -1 for "no go-to button" stays -1 in the int field.
		conductType = dis.readByte();
		conductParam = dis.readInt();
		needCount = dis.readInt();
		haveCount = dis.readInt();
		finished = dis.readBoolean();
	}

	/**
	 * A condition that counts something shows its progress, e.g. "击败山贼(2/5)".
	 */
	public String getDesc() {
		// A needCount of 0 or less counts nothing, so the bare description is shown.
		if (needCount > 0) {
			return desc + "(" + haveCount + "/" + needCount + ")";
		}
		return desc;
	}
}
