/*
 * Checks that frame data records read their fields back in the order they were written: a refining
 * record with an owner id and five slots of three properties each, a charge prize loaded from a
 * byte array, and an activity record built from one. Each test writes a stream with
 * DataOutputStream, feeds it to the class under test, and compares its getters with the values
 * written.
 */
package com.talritia.loong.ui.frm.data;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class FrmDataTest {

	@Test
	public void refiningRecordFillsFiveSlotsOfThreeProperties() throws IOException {
		// the screen reads slots 0-4 and properties 0-2 before any 123/2 arrives
		RecruitRefingData data = new RecruitRefingData();
		assertNotNull(data.getRefiningData(4).getPropertyData(2));

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// The owner id is written once, before the five slot records.
		dos.writeInt(-1);
		for (int slot = 0; slot < 5; slot++) {
			dos.writeInt(100 + slot);
			// The level is slot % 5, so slot 4 reads back as 4.
			dos.writeInt(slot % 5);
			dos.writeInt(5001);
			dos.writeUTF("元神" + slot);
			dos.writeInt(2);
			// This value is above the int range, so the assertion only passes if the field is read
			// as a long.
			dos.writeLong(300000000000L);
			dos.writeInt(slot == 0 ? 1 : 2);
			dos.writeInt(1000);
			dos.writeInt(50);
			dos.writeInt(3);
			// Each property writes seven values, and the getters pin their order: mark is p+1,
			// state is 2 only for p=3, lock is 1 only for p=1, and value is slot*10+p, so slot 4,
			// property 1 gives 41.
			for (int p = 1; p <= 3; p++) {
				dos.writeInt(p);
				dos.writeInt(p + 1);
				dos.writeInt(p == 3 ? 2 : 1);
				dos.writeInt(p == 1 ? 1 : 2);
				dos.writeInt(slot * 10 + p);
				dos.writeUTF("1-" + p);
				dos.writeInt(p);
			}
		}
		data.loadRecruitData(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));

		assertEquals(-1, data.getOwnerId());
		RefiningData first = data.getRefiningData(0);
		assertEquals(100, first.getId());
		assertEquals(1, first.getResult());
		assertEquals(5001, first.getItemId());
		assertEquals(2, first.getCount());
		assertEquals(300000000000L, first.getNeedGuild());
		assertEquals(50, first.getEnableNeedCoins());
		RefiningData last = data.getRefiningData(4);
		assertEquals("元神4", last.getName());
		assertEquals(4, last.getCurLevel());
		assertEquals(2, last.getResult());
		PropertyData lock = last.getPropertyData(0);
		assertEquals(1, lock.getLock());
		assertEquals(2, lock.getMark());
		assertEquals(41, lock.getValue());
		PropertyData closed = last.getPropertyData(2);
		assertEquals(2, closed.getState());
		assertEquals("1-3", closed.getProperty());
		assertEquals(3, closed.getQuality());
	}

	@Test
	public void chargePrizeAndOldActivityRecords() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(500);
		dos.writeInt(1);
		dos.writeUTF("天币×50");
		ChargePrize cp = new ChargePrize();
		cp.load(bos.toByteArray());
		assertEquals(500, cp.getChargeAmt());
		assertEquals(1, cp.getState());
		assertEquals("天币×50", cp.getPrize());

		// reset empties the shared buffer while dos keeps writing into it, so the activity bytes
		// start at offset 0.
		bos.reset();
		dos.writeInt(7);
		dos.writeUTF("开服庆典");
		dos.writeUTF("登录即送");
		ActivityData ad = new ActivityData(bos.toByteArray());
		assertEquals(7, ad.id);
		assertEquals("开服庆典", ad.name);
		assertEquals("登录即送", ad.content);
	}
}
