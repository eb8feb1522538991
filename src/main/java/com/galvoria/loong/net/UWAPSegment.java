package com.galvoria.loong.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One message between the client and the CSB router, which passes it on to the module named by
 * dstId (account centre, server list, game server). A segment built here is written field by field
 * and read back in the same order; reset() rewinds the read pointer.
 *
 * Wire format (big-endian, as java.io.DataOutput writes it), one frame per segment:
 * <pre>
 * int     length       number of bytes that follow (header + body)
 * byte    mainType
 * byte    subType
 * int     serial       request number given by the sender; an error reply repeats the failed one's
 * int     dstId        module id of the receiver (a new segment takes defaultDstId)
 * int     srcId        module id of the sender (the client's is CommonData.moduleId)
 * long    talritiaId   account id, handed out in the headers of 16/49 and 48/8
 * int     sessionId    session id, handed out with it
 * byte    flags        bit 0: error packet
 * byte[]  body         the fields in the order they were written
 * </pre>
 * Body fields: byte, boolean (one byte, 0 or 1), short, int and long as DataOutput writes them;
 * String as writeUTF (unsigned short byte count, modified UTF-8). An array is an int count followed
 * by its elements in the same encodings (byte[] is raw bytes, so a blob inside a segment can be
 * parsed with DataInputStream).
 *
 * An error packet has the flag set and answers a request that failed: its body is byte mainType,
 * byte subType of that request and String message (an empty message only rolls the loading screen
 * back). mainType -1 with subType -2 never travels: the client makes it when its connection drops.
 */
public class UWAPSegment {

	/** Bytes of the header after the length field. */
	private static final int HEADER_SIZE = 27;

	/** Destination given to every new segment; set before building requests for a module. */
	public static int defaultDstId;

	public byte mainType;
	public byte subType;
	public int serial;
	public int dstId;
	public int srcId;
	public long talritiaId;
	public int sessionId;
	/** Error mark; see isErrorPacket. */
	public boolean error;

	/**
	 * Every write appends here; reads see a snapshot of it taken by reset.
	 */
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(body);
	/**
	 * Null until the first read. Writes made after that read are not seen until reset is called.
	 */
	private DataInputStream in;

	public UWAPSegment(byte mainType, byte subType) {
		this.mainType = mainType;
		this.subType = subType;
		// Copied when the segment is built, so changing defaultDstId later does not move existing
		// segments.
		this.dstId = defaultDstId;
	}

	/** True when this segment reports a failed request (body: byte, byte, String). */
	public boolean isErrorPacket() {
		return error;
	}

	/** Rewinds the read pointer to the first body byte. */
	public void reset() {
		in = new DataInputStream(new ByteArrayInputStream(body.toByteArray()));
	}

	/** Writes the whole frame and flushes. */
	public void writeTo(OutputStream stream) throws IOException {
		// Room for the 4-byte length, 27 header bytes and the body, so the buffer never grows.
		ByteArrayOutputStream frame = new ByteArrayOutputStream(4 + HEADER_SIZE + body.size());
		DataOutputStream dos = new DataOutputStream(frame);
		// Counts every byte after itself: an empty body gives 27.
		dos.writeInt(HEADER_SIZE + body.size());
		dos.writeByte(mainType);
		dos.writeByte(subType);
		dos.writeInt(serial);
		dos.writeInt(dstId);
		dos.writeInt(srcId);
		dos.writeLong(talritiaId);
		dos.writeInt(sessionId);
		dos.writeByte(error ? 1 : 0);
		body.writeTo(dos);
		// The frame is assembled in memory first, so header and body reach the stream in one
		// write.
		frame.writeTo(stream);
		stream.flush();
	}

	/** Reads one frame; EOFException when the stream ends before it. */
	public static UWAPSegment readFrom(InputStream stream) throws IOException {
		DataInputStream dis = new DataInputStream(stream);
		int length = dis.readInt();
		// Fewer than 27 bytes cannot hold the header, so the frame is refused before any field is
		// read.
		if (length < HEADER_SIZE) {
			throw new IOException("bad segment length " + length);
		}
		// Java evaluates arguments left to right, so mainType is read before subType, as on the
		// wire.
		UWAPSegment segment = new UWAPSegment(dis.readByte(), dis.readByte());
		segment.serial = dis.readInt();
		// Replaces the defaultDstId the constructor put there.
		segment.dstId = dis.readInt();
		segment.srcId = dis.readInt();
		segment.talritiaId = dis.readLong();
		segment.sessionId = dis.readInt();
		// Only bit 0 is read; other flag bits are ignored.
		segment.error = (dis.readByte() & 1) != 0;
		// A length of 35 leaves 8 body bytes. readFully throws EOFException if the stream ends
		// first.
		byte[] data = new byte[length - HEADER_SIZE];
		dis.readFully(data);
		segment.body.write(data);
		return segment;
	}

	private DataInputStream input() {
		if (in == null) {
			// The first read takes the snapshot of everything written so far.
			reset();
		}
		return in;
	}

	// Reading past the end is a malformed segment, not a condition any reader checks for.
	private IllegalStateException pastEnd(IOException e) {
		return new IllegalStateException("segment " + mainType + "/" + subType
				+ " read past its end", e);
	}

	public byte readByte() {
		try {
			return input().readByte();
		} catch (IOException e) {
			throw pastEnd(e);
		}
	}

	public boolean readBoolean() {
		try {
			return input().readBoolean();
		} catch (IOException e) {
			throw pastEnd(e);
		}
	}

	public short readShort() {
		try {
			return input().readShort();
		} catch (IOException e) {
			throw pastEnd(e);
		}
	}

	public int readInt() {
		try {
			return input().readInt();
		} catch (IOException e) {
			throw pastEnd(e);
		}
	}

	public long readLong() {
		try {
			return input().readLong();
		} catch (IOException e) {
			throw pastEnd(e);
		}
	}

	public String readString() {
		try {
			return input().readUTF();
		} catch (IOException e) {
			throw pastEnd(e);
		}
	}

	public byte[] readBytes() {
		// The int count comes first. A count beyond the bytes left ends in pastEnd's
		// IllegalStateException.
		byte[] a = new byte[readInt()];
		try {
			input().readFully(a);
		} catch (IOException e) {
			throw pastEnd(e);
		}
		return a;
	}

	public boolean[] readBooleans() {
		boolean[] a = new boolean[readInt()];
		for (int i = 0; i < a.length; i++) {
			a[i] = readBoolean();
		}
		return a;
	}

	public short[] readShorts() {
		short[] a = new short[readInt()];
		for (int i = 0; i < a.length; i++) {
			a[i] = readShort();
		}
		return a;
	}

	public int[] readInts() {
		int[] a = new int[readInt()];
		for (int i = 0; i < a.length; i++) {
			a[i] = readInt();
		}
		return a;
	}

	public String[] readStrings() {
		String[] a = new String[readInt()];
		for (int i = 0; i < a.length; i++) {
			a[i] = readString();
		}
		return a;
	}

	public void writeByte(byte v) throws IOException {
		out.writeByte(v);
	}

	public void writeBoolean(boolean v) throws IOException {
		out.writeBoolean(v);
	}

	public void writeShort(short v) throws IOException {
		out.writeShort(v);
	}

	public void writeInt(int v) throws IOException {
		out.writeInt(v);
	}

	public void writeLong(long v) throws IOException {
		out.writeLong(v);
	}

	public void writeString(String v) throws IOException {
		// writeUTF throws UTFDataFormatException when the encoding exceeds 65535 bytes.
		out.writeUTF(v);
	}

	public void writeBytes(byte[] a) throws IOException {
		out.writeInt(a.length);
		out.write(a);
	}

	public void writeBooleans(boolean[] a) throws IOException {
		out.writeInt(a.length);
		// One byte per element, as readBooleans expects.
		for (boolean v : a) {
			out.writeBoolean(v);
		}
	}

	public void writeShorts(short[] a) throws IOException {
		out.writeInt(a.length);
		for (short v : a) {
			out.writeShort(v);
		}
	}

	public void writeInts(int[] a) throws IOException {
		out.writeInt(a.length);
		for (int v : a) {
			out.writeInt(v);
		}
	}

	public void writeStrings(String[] a) throws IOException {
		out.writeInt(a.length);
		for (String v : a) {
			out.writeUTF(v);
		}
	}
}
