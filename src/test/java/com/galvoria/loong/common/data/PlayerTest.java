package com.galvoria.loong.common.data;

import static com.galvoria.loong.GameHarness.item;
import static com.galvoria.loong.GameHarness.record;
import static com.galvoria.loong.GameHarness.seg;
import static org.junit.Assert.*;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.GameTestRunner;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.item.GameItem;
import com.galvoria.loong.net.UWAPSegment;
import com.talritia.loong.gamefunction.GameFunction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {

	private Player player;

	@Before
	public void setUp() {
		GameHarness.activity();
		player = CommonData.player = new Player();
	}

	/** A companion with one attribute (武力) and one equipped item, in slot 3. */
	private static byte[] pet(int id, int level) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Attribute 2 of companion n is 500 + n, so companion 3 reads 503 below.
		b.write(record(id, 900 + id, "伙伴" + id, "侠客", level, 0L, 100L, "", (byte) 1, (byte) 2, 500 + id, (byte) 1,
				(byte) 3));
		b.write(item(300 + id, 6001, 1, "铁剑"));
		return b.toByteArray();
	}

	/** 48/34 with one level record for a companion and no attributes. */
	private static UWAPSegment levelRecord(int pet, int level) throws IOException {
		return seg(48, 34, pet, new byte[] { 4, 0, 0, 0, (byte) level }, new byte[1]);
	}

	@Test
	public void playerDataFillsBagPetsAndTables() throws IOException {
		// A 40x90 figure; its size gives the collision box checked at pixelX 400, pixelY 300.
		GameHarness.resource("t6hero", GameHarness.pip(40, 90));
		UWAPSegment seg = seg(48, 8, 7, "云中鹤", (byte) 1, (byte) 0, "剑客", 25, 1234L, 5000L, "t6hero",
				new byte[] { 1, 1, 0, 0, 0x0b, (byte) 0xb8 }, // 生命 3000
				(byte) 3, 0L, 8000, 120, 300, 40, 6, 11, "青龙帮", "帮主", 999L, "", // no system message
				(short) 1, (byte) 0, item(200, 6000, 1, "布衣"), // equipment
				(short) 2, (short) 1, (short) 4, 40, (short) 2, // bag: 2 free slots and 1 bought
				item(201, 5001, 3, "丹药"), item(202, 5001, 4, "丹药"),
				(short) 5, (short) 0, (short) 0, 50, (short) 1, item(203, 5002, 1, "符"), // bank
				new byte[2], new byte[2], // no fates
				(short) 4, pet(1, 10), pet(2, 30), pet(3, 20), pet(4, 30),
				new int[] { 1, -2, -1 }, new int[] { 1, 10, 20 },
				-1, new short[0], -1, new short[0], // no stage progress
				new byte[4], new byte[] { 15 }, // no function items; function 15 open
				record((byte) 1, 1, 100L, "VIP1"), // VIP levels: level 1 from 100
				new byte[4], 0x5EA1);

		// The segment ends with 0x5EA1, so the readInt right after proves exactly the player's
		// fields were consumed.
		player.initPlayerData2(seg);
		assertEquals("every field is read, in order", 0x5EA1, seg.readInt());
		assertEquals(25, player.level);
		assertEquals(3000, player.getAttribute((byte) 1));
		assertArrayEquals(new int[] { 3, 8000, 120, 300, 40, 6, 11 }, new int[] { player.vipLevel, player.money,
				player.currency, player.credit, player.physicalPower, player.centsFragment, player.guildId });
		assertEquals("青龙帮", player.guild);

		// the equipped items stay out of the bag; stacks of one item add up
		assertEquals(2, player.itemBag.size());
		// Stacks of 3 and 4 of item 5001 give 7.
		assertEquals(7, player.findAllItemCount(5001));
		assertEquals(1, player.bank.size());
		assertFalse("two items in two free slots and one bought", player.isBagFull());
		// Capacity is 2 free slots plus 1 bought = 3; this third item fills the bag.
		player.addItem(new GameItem());
		assertTrue(player.isBagFull());

		assertArrayEquals(new int[] { 1, 2, 3, 4 }, player.getPetIDs());
		// Levels 10, 30, 20, 30: 2 and 4 tie at 30 and keep arrival order, then 3, then 1.
		assertArrayEquals("highest level first, equal levels as added", new int[] { 2, 4, 3, 1 },
				player.getPetIDsOrderbyLevel());
		assertEquals(503, player.getPet(3).getAttribute((byte) 2));
		assertArrayEquals(new int[] { 1, -2, -1 }, player.formationSlots);

		assertTrue(GameFunction.isFunctionOpened(15));
		assertEquals(100, CommonData.vipLevels.get(1).min);

		// a tap hits the figure in {centre x, top, width, height}
		player.pixelX = 400;
		player.pixelY = 300;
		// Top = 300 - 90 = 210; x is the centre, then the 40x90 size.
		assertArrayEquals(new int[] { 400, 210, 40, 90 }, player.getCollisionBox());

		// 48/34: a level record raises pet 3 past the others and shows as a level-up once
		CommonProcessor.handleUserMessages(levelRecord(3, 35));
		Pet pet = player.getPet(3);
		assertEquals(35, pet.level);
		// curLevel stays at 20 after the first record, so the level-up can still be shown.
		assertEquals(20, pet.curLevel);
		// Level 35 now puts companion 3 ahead of the two at 30.
		assertArrayEquals(new int[] { 3, 2, 4, 1 }, player.getPetIDsOrderbyLevel());
		CommonProcessor.handleUserMessages(levelRecord(3, 35));
		assertEquals(35, pet.curLevel);
		// an attribute record for a companion the player does not have is passed over
		CommonProcessor.handleUserMessages(seg(48, 34, 99, new byte[0], new byte[] { 1, 2, 0, 0, 0, 9 }));
		// Companion 99 is unknown: the record is skipped and companion 3 keeps 503.
		assertEquals(503, player.getPet(3).getAttribute((byte) 2));
	}
}
