package com.galvoria.loong;

import static org.junit.Assert.*;

import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.data.Player;
import com.galvoria.loong.net.UWAPSegment;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class GetItemTest {

	@Test
	public void gainsGrowTheirStackOrTakeASlot() throws IOException {
		TestData.activity();
		Player player = CommonData.player = new Player();
		player.name = "云中鹤";
		UWAPSegment seg = new UWAPSegment((byte) 48, (byte) 16);
		seg.writeInt(1500);
		seg.writeInt(0);
		seg.writeShort((short) 1);
		seg.writeInt(2);
		seg.writeBytes(TestData.item(7, 5001, 2, "丹药"));
		assertEquals(Arrays.asList("云中鹤获得1,500铜钱", "云中鹤获得丹药×2"), Arrays.asList(GetItem.getItem(seg)));

		// the same stack grown by 3 replaces its entry; a new item takes a slot
		seg = new UWAPSegment((byte) 48, (byte) 16);
		seg.writeInt(0);
		seg.writeInt(20);
		seg.writeShort((short) 2);
		seg.writeInt(3);
		seg.writeBytes(TestData.item(7, 5001, 5, "丹药"));
		seg.writeInt(1);
		seg.writeBytes(TestData.item(8, 5002, 1, "符"));
		assertEquals(3, GetItem.getItem(seg).length);
		assertEquals(2, player.itemBag.size());
		assertEquals(5, player.findAllItemCount(5001));
	}
}
