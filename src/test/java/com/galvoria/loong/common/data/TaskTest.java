package com.galvoria.loong.common.data;

import static org.junit.Assert.*;

import com.galvoria.loong.GameTestRunner;
import com.galvoria.loong.TestData;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.net.UWAPSegment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class TaskTest {

	/** A 52/1 task record; each condition counts to its id (0 = counts nothing). */
	private static byte[] task(int id, int type, String title, boolean autoPop, int... conditions) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(id);
		dos.writeByte(type);
		dos.writeByte(1);
		dos.writeUTF(title);
		dos.writeUTF("去后山");
		dos.writeUTF("村长");
		dos.writeInt(3);
		dos.writeBoolean(autoPop);
		dos.writeInt(500);
		dos.writeInt(80);
		dos.writeByte(conditions.length);
		for (int c : conditions) {
			dos.writeInt(c);
			dos.writeUTF("条件");
			dos.writeByte(0);
			dos.writeInt(0x00010101);
			dos.writeInt(c);
			dos.writeInt(0);
			dos.writeBoolean(false);
		}
		return bos.toByteArray();
	}

	private static void handle(int sub, Object... fields) throws IOException {
		UWAPSegment seg = new UWAPSegment((byte) 52, (byte) sub);
		for (Object f : fields) {
			if (f instanceof byte[]) {
				seg.writeBytes((byte[]) f);
			} else if (f instanceof Short) {
				seg.writeShort((Short) f);
			} else if (f instanceof Boolean) {
				seg.writeBoolean((Boolean) f);
			} else {
				seg.writeInt((Integer) f);
			}
		}
		CommonProcessor.handleTaskMessage(seg);
	}

	@Test
	public void tasksArriveAreReplacedFinishedOrderedAndRemoved() throws IOException {
		TestData.activity();
		Player player = CommonData.player = new Player();
		CommonData.newFinishTaskFlag = false;
		short none = 0;
		handle(1, (short) 2, task(1, 1, "支线", false, 0), task(2, 0, "主线", true, 3, 0), none);
		Task main = player.findTask(2);
		assertEquals(2, main.conditions.size());
		assertEquals(500, main.getMoneyBonus());
		assertEquals(80, main.getExpBonus());
		assertSame(main, player.getFirstTaskByType(0));
		assertSame(player.findTask(1), player.getFirstTaskByType(1));

		// a task sent again replaces the one with its id in place
		handle(1, (short) 1, task(1, 1, "支线二", false, 0), none);
		assertEquals(2, player.tasks.size());
		assertEquals("支线二", player.tasks.get(0).title);

		// 52/4: a condition's count and mark change; the task finishes only when the server says
		handle(4, 2, 3, 3, true, false);
		TaskCondition tc = main.findCondition(3);
		assertTrue(tc.finished);
		assertEquals("条件(3/3)", tc.getDesc());
		assertEquals(1, main.taskState);
		handle(4, 2, 0, 0, true, true);
		assertEquals(3, main.taskState);
		assertSame("a finished task goes first", main, player.tasks.get(0));
		assertTrue(CommonData.newFinishTaskFlag);

		handle(3, 2);
		assertNull(player.findTask(2));
		assertEquals(1, player.tasks.size());
	}
}
