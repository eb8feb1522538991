/*
 * Feeds adventure table records into AdventureData through DataInputStream and checks what each
 * table holds and how toNext walks from one index to the next. table builds each record with
 * GameHarness.record in the order load reads it, and load wraps the bytes for one call. The
 * current index starts at 1, and the walk moves only to the next index that was loaded.
 */
package com.talritia.loong.gamefunction.data;

import static org.junit.Assert.*;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.GameTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdventureDataTest {

	/** An 81/2 table record; rewards are (type, count) pairs. */
	private static byte[] table(int index, int type, boolean passed, String figure, int... rewards) throws IOException {
		// The fields are index, type, a constant 1, the passed flag, the NPC name, the speech, the
		// figure resource, and a flag that is true only for type 2.
		List<Object> f = new ArrayList<Object>(Arrays.asList(index, type, 1, passed, "老樵夫", "山中有宝", figure,
				type == 2));
		if (type == 2) { // a Guide without steps
			f.addAll(Arrays.asList(1, 0L));
		}
		// The reward count is the number of pairs, so the four ints 1, 200, 2, 50 give a count of
		// 2.
		f.add((short) (rewards.length / 2));
		for (int r : rewards) {
			f.add(r);
		}
		return GameHarness.record(f.toArray());
	}

	private static void load(AdventureData ad, byte[] record) {
		ad.load(new DataInputStream(new ByteArrayInputStream(record)));
	}

	@Test
	public void tablesLoadAndTheWalkStopsAtTheLast() throws IOException {
		GameHarness.activity();
		// The figure resource registered here is 30 by 70, so the loaded monster image of the type
		// 2 table is 70 high.
		GameHarness.resource("t6npc", GameHarness.pip(30, 70));
		AdventureData ad = new AdventureData();
		// The index is set before any load, so table 1 is current as soon as it arrives.
		ad.setCurrTableIndex(1);
		load(ad, table(1, 3, true, "", 1, 200, 2, 50));
		load(ad, table(2, 2, false, "t6npc", 2, 30));
		load(ad, Arrays.copyOf(table(3, 1, false, ""), 10)); // cut short: left out
		load(ad, table(4, 1, false, ""));

		AdventureTableData chest = ad.getCurrentData();
		assertEquals(3, chest.getType());
		assertFalse("a passed table shows no figure", chest.isShow());
		assertNull(chest.getMon());
		assertEquals(2, chest.getjLis().size());
		assertEquals(50, chest.getjLis().get(1).cont);

		assertTrue(ad.toNext());
		AdventureTableData talk = ad.getCurrentData();
		assertEquals("老樵夫", talk.getNpcNameString());
		assertEquals("山中有宝", talk.getSpeakString());
		assertTrue(talk.isShow());
		assertEquals(70, talk.getMon().getHeight());
		assertEquals(1, talk.getGuide().getFireType());
		assertEquals(30, talk.getjLis().get(0).cont);

		assertEquals(3, ad.getTableList().size());
		// Table 3 was cut short and never stored, so the walk stops at 2 and does not skip ahead
		// to table 4. The index stays at 2.
		assertFalse("no table 3 to walk to", ad.toNext());
		assertEquals(2, ad.getCurrTableIndex());
	}
}
