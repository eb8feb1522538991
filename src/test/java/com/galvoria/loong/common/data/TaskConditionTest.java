/*
 * Writes one task condition record field by field with DataOutputStream, loads it with
 * TaskCondition.load and checks the fields it sets and the progress text getDesc builds from the
 * have and need counts.
 */
package com.galvoria.loong.common.data;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class TaskConditionTest {

	/**
	 * Fields are written in the order load reads them: id, text, conductType, conductParam,
	 * needCount, haveCount (2) and the finished flag.
	 */
	private static TaskCondition load(int conductType, int needCount) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(5);
		dos.writeUTF("击败山贼");
		dos.writeByte(conductType);
		dos.writeInt(0x00010203);
		dos.writeInt(needCount);
		dos.writeInt(2);
		dos.writeBoolean(false);
		dos.writeInt(0x7eadbeef); // the next record must be left unread
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bos.toByteArray()));
		TaskCondition tc = new TaskCondition();
		tc.load(dis);
		// Reading the trailing sentinel right after load proves that load stops exactly at the end
		// of the condition.
		assertEquals(0x7eadbeef, dis.readInt());
		return tc;
	}

	@Test
	public void recordAndProgressText() throws Exception {
		TaskCondition tc = load(-1, 5);
		assertEquals(5, tc.id);
		assertEquals(-1, tc.conductType);
		assertEquals(0x00010203, tc.conductParam);
		assertFalse(tc.finished);
		// The have count 2 and the need count 5 give "(2/5)" after the text.
		assertEquals("击败山贼(2/5)", tc.getDesc());
		// 52/4 changes the count shown
		tc.haveCount = 4;
		assertEquals("击败山贼(4/5)", tc.getDesc());
		// a condition that counts nothing shows its text alone
		assertEquals("击败山贼", load(0, 0).getDesc());
	}
}
