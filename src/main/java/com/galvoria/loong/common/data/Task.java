package com.galvoria.loong.common.data;

import com.talritia.loong.image.ImageManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 任务。
 * <p>
 * Record (52/1), read by load in this order: int id, byte type (0 main task, 1 other task),
 * byte taskState (1 in progress, 3 finished and waiting for its bonus), UTF title, UTF taskDest
 * (description), UTF headName (the NPC giving it), int headId (portrait.img entry head_&lt;headId&gt;),
 * boolean autoPop (open the task window when it finishes), int moneyBonus, int expBonus, byte n,
 * then n TaskCondition records.
 */
public class Task {

	public int id;

	public int type;

	public int taskState;

	public String title = "";

	public String taskDest = "";

	public String headName = "";

	public Image headImg;

	public boolean isNew = false;

	public boolean autoPop = false;

	public Vector<TaskCondition> conditions = new Vector<TaskCondition>();

	/**
	 * Guides that run when the player goes to do this task (52/1 fire type 3).
	 */
	public Vector<Guide> linkedGuide = new Vector<Guide>();

	private int moneyBonus;

	private int expBonus;

	public void load(DataInputStream dis) {
		// If reading stops before the headId field, the portrait lookup uses "head_-1".
		int headId = -1;
		try {
			id = dis.readInt();
			type = dis.readByte();
			taskState = dis.readByte();
			title = dis.readUTF();
			taskDest = dis.readUTF();
			headName = dis.readUTF();
			headId = dis.readInt();
			autoPop = dis.readBoolean();
			moneyBonus = dis.readInt();
			expBonus = dis.readInt();
			// n is a signed byte, so at most 127 conditions.
			byte count = dis.readByte();
			for (int i = 0; i < count; i++) {
				TaskCondition tc = new TaskCondition();
				tc.load(dis);
				// Conditions are appended rather than replaced, so load is meant for a fresh Task.
				conditions.add(tc);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// This is a separate try, so a missing portrait leaves headImg null but keeps the fields
		// already read.
		try {
			byte[] data = ImageManager.portraitResource.getResourceData("head_" + headId);
			headImg = Image.createImage(new ByteArrayInputStream(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TaskCondition findCondition(int id) {
		for (TaskCondition tc : conditions) {
			if (tc.id == id) {
				return tc;
			}
		}
		return null;
	}

	public int getMoneyBonus() {
		return moneyBonus;
	}

	public int getExpBonus() {
		return expBonus;
	}
}
