/*
 * Checks the BCD and hex helpers: packing and unpacking digits, decoding a byte range, and which
 * hex strings are accepted.
 */
package com.welvilio.common.coding;

import static org.junit.Assert.*;

import org.junit.Test;

public class CodingTest {

	@Test
	public void bcdRoundTripAndOverflow() throws Exception {
		byte[] buf = new byte[10];
		// Two digits go in each byte, so twenty digits fill all ten bytes.
		BCDUtil.encode("15106103091444667290", buf, 10);
		assertEquals(0x15, buf[0]);
		assertEquals((byte) 0x90, buf[9]);
		assertEquals("15106103091444667290", BCDUtil.decode(buf));
		// The range covers bytes 1 and 2, 0x10 and 0x61; the end index is exclusive.
		assertEquals("1061", BCDUtil.decode(buf, 1, 3));
		try {
			// Three digits need four nibbles, but the field has two bytes, so the encoder refuses
			// it.
			BCDUtil.encode("123", new byte[2], 2);
			fail("a field of the wrong length must be refused");
		} catch (EncoderFieldOverflowException expected) {
		}
	}

	@Test
	public void hexConversions() {
		byte[] data = { 0x00, 0x0f, (byte) 0xab, 0x7f };
		assertEquals("000fab7f", CodingUtil.byte2hex(data));
		assertEquals("0fab", CodingUtil.byte2hex(data, 1, 3));
		assertArrayEquals(data, CodingUtil.Hex2bytes("000FAB7F"));
		// an odd length keeps the whole bytes only
		assertArrayEquals(new byte[] { 0x12 }, CodingUtil.Hex2bytes("123"));
		// lower case and other characters are illegal
		assertNull(CodingUtil.Hex2bytes("0fab"));
		assertNull(CodingUtil.Hex2bytes("0G"));
		assertNull(CodingUtil.byte2hex4read(null, 0, 0));
		assertEquals("\n  00 0f ab 7f ", CodingUtil.byte2hex4read(data));
	}
}
