package com.talritia.loong.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.GameTestRunner;
import com.galvoria.loong.common.ResourcePackage;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * CheckUpdateActivity against a local HTTP server playing the CDN, which sends its files chunked
 * (no length) and answers 404 for a file it does not have; the local list in the update folder is
 * empty.
 */
@RunWith(GameTestRunner.class)
public class CheckUpdateActivityTest {

	private HttpServer cdn;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	@Before
	public void startCdn() throws IOException {
		// Port 0 lets the system pick a free loopback port.
		cdn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cdn.createContext("/list/", ex -> {
			byte[] body = files.get(ex.getRequestURI().getPath().substring("/list/".length()));
			// In HttpServer, a length of 0 sends the body chunked, and -1 sends no body.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : 0);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		cdn.start();
	}

	@After
	public void stopCdn() {
		cdn.stop(0);
	}

	/** The activity run against the CDN until it calls back. */
	private void update() throws Exception {
		GameHarness.activity();
		// A local list holding a count of 0, so every file in the CDN's index counts as new.
		GameHarness.resource("list.index", GameHarness.record(0));
		CountDownLatch over = new CountDownLatch(1);
		CheckUpdateActivity.open(over::countDown);
		ActivityController<CheckUpdateActivity> c = Robolectric.buildActivity(CheckUpdateActivity.class);
		// The CDN field is set on the instance before setup, so the update fetches from the local
		// server.
		Field f = CheckUpdateActivity.class.getDeclaredField("CDN");
		f.setAccessible(true);
		f.set(c.get(), "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + cdn.getAddress().getPort()
				+ "/list/");
		c.setup();
		// The 10-second bound makes a stuck update fail the case instead of hanging it.
		assertTrue("the update calls back", over.await(10, TimeUnit.SECONDS));
	}

	private static String md5(byte[] data) throws Exception {
		// %032x keeps leading zeros that BigInteger drops; a digest starting 0x0a still gives 32
		// hex digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}

	/** A chunked index; a file in a folder not yet made; the index is kept as the local list. */
	@Test
	public void fetchesTheFilesOfAChunkedIndexIntoNewFolders() throws Exception {
		byte[] a = { 1, 2, 3 };
		// The index is a count, then a path and an MD5 for each file.
		files.put("list.index", GameHarness.record(1, "sub/a.bin", md5(a)));
		files.put("sub/a.bin", a);
		update();
		assertArrayEquals(a, Files.readAllBytes(new File(ResourcePackage.resourcePath, "sub/a.bin").toPath()));
		assertArrayEquals(files.get("list.index"),
				Files.readAllBytes(new File(ResourcePackage.resourcePath, "list.index").toPath()));
	}

	/** A file not matching its MD5 and one the CDN lacks are not kept, nor is the index. */
	@Test
	public void keepsNoFileThatFailedAndNotTheIndex() throws Exception {
		// a.bin is served with bytes that do not match its MD5, and b.bin is not served, so it
		// gets a 404.
		files.put("list.index", GameHarness.record(2, "a.bin", md5(new byte[] { 1 }), "b.bin", md5(new byte[] { 2 })));
		files.put("a.bin", new byte[] { 9 });
		update();
		assertFalse(new File(ResourcePackage.resourcePath, "a.bin").exists());
		assertFalse(new File(ResourcePackage.resourcePath, "b.bin").exists());
		// The local list is still the empty one written in update().
		assertArrayEquals(GameHarness.record(0),
				Files.readAllBytes(new File(ResourcePackage.resourcePath, "list.index").toPath()));
	}
}
