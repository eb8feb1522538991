package loong.stub;

import static org.junit.Assert.*;

import com.galvoria.loong.net.UWAPSegment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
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

	/** Signs "farmer" in on 0x2001, past the pushes. */
	private void enter() throws IOException {
		String key = login("farmer", "pw");
		send(0x2001, 48, 1, key, "1.0-TALRITIA", "test");
		send(0x2001, 48, 7, "farmer");
		for (int i = 0; i < 11; i++) {
			UWAPSegment.readFrom(in);
		}
	}

	/** A request of bytes and ints, and its first reply. */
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
			fail(r.subType + " has bytes left");
		} catch (IllegalStateException e) {
		}
	}

	@Test
	public void farmGrowsAndPays() throws IOException {
		enter();
		UWAPSegment g = ask(50, 1, (byte) 0, (byte) 0, 0);
		assertEquals(9, g.readInt());
		DataInputStream d = new DataInputStream(new ByteArrayInputStream(g.readBytes()));
		atEnd(g);
		byte[] states = new byte[8];
		for (int i = d.readByte() - 8; i < 8; i++) {
			d.skipBytes(2);
			states[i] = d.readByte();
			d.skipBytes(9);
		}
		assertArrayEquals(new byte[] { 2, 2, 1, 0, 0, 0, 0, 0 }, states);
		UWAPSegment early = ask(50, 13, (byte) 0);
		early.readByte();
		assertFalse(early.readBoolean());
		ask(50, 15, (byte) 0); // 48/34, 50/16
		UWAPSegment.readFrom(in);
		assertEquals(34, ask(50, 13, (byte) 0).subType); // the money
		UWAPSegment got = UWAPSegment.readFrom(in);
		assertArrayEquals(new int[] { 14, 0, 1, 0 }, new int[] { got.subType, got.readByte(), got.readByte(), got.readByte() });
		assertTrue(got.readInt() >= 500);
		assertEquals("farmer", got.readString());
		atEnd(got);
	}

	@Test
	public void adventurePassesAndPays() throws IOException {
		enter();
		UWAPSegment a = ask(81, 1);
		assertArrayEquals(new int[] { 1, 1, 30 }, new int[] { a.readInt(), a.readInt(), a.readShort() });
		for (int i = 0; i < 30; i++) {
			a.readBytes();
		}
		a.readShort();
		a.readBytes();
		a.readBytes();
		assertEquals(5, a.readInt());
		atEnd(a);
		assertEquals(1, ask(81, 3, 1, 1).readInt()); // not passed: stays
		assertEquals(0, ask(81, 7, 0).readInt());
		assertEquals(2, ask(81, 3, 1, 1).readInt());
		assertEquals(34, ask(81, 5).subType); // money, then exp
		UWAPSegment.readFrom(in);
		UWAPSegment t = UWAPSegment.readFrom(in);
		assertEquals(6, t.subType);
		t.readInt();
		t.readShort();
		DataInputStream d = new DataInputStream(new ByteArrayInputStream(t.readBytes()));
		assertArrayEquals(new int[] { 1, 0 }, new int[] { d.readInt(), d.readInt() }); // none left
	}
}
