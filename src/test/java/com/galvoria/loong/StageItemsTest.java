/*
 * Tests StageItems step progress: load builds one from a record written by GameHarness.record, and
 * its steps are opened, passed and read back. The second test goes through PlayerStageInfo, whose
 * progress id packs stage, item and step.
 */
package com.galvoria.loong;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageItemsTest {

	private static StageItems load(int itemId, int... steps) throws IOException {
		StageItems si = new StageItems();
		// the step ids as an int array: its length, then each
		si.load(new DataInputStream(new ByteArrayInputStream(
				GameHarness.record(itemId, "黑风寨", 5, 300, 260, true, "t6icon", steps))));
		return si;
	}

	@Test
	public void stepsOpenPassAndTheIconIsHit() throws IOException {
		GameHarness.activity();
		// The record's icon name matches this 60x50 resource, which gives the collision box its
		// size.
		GameHarness.resource("t6icon", GameHarness.pip(60, 50));
		StageItems si = load(2, 1, 2, 3);
		assertTrue(si.isPlayMediaBoss());
		// The box's top is the record's y less the icon height: 260 - 50 = 210.
		assertArrayEquals(new int[] { 300, 210, 60, 50 }, si.getCollisionBox());
		assertEquals(1, si.getCurrentProgress().progressId);

		// reaching step 2 passes step 1
		si.openToProgress(0x00010202, false);
		assertEquals(2, si.getCurrentProgress().progressId);
		si.progressPassed(2);
		assertEquals(3, si.getCurrentProgress().progressId);
		assertFalse(si.isPass);
		si.progressPassed(3);
		assertTrue(si.isPass);
		assertEquals("a passed instance is fought again from its last step", 3,
				si.getCurrentProgress().progressId);

		si = load(4, 1, 2);
		si.openToProgress(0, true);
		assertTrue(si.getProgress(1).passed && si.getProgress(2).passed);
		assertNull(load(5).getCurrentProgress());
	}

	@Test
	public void reachingTheNextInstancePassesTheOneBefore() {
		GameHarness.activity();
		// Its stages come from the game's data, so ids are read from them rather than written
		// here.
		PlayerStageInfo info = new PlayerStageInfo(0);
		Stage stage = info.allstages.get(0);
		StageItems first = stage.stageitems.get(0), next = stage.stageitems.get(1);
		// The id packs stage << 16, item << 8 and step; reaching the first instance's last step
		// does not pass it yet.
		info.setNewProgress(stage.stageId << 16 | first.itemId << 8 | first.stageprogress.lastElement().progressId);
		assertFalse(first.isPass);
		info.setNewProgress(stage.stageId << 16 | next.itemId << 8 | next.stageprogress.get(0).progressId);
		assertTrue(first.isPass);
		assertTrue(first.getCurrentProgress().passed);
	}
}
