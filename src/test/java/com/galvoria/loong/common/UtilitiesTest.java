package com.galvoria.loong.common;

import static org.junit.Assert.*;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.GameTestRunner;
import com.galvoria.loong.net.UWAPSegment;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A local ServerSocket on a free port plays the CSB router. */
@RunWith(GameTestRunner.class)
public class UtilitiesTest {

	private ServerSocket server;

	/** Every segment CommonProcessor dispatches; it claims only the local drop segment. */
	private final List<String> dispatched = new CopyOnWriteArrayList<String>();
	private final IMessageHandler recorder = new IMessageHandler() {
		public boolean handleSegment(UWAPSegment s) {
			dispatched.add(s.mainType + "/" + s.subType);
			// True only for mainType -1; every other segment is recorded and left unclaimed.
			return s.mainType == -1;
		}
	};

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port.
		server = new ServerSocket(0);
		// Unloaded in tearDown, so one test's recorder never sees another test's segments.
		CommonProcessor.registerMessageHandler(recorder);
	}

	@After
	public void tearDown() throws IOException {
		// The client side closes before the server socket does.
		Utilities.closeConnection();
		CommonProcessor.unloadMessageHandler(recorder);
		server.close();
	}

	/** Runs frames (processSegments) until n segments were dispatched. */
	private void awaitDispatched(int n) throws InterruptedException {
		// Up to 200 rounds of 10 ms, about two seconds, with one processSegments call per round;
		// more segments than n also fails.
		for (int i = 0; i < 200 && dispatched.size() < n; i++) {
			Thread.sleep(10);
			Utilities.processSegments();
		}
		assertEquals(n, dispatched.size());
	}

	@Test
	public void workerFramesReachTheDispatcherThenTheDropSegment() throws Exception {
		Socket peer = GameHarness.connect(server);
		// Not logged in and nothing kept yet, so the 123/2 below must be stored for later.
		CommonData.player.login = false;
		CommonData.refiningDataSegment = null;
		UWAPSegment refining = new UWAPSegment((byte) 123, (byte) 2);
		refining.writeInt(77);
		refining.writeTo(peer.getOutputStream());
		awaitDispatched(1);
		// 123/2 before login is kept for later
		assertEquals(77, CommonData.refiningDataSegment.readInt());

		// the server closes: the local -1/-2 follows
		peer.close();
		awaitDispatched(2);
		assertEquals("-1/-2", dispatched.get(1));

		// a connection that cannot open reports the drop too
		int port = server.getLocalPort();
		// With the server closed the port refuses connections, so run() fails to connect.
		server.close();
		new Utilities("socket://127.0.0.1:" + port, 1, false, null).run();
		awaitDispatched(3);
		assertEquals("-1/-2", dispatched.get(2));
	}

	@Test
	public void sendRequestFillsTheHeaderAndEncodesTheArguments() throws Exception {
		// Taken by each segment when it is built; 0x1101 must come back as dstId.
		UWAPSegment.defaultDstId = 0x1101;
		CommonData.account.talritiaId = 0x1122334455L;
		CommonData.account.sessionId = 99;
		InputStream in = GameHarness.connect(server).getInputStream();

		Utilities.sendRequest((byte) 50, (byte) 1, (byte) -1, (byte) 0, 300, "名");
		UWAPSegment r = UWAPSegment.readFrom(in);
		assertEquals(50, r.mainType);
		assertEquals(1, r.subType);
		assertEquals(0x1101, r.dstId);
		assertEquals(CommonData.moduleId, r.srcId);
		assertEquals(0x1122334455L, r.talritiaId);
		assertEquals(99, r.sessionId);
		// Byte as one byte, Integer as four, String as UTF
		assertEquals(-1, r.readByte());
		assertEquals(0, r.readByte());
		assertEquals(300, r.readInt());
		assertEquals("名", r.readString());
		assertEmpty(r);

		// no arguments: empty body; the next request takes the next serial
		Utilities.sendRequest((byte) 48, (byte) 12);
		UWAPSegment r2 = UWAPSegment.readFrom(in);
		// Each request takes the next serial: r.serial + 1.
		assertEquals(r.serial + 1, r2.serial);
		assertEmpty(r2);

		// a built segment keeps the destination it was built with
		UWAPSegment built = new UWAPSegment((byte) 16, (byte) 1);
		// Changed after the segment is built, so r3 still carries 0x1101.
		UWAPSegment.defaultDstId = 0x1001;
		built.writeLong(5L);
		Utilities.sendRequest(built);
		UWAPSegment r3 = UWAPSegment.readFrom(in);
		assertEquals(0x1101, r3.dstId);
		assertEquals(CommonData.moduleId, r3.srcId);
		assertEquals(5L, r3.readLong());

		// after closeConnection the next request reconnects to the same address, and the
		// connection closed on purpose reports no drop
		Utilities.closeConnection();
		try {
			// EOF on the server's side shows closeConnection really shut the socket.
			UWAPSegment.readFrom(in);
			fail("connection still open");
		} catch (EOFException expected) {
		}
		Utilities.sendRequest((byte) 51, (byte) 1);
		assertEquals(51, UWAPSegment.readFrom(server.accept().getInputStream()).mainType);
		Utilities.processSegments();
		// A deliberate close adds no -1/-2; the list is printed if it does.
		assertTrue(dispatched.toString(), dispatched.isEmpty());
	}

	private static void assertEmpty(UWAPSegment s) {
		try {
			// Reading past the body throws IllegalStateException; that is how an exact body length
			// is proved.
			s.readByte();
			fail("body longer than its arguments");
		} catch (IllegalStateException expected) {
		}
	}
}
