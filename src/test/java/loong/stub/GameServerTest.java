package loong.stub;

import static org.junit.Assert.*;

import com.galvoria.loong.net.UWAPSegment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameServerTest {

	private GameServer server;
	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private long talritiaId;
	private int sessionId;

	@Before
	public void connect() throws IOException {
		server = GameServer.start(0);
		socket = new Socket("127.0.0.1", server.getPort());
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	@After
	public void close() throws IOException {
		socket.close();
		server.close();
	}

	/** Sends a request the way Utilities.sendRequest heads it and reads the first reply. */
	private UWAPSegment send(int dst, int main, int sub, String... strings) throws IOException {
		UWAPSegment q = new UWAPSegment((byte) main, (byte) sub);
		q.dstId = dst;
		q.srcId = 0xA001;
		q.serial = 7;
		q.talritiaId = talritiaId;
		q.sessionId = sessionId;
		for (String s : strings) {
			q.writeString(s);
		}
		q.writeTo(out);
		return next(main, -1);
	}

	private UWAPSegment next(int main, int sub) throws IOException {
		UWAPSegment r = UWAPSegment.readFrom(in);
		r.reset();
		assertEquals(main, r.mainType);
		if (sub >= 0) {
			assertEquals(sub, r.subType);
		}
		return r;
	}

	private String login(String name, String password) throws IOException {
		UWAPSegment r = send(0x1001, 16, 1, name, password, "TALRITIA");
		assertEquals(49, r.subType);
		assertFalse(r.isErrorPacket());
		byte backNum = r.readByte();
		String key = r.readString();
		if (backNum == 0) {
			talritiaId = r.talritiaId;
			sessionId = r.sessionId;
			assertNotEquals(0, talritiaId);
			assertNotEquals(0, sessionId);
		}
		assertFalse(key.isEmpty());
		return backNum == 0 ? key : null;
	}

	@Test
	public void accountCentreRegistersChecksAndListsServers() throws IOException {
		String key = login("player", "123456");
		assertNotNull(key);
		assertNull(login("player", "654321"));
		String again = login("player", "123456");
		assertNotEquals(key, again);

		UWAPSegment list = send(0x1101, 17, 3);
		assertEquals(4, list.subType);
		assertArrayEquals(new String[] { "龙城一区", "龙城二区" }, list.readStrings());
		assertEquals(2, list.readInts().length);
		assertArrayEquals(new int[] { 0x2001, 0x2002 }, list.readInts());
		assertEquals(2, list.readBooleans().length);
		assertEquals("", list.readString());

		UWAPSegment err = send(0x3001, 48, 1, again, "1.0-TALRITIA", "test");
		assertTrue(err.isErrorPacket());
		assertEquals(48, err.readByte());
		assertEquals(1, err.readByte());
		assertFalse(err.readString().isEmpty());
	}

	@Test
	public void gameServerMakesThePlayerAndSendsIt() throws IOException {
		UWAPSegment stale = send(0x2001, 48, 1, "nokey", "1.0-TALRITIA", "test");
		assertEquals(-1, stale.readByte());
		String key = login("hero", "pw");
		assertTrue(send(0x2001, 48, 7, "hero").isErrorPacket());

		UWAPSegment r = send(0x2001, 48, 1, key, "1.0-TALRITIA", "test");
		assertEquals(2, r.subType);
		assertEquals(0, r.readByte());
		assertEquals("hero", r.readString());
		r.readString();
		r.readString();
		assertEquals("close", r.readString());
		assertEquals("", r.readString());

		UWAPSegment p = send(0x2001, 48, 7, "hero");
		assertEquals(8, p.subType);
		assertEquals(talritiaId, p.talritiaId);
		assertEquals(sessionId, p.sessionId);
		assertTrue(p.readInt() > 0);
		assertEquals("hero", p.readString());
		p.readByte();
		p.readByte();
		p.readString();
		assertEquals(1, p.readInt());
		next(58, 7);
		next(48, 58);
		next(123, 2);
		assertEquals(3, next(52, 1).readShort());
		next(48, 49);
		next(48, 50);
		assertEquals(2, next(48, 55).readShort());
		assertEquals(3, next(124, 1).readShort());
		assertEquals(4, next(48, 67).readShort());
		next(48, 42);
		assertEquals(0, next(48, 44).readInt());

		UWAPSegment back = send(0x1001, 16, 1, "hero", "pw", "TALRITIA");
		back.readByte();
		back.readString();
		assertArrayEquals(new short[] { 0x2001 }, back.readShorts());
	}

	/** Signs "farmer" in on 0x2001 and skips the pushes after 48/8. */
	private void enter() throws IOException {
		String key = login("farmer", "pw");
		send(0x2001, 48, 1, key, "1.0-TALRITIA", "test");
		send(0x2001, 48, 7, "farmer");
		for (int i = 0; i < 11; i++) { // 58/7 48/58 123/2 52/1 48/49 48/50 48/55 124/1 48/67 48/42 48/44
			UWAPSegment.readFrom(in);
		}
	}

	/** A request of bytes (Byte) and ints (Integer), and its first reply. */
	private UWAPSegment ask(int main, int sub, Object... args) throws IOException {
		UWAPSegment q = new UWAPSegment((byte) main, (byte) sub);
		q.dstId = 0x2001;
		for (Object a : args) {
			if (a instanceof Byte) {
				q.writeByte((Byte) a);
			} else {
				q.writeInt((Integer) a);
			}
		}
		q.writeTo(out);
		return UWAPSegment.readFrom(in);
	}

	private static void atEnd(UWAPSegment r) {
		try {
			r.readByte();
			fail(r.mainType + "/" + r.subType + " has bytes left");
		} catch (IllegalStateException e) {
			// read to its end
		}
	}

	@Test
	public void farmPlantsRipensAndHarvests() throws IOException {
		enter();
		UWAPSegment g = ask(50, 1, (byte) 0, (byte) 0, 0);
		assertEquals(2, g.subType);
		assertEquals(9, g.readInt());
		java.io.DataInputStream d = new java.io.DataInputStream(new java.io.ByteArrayInputStream(g.readBytes()));
		assertEquals(8, d.readByte());
		assertArrayEquals(new byte[] { 0, 0, 2 }, new byte[] { d.readByte(), d.readByte(), d.readByte() });
		assertEquals(1800, d.readInt());
		assertEquals(3, d.readInt());
		d.readByte();
		atEnd(g);
		byte[] states = new byte[7];
		for (int i = 0; i < 7; i++) {
			d.skipBytes(2);
			states[i] = d.readByte();
			d.skipBytes(9);
		}
		assertArrayEquals(new byte[] { 2, 1, 0, 0, 0, 0, 0 }, states);
		assertEquals(-1, d.read());
		UWAPSegment early = ask(50, 13, (byte) 0);
		assertEquals(14, early.subType);
		early.readByte();
		assertFalse(early.readBoolean());
		assertEquals(34, ask(50, 15, (byte) 0).subType);
		UWAPSegment ripe = UWAPSegment.readFrom(in);
		assertEquals(0, ripe.readByte());
		assertTrue(ripe.readBoolean());
		atEnd(ripe);
		assertEquals(34, ask(50, 13, (byte) 0).subType);
		UWAPSegment got = UWAPSegment.readFrom(in);
		assertEquals(14, got.subType);
		assertEquals(0, got.readByte());
		assertTrue(got.readBoolean());
		assertEquals(0, got.readByte());
		assertTrue(got.readInt() >= 500);
		assertEquals("farmer", got.readString());
		atEnd(got);
		UWAPSegment buy = ask(50, 3, (byte) 7);
		buy.readByte();
		assertFalse(buy.readBoolean());
	}

	@Test
	public void adventurePassesTablesAndPaysWhatItGathered() throws IOException {
		enter();
		UWAPSegment a = ask(81, 1);
		assertArrayEquals(new int[] { 1, 1 }, new int[] { a.readInt(), a.readInt() });
		assertEquals(30, a.readShort());
		for (int i = 0; i < 30; i++) {
			a.readBytes();
		}
		assertEquals(2, a.readShort());
		a.readBytes();
		a.readBytes();
		assertEquals(5, a.readInt());
		atEnd(a);
		assertEquals(1, ask(81, 3, 1, 1).readInt()); // table 1 not passed yet: stays
		assertEquals(0, ask(81, 7, 0).readInt());
		UWAPSegment m = ask(81, 3, 1, 1);
		assertEquals(2, m.readInt());
		for (int k = 0; k < 3; k++) {
			assertEquals(2, m.readShort());
			m.readBytes();
			m.readBytes();
		}
		atEnd(m);
		assertEquals(34, ask(81, 5).subType); // the money
		assertEquals(34, UWAPSegment.readFrom(in).subType); // the exp
		UWAPSegment t = UWAPSegment.readFrom(in);
		assertEquals(6, t.subType);
		t.readInt();
		t.readShort();
		java.io.DataInputStream d = new java.io.DataInputStream(new java.io.ByteArrayInputStream(t.readBytes()));
		assertArrayEquals(new int[] { 1, 0 }, new int[] { d.readInt(), d.readInt() });
	}
}
