/*
 * Checks GlobalVar's typed reads over its store of keys; each test uses its own test_ keys so the
 * two tests' values stay apart.
 */
package com.galvoria.loong.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class GlobalVarTest
{

	@Test
	public void missingOrDeletedKeysReadAsDefaults()
	{
		// An unknown key reads as 0, "" or null by type, the same as a deleted one below.
		assertEquals(0, GlobalVar.getGlobalInt("test_never_set"));
		assertEquals("", GlobalVar.getGlobalString("test_never_set"));
		assertNull(GlobalVar.getGlobalObject("test_never_set"));

		GlobalVar.setGlobalValue("test_deleted", 7);
		GlobalVar.deleteGlobalVar("test_deleted");
		assertEquals(0, GlobalVar.getGlobalInt("test_deleted"));
		assertEquals("", GlobalVar.getGlobalString("test_deleted"));
		assertNull(GlobalVar.getGlobalObject("test_deleted"));
	}

	@Test
	public void typedValuesRoundTrip()
	{
		GlobalVar.setGlobalValue("test_int", 123456);
		GlobalVar.setGlobalValue("test_short", (short) -300);
		GlobalVar.setGlobalValue("test_byte", (byte) -1);
		assertEquals(123456, GlobalVar.getGlobalInt("test_int"));
		// Shorts and bytes widen with their sign: (byte) -1 reads as -1, not 255.
		assertEquals(-300, GlobalVar.getGlobalInt("test_short"));
		assertEquals(-1, GlobalVar.getGlobalInt("test_byte"));
		assertEquals("123456", GlobalVar.getGlobalString("test_int"));

		GlobalVar.setGlobalValue("test_string", "player");
		assertEquals("player", GlobalVar.getGlobalString("test_string"));
		// A string is not parsed as a number: "player" reads as int 0, and replacing test_int with
		// a string turns its int read to 0 too.
		assertEquals(0, GlobalVar.getGlobalInt("test_string"));

		Object item = new Object();
		GlobalVar.setGlobalValue("test_object", item);
		assertSame(item, GlobalVar.getGlobalObject("test_object"));

		GlobalVar.setGlobalValue("test_int", "replaced");
		assertEquals(0, GlobalVar.getGlobalInt("test_int"));
	}
}
