/*
 * Feeds 52/1, 52/4 and 52/3 segments built by GameHarness.seg to CommonProcessor.handleTaskMessage
 * and checks how the player's task list changes: added, replaced in place, condition progress,
 * finishing, reordering and removal.
 */
package com.galvoria.loong.common.data;

import static org.junit.Assert.*;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.GameTestRunner;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.CommonProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class TaskTest {

	/** A 52/1 task record; each condition counts to its id (0 = counts nothing). */
	private static byte[] task(int id, int type, String title, boolean autoPop, int... conditions) throws IOException {
		// The task fields come in this order: id, type, a byte 1, title, two strings, an int 3,
		// autoPop, money bonus 500, exp bonus 80, and the condition count.
		List<Object> f = new ArrayList<Object>(Arrays.asList(id, (byte) type, (byte) 1, title, "去后山", "村长", 3,
				autoPop, 500, 80, (byte) conditions.length));
		for (int c : conditions) {
			// Each condition has id c, conductType 0 and need count c, with a have count of 0 and
			// no finished mark, so id 0 gives a condition that counts nothing.
			f.addAll(Arrays.asList(c, "条件", (byte) 0, 0x00010101, c, 0, false));
		}
		return GameHarness.record(f.toArray());
	}

	private static void handle(int sub, Object... fields) throws IOException {
		CommonProcessor.handleTaskMessage(GameHarness.seg(52, sub, fields));
	}

	@Test
	public void tasksArriveAreReplacedFinishedOrderedAndRemoved() throws IOException {
		GameHarness.activity();
		Player player = CommonData.player = new Player();
		CommonData.newFinishTaskFlag = false;
		// A zero short follows the task records in each 52/1 segment built here.
		short none = 0;
		// Task 1 is type 1 with one condition; task 2 is type 0 with conditions 3 and 0, which is
		// why main has two conditions.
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
		// A true last field sets taskState to 3, moves the task to the front of the list and
		// raises newFinishTaskFlag.
		handle(4, 2, 0, 0, true, true);
		assertEquals(3, main.taskState);
		assertSame("a finished task goes first", main, player.tasks.get(0));
		assertTrue(CommonData.newFinishTaskFlag);

		// 52/3 with id 2 drops task 2 and leaves only task 1.
		handle(3, 2);
		assertNull(player.findTask(2));
		assertEquals(1, player.tasks.size());
	}
}
