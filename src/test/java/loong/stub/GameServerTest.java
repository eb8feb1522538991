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

		UWAPSegment back = send(0x1001, 16, 1, "hero", "pw", "TALRITIA");
		back.readByte();
		back.readString();
		assertArrayEquals(new short[] { 0x2001 }, back.readShorts());
	}
}
