/*
 * Saves a record store entry and the login data, then calls GameHarness.activity again and checks
 * that both read back unchanged after the new activity.
 */
package com.galvoria.loong.gtvm;

import static org.junit.Assert.*;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.GameTestRunner;
import com.galvoria.loong.common.CommonData;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class GTVMTest
{

	@Test
	public void recordsSurviveANewActivity()
	{
		GameHarness.activity();
		// A name never saved loads as null.
		assertNull(GTVM.loadRMSFile("never_saved"));
		GTVM.saveRMSFile("rec", new byte[] { 1, 2, 3, 4 });
		// saving again replaces the whole record
		GTVM.saveRMSFile("rec", new byte[] { 9 });
		// the login record: lines split by Tool.splitString, a value may hold '='
		CommonData.saveLoginData("hero", "p=w");

		GameHarness.activity();
		assertArrayEquals(new byte[] { 9 }, GTVM.loadRMSFile("rec"));
		Map<String, String> login = CommonData.getLoginData();
		assertEquals("hero", login.get("loginname"));
		assertEquals("p=w", login.get("password"));
		// Only the two login keys are stored, so the '=' inside "p=w" does not split off an extra
		// entry.
		assertEquals(2, login.size());
	}
}
