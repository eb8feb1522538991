/*
 * Feeds hand-built byte records to GameFunctionItem.load and TotalPlayerInfo.load. An item record
 * is four ints followed by six writeUTF strings, and one cut short throws IOException. A player
 * record is an int, a string, an int, a byte and an int. Cut after the id, it still loads, keeping
 * the id and leaving the name empty.
 */
package com.talritia.loong.gamefunction;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class GameFunctionItemTest {

	/**
	 * DataOutputStream writes each int as four big-endian bytes and each string as a two-byte
	 * length followed by its modified UTF-8, the layout load reads back.
	 */
	private static byte[] item(int id, int pos, int type, int link, String... utf) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(id);
		dos.writeInt(pos);
		dos.writeInt(type);
		dos.writeInt(link);
		for (String s : utf) {
			dos.writeUTF(s);
		}
		return bos.toByteArray();
	}

	@Test
	public void readsAnItemAndFailsOnAShortOne() throws IOException {
		GameFunctionItem gfi = new GameFunctionItem();
		gfi.load(item(15, 1, 1, 15, "topmenu_adventure", "qiyu", "qiyu_p", "", "", "奇遇开启"));
		assertEquals(15, gfi.getId());
		assertEquals(1, gfi.getFunctionPosition());
		assertEquals(1, gfi.getFunctionType());
		assertEquals(15, gfi.getLinkFunction());
		assertEquals(Arrays.asList("topmenu_adventure", "qiyu", "qiyu_p", "", "", "奇遇开启"),
				Arrays.asList(gfi.getFunctionId(), gfi.getIconName(), gfi.getIconPressedName(),
						gfi.getFrmName(), gfi.getScriptName(), gfi.getOpenMsg()));

		// The same item loads a second record, and the getters checked here give the new record's
		// values.
		gfi.load(item(3, 0, 0, -1, "grid_fate", "mingge", "mingge_p", "frmFateBag", "ui_fatebag", ""));
		assertEquals(0, gfi.getFunctionType());
		assertEquals("frmFateBag", gfi.getFrmName());
		assertEquals("ui_fatebag", gfi.getScriptName());

		// GameFunction.loadFunctionItems stops at the IOException of a broken record
		try {
			// Two strings where six are due, so load runs out of data and throws.
			gfi.load(item(4, 0, 0, -1, "grid_x", "x"));
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void readsAnEscortingPlayerAndKeepsWhatAShortRecordHad() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(1001);
		dos.writeUTF("云中鹤");
		dos.writeInt(40);
		dos.writeByte(3);
		dos.writeInt(600);
		byte[] full = bos.toByteArray();

		TotalPlayerInfo info = new TotalPlayerInfo();
		info.load(new DataInputStream(new ByteArrayInputStream(full)));
		assertEquals(1001, info.playerId);
		assertEquals("云中鹤", info.name);
		assertEquals(40, info.level);
		assertEquals(3, info.quality);
		assertEquals(600, info.leftTime);

		info = new TotalPlayerInfo();
		// Only the four id bytes are given: load returns without throwing, and the name stays
		// empty.
		info.load(new DataInputStream(new ByteArrayInputStream(Arrays.copyOf(full, 4))));
		assertEquals(1001, info.playerId);
		assertEquals("", info.name);
	}
}
