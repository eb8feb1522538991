package com.galvoria.loong.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.galvoria.loong.GameHarness;
import com.talritia.loong.ui.frm.FrmVIPUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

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
		// No levels added yet: the maximum is 0.
		assertEquals(0, setting.getMaxLevel());

		// Kept a byte so get(level) boxes it to Byte, not Integer.
		byte level = 3;
		assertNull(setting.getLevelInfo().get(level));
		VIPLevelInfo info = new VIPLevelInfo(level);
		info.setFreeCount(2);
		setting.addLevelInfo(info);

		assertSame(info, setting.getLevelInfo().get(level));
		setting.getLevelInfo().get(level).setPayCount(5);
		assertSame(info, setting.getLevelInfo(3));
		// 2 free plus 5 paid make 7 on the one entry.
		assertEquals(7, info.getTotalCount());

		setting.addLevelInfo(new VIPLevelInfo((byte) 6));
		setting.addLevelInfo(new VIPLevelInfo((byte) 1));
		// The maximum is the highest level added (6), not the last one (1).
		assertEquals(6, setting.getMaxLevel());
		// Levels between the ones added are not filled in.
		assertNull(setting.getLevelInfo(4));
	}

	/**
	 * The VIP window has a page for each of levels 1 to 9 of the ten (0 to 9) that
	 * CommonData.loadVIPLevels keeps; at level 9 no next level is left.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void vipWindowReadsTenLevels() throws Exception
	{
		UIPanel panel = GameHarness.screen();
		// 31 = one count byte plus ten levels of three fields each: int level, long minimum and
		// name.
		Object[] levels = new Object[31];
		levels[0] = (byte) 10;
		for (int i = 0; i < 10; i++)
		{
			levels[1 + i * 3] = i;
			levels[2 + i * 3] = i * 100L;
			levels[3 + i * 3] = "VIP" + i;
		}
		CommonData.loadVIPLevels(GameHarness.record(levels));
		// 9 is the top level, so no next level exists and the label shows -1.
		CommonData.player.vipLevel = 9;
		new FrmVIPUI();
		assertEquals("-1", panel.findUIContainer("frmVIP").findWidget("VIPLblNext").getTitle());
	}
}
