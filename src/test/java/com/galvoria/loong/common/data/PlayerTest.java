package com.galvoria.loong.common.data;

import static org.junit.Assert.*;

import com.galvoria.loong.GameTestRunner;
import com.galvoria.loong.TestData;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.item.GameItem;
import com.galvoria.loong.net.UWAPSegment;
import com.talritia.loong.gamefunction.GameFunction;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {

	private Player player;
	private ByteArrayOutputStream bos = new ByteArrayOutputStream();
	private DataOutputStream dos = new DataOutputStream(bos);

	@Before
	public void setUp() {
		TestData.activity();
		player = CommonData.player = new Player();
	}

	@After
	public void tearDown() {
		TestData.removeResources(); // the empty stage lists must not reach other tests
	}

	/** What dos holds, and a fresh dos for the next blob. */
	private byte[] blob() {
		byte[] b = bos.toByteArray();
		bos.reset();
		return b;
	}

	private byte[] pet(int id, int level) throws IOException {
		dos.writeInt(id);
		dos.writeInt(900 + id);
		dos.writeUTF("伙伴" + id);
		dos.writeUTF("侠客");
		dos.writeInt(level);
		dos.writeLong(0);
		dos.writeLong(100);
		dos.writeUTF("");
		dos.write(new byte[] { 1, 2 }); // one attribute: 武力
		dos.writeInt(500 + id);
		dos.writeByte(1); // equipment: slot 3
		dos.writeByte(3);
		dos.write(TestData.item(300 + id, 6001, 1, "铁剑"));
		return blob();
	}

	private static void shorts(UWAPSegment seg, int... v) throws IOException {
		for (int s : v) {
			seg.writeShort((short) s);
		}
	}

	/** 48/34 with one level record for a companion and no attributes. */
	private static UWAPSegment levelRecord(int pet, int level) throws IOException {
		UWAPSegment seg = new UWAPSegment((byte) 48, (byte) 34);
		seg.writeInt(pet);
		seg.writeBytes(new byte[] { 4, 0, 0, 0, (byte) level });
		seg.writeBytes(new byte[1]);
		return seg;
	}

	@Test
	public void playerDataFillsBagPetsAndTables() throws IOException {
		TestData.putResource("t6hero", TestData.pip(40, 90));
		TestData.putResource("stage.info", new byte[9]); // no stages
		TestData.putResource("eliteStage.info", new byte[9]);

		UWAPSegment seg = new UWAPSegment((byte) 48, (byte) 8);
		seg.writeInt(7);
		seg.writeString("云中鹤");
		seg.writeByte((byte) 1);
		seg.writeByte((byte) 0);
		seg.writeString("剑客");
		seg.writeInt(25);
		seg.writeLong(1234);
		seg.writeLong(5000);
		seg.writeString("t6hero");
		seg.writeBytes(new byte[] { 1, 1, 0, 0, 0x0b, (byte) 0xb8 }); // 生命 3000
		seg.writeByte((byte) 3);
		seg.writeLong(0);
		for (int v : new int[] { 8000, 120, 300, 40, 6, 11 }) {
			seg.writeInt(v);
		}
		seg.writeString("青龙帮");
		seg.writeString("帮主");
		seg.writeLong(999);
		seg.writeString(""); // no system message
		shorts(seg, 1); // equipment
		seg.writeByte((byte) 0);
		seg.writeBytes(TestData.item(200, 6000, 1, "布衣"));
		shorts(seg, 2, 1, 4); // bag: 2 free slots and 1 bought
		seg.writeInt(40);
		shorts(seg, 2);
		seg.writeBytes(TestData.item(201, 5001, 3, "丹药"));
		seg.writeBytes(TestData.item(202, 5001, 4, "丹药"));
		shorts(seg, 5, 0, 0); // bank
		seg.writeInt(50);
		shorts(seg, 1);
		seg.writeBytes(TestData.item(203, 5002, 1, "符"));
		seg.writeBytes(new byte[2]); // no fates
		seg.writeBytes(new byte[2]);
		shorts(seg, 4);
		int[] levels = { 10, 30, 20, 30 };
		for (int i = 0; i < levels.length; i++) {
			seg.writeBytes(pet(i + 1, levels[i]));
		}
		seg.writeInts(new int[] { 1, -2, -1 });
		seg.writeInts(new int[] { 1, 10, 20 });
		for (int i = 0; i < 2; i++) { // no stage progress
			seg.writeInt(-1);
			seg.writeShorts(new short[0]);
		}
		seg.writeBytes(new byte[4]); // no function items; function 15 open
		seg.writeBytes(new byte[] { 15 });
		dos.writeByte(1); // VIP levels: level 1 from 100
		dos.writeInt(1);
		dos.writeLong(100);
		dos.writeUTF("VIP1");
		seg.writeBytes(blob());
		seg.writeBytes(new byte[4]);
		seg.writeInt(0x5EA1);

		player.initPlayerData2(seg);
		assertEquals("every field is read, in order", 0x5EA1, seg.readInt());
		assertEquals(25, player.level);
		assertEquals(3000, player.getAttribute((byte) 1));
		assertArrayEquals(new int[] { 3, 8000, 120, 300, 40, 6, 11 }, new int[] { player.vipLevel, player.money,
				player.currency, player.credit, player.physicalPower, player.centsFragment, player.guildId });
		assertEquals("青龙帮", player.guild);

		// the equipped items stay out of the bag; stacks of one item add up
		assertEquals(2, player.itemBag.size());
		assertEquals(7, player.findAllItemCount(5001));
		assertEquals(1, player.bank.size());
		assertFalse("two items in two free slots and one bought", player.isBagFull());
		player.addItem(new GameItem());
		assertTrue(player.isBagFull());

		assertArrayEquals(new int[] { 1, 2, 3, 4 }, player.getPetIDs());
		assertArrayEquals("highest level first, equal levels as added", new int[] { 2, 4, 3, 1 },
				player.getPetIDsOrderbyLevel());
		assertEquals(503, player.getPet(3).getAttribute((byte) 2));
		assertArrayEquals(new int[] { 1, -2, -1 }, player.formationSlots);

		assertTrue(GameFunction.isFunctionOpened(15));
		assertEquals(100, CommonData.vipLevels.get(1).min);

		// a tap hits the figure in {centre x, top, width, height}
		player.pixelX = 400;
		player.pixelY = 300;
		assertArrayEquals(new int[] { 400, 210, 40, 90 }, player.getCollisionBox());

		// 48/34: a level record raises pet 3 past the others and shows as a level-up once
		CommonProcessor.handleUserMessages(levelRecord(3, 35));
		Pet pet = player.getPet(3);
		assertEquals(35, pet.level);
		assertEquals(20, pet.curLevel);
		assertArrayEquals(new int[] { 3, 2, 4, 1 }, player.getPetIDsOrderbyLevel());
		CommonProcessor.handleUserMessages(levelRecord(3, 35));
		assertEquals(35, pet.curLevel);
	}
}
