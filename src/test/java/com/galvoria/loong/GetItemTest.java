/*
 * Checks GetItem.getItem on 48/16 segments: the lines it returns and the items it leaves in
 * CommonData.player's bag.
 */
package com.galvoria.loong;

import static com.galvoria.loong.GameHarness.item;
import static com.galvoria.loong.GameHarness.seg;
import static org.junit.Assert.*;

import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.data.Player;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class GetItemTest {

	@Test
	public void gainsGrowTheirStackOrTakeASlot() throws IOException {
		GameHarness.activity();
		Player player = CommonData.player = new Player();
		player.name = "云中鹤";
		// A zero int yields no line, so only the 1500 copper and the two 丹药 give lines.
		assertEquals(Arrays.asList("云中鹤获得1,500铜钱", "云中鹤获得丹药×2"), Arrays.asList(GetItem.getItem(
				seg(48, 16, 1500, 0, (short) 1, 2, item(7, 5001, 2, "丹药")))));

		// the same stack grown by 3 replaces its entry; a new item takes a slot
		assertEquals(3, GetItem.getItem(seg(48, 16, 0, 20, (short) 2, 3, item(7, 5001, 5, "丹药"), 1,
				item(8, 5002, 1, "符"))).length);
		// The record's count of 5 (the stack of 2 plus 3 gained) replaces the stack, so 5001
		// totals 5, not 7.
		assertEquals(2, player.itemBag.size());
		assertEquals(5, player.findAllItemCount(5001));
	}
}
