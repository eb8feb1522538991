package com.galvoria.loong.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(com.galvoria.loong.GameTestRunner.class)
public class VIPSettingTest
{

	/**
	 * CommonData.loadVIPLevelsInfo looks a level up by its byte, adds it when missing, and the
	 * free and paid rows of the same level must land on one entry.
	 */
	@Test
	public void levelInfosAreFoundByTheirByteLevel()
	{
		VIPSetting setting = new VIPSetting(4, 0);
		assertEquals(0, setting.getMaxLevel());

		byte level = 3;
		assertNull(setting.getLevelInfo().get(level));
		VIPLevelInfo info = new VIPLevelInfo(level);
		info.setFreeCount(2);
		setting.addLevelInfo(info);

		assertSame(info, setting.getLevelInfo().get(level));
		setting.getLevelInfo().get(level).setPayCount(5);
		assertSame(info, setting.getLevelInfo(3));
		assertEquals(7, info.getTotalCount());

		setting.addLevelInfo(new VIPLevelInfo((byte) 6));
		setting.addLevelInfo(new VIPLevelInfo((byte) 1));
		assertEquals(6, setting.getMaxLevel());
		assertNull(setting.getLevelInfo(4));
	}
}
