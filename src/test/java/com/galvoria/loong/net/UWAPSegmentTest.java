package com.galvoria.loong.net;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class UWAPSegmentTest {

	@Test
	public void roundTripKeepsHeaderAndEveryFieldType() throws IOException {
		UWAPSegment.defaultDstId = 0x1101;
		UWAPSegment seg = new UWAPSegment((byte) 48, (byte) 8);
		// the destination is taken when the segment is built
		UWAPSegment.defaultDstId = 0x1001;
		seg.serial = 7;
		seg.srcId = 0xA001;
		seg.talritiaId = 0x123456789AL;
		seg.sessionId = -5;
		seg.writeByte((byte) -3);
		seg.writeBoolean(true);
		seg.writeShort((short) -300);
		seg.writeInt(0x7FFFFFFF);
		seg.writeLong(-1L << 40);
		seg.writeString("名字 a\u0000b");
		seg.writeString("");
		seg.writeBytes(new byte[] { 1, -2, 3 });
		seg.writeBooleans(new boolean[] { true, false });
		seg.writeShorts(new short[] { 5, -6 });
		seg.writeInts(new int[0]);
		seg.writeInts(new int[] { -1, 65536 });
		seg.writeStrings(new String[] { "天", "" });

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		seg.writeTo(out);
		new UWAPSegment((byte) -1, (byte) 127).writeTo(out);
		byte[] wire = out.toByteArray();
		InputStream in = new ByteArrayInputStream(wire);

		UWAPSegment r = UWAPSegment.readFrom(in);
		assertEquals(48, r.mainType);
		assertEquals(8, r.subType);
		assertEquals(7, r.serial);
		assertEquals(0x1101, r.dstId);
		assertEquals(0xA001, r.srcId);
		assertEquals(0x123456789AL, r.talritiaId);
		assertEquals(-5, r.sessionId);
		assertFalse(r.isErrorPacket());
		assertEquals(-3, r.readByte());
		assertTrue(r.readBoolean());
		assertEquals(-300, r.readShort());
		assertEquals(0x7FFFFFFF, r.readInt());
		assertEquals(-1L << 40, r.readLong());
		assertEquals("名字 a\u0000b", r.readString());
		assertEquals("", r.readString());
		assertArrayEquals(new byte[] { 1, -2, 3 }, r.readBytes());
		assertTrue(Arrays.equals(new boolean[] { true, false }, r.readBooleans()));
		assertArrayEquals(new short[] { 5, -6 }, r.readShorts());
		assertEquals(0, r.readInts().length);
		assertArrayEquals(new int[] { -1, 65536 }, r.readInts());
		assertArrayEquals(new String[] { "天", "" }, r.readStrings());
		try {
			r.readByte();
			fail("read past the end");
		} catch (IllegalStateException expected) {
		}
		// reset rewinds to the first body field
		r.reset();
		assertEquals(-3, r.readByte());

		// the next frame follows, then the stream's end is an EOF
		UWAPSegment next = UWAPSegment.readFrom(in);
		assertEquals(-1, next.mainType);
		assertEquals(127, next.subType);
		assertEquals(0x1001, next.dstId);
		try {
			UWAPSegment.readFrom(in);
			fail("no frame left");
		} catch (EOFException expected) {
		}
		// a frame cut short is an EOF too
		try {
			UWAPSegment.readFrom(new ByteArrayInputStream(wire, 0, 40));
			fail("truncated frame");
		} catch (EOFException expected) {
		}
	}

	@Test
	public void errorPacketCarriesTheFailedRequestAndMessage() throws IOException {
		UWAPSegment err = new UWAPSegment((byte) 16, (byte) 1);
		err.error = true;
		err.writeByte((byte) 16);
		err.writeByte((byte) 1);
		err.writeString("密码错误");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		err.writeTo(out);

		UWAPSegment r = UWAPSegment.readFrom(new ByteArrayInputStream(out.toByteArray()));
		r.reset();
		assertTrue(r.isErrorPacket());
		assertEquals(16, r.readByte());
		assertEquals(1, r.readByte());
		assertEquals("密码错误", r.readString());
	}
}
