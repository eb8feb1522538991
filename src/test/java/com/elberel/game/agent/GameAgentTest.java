/*
 * Tests GameAgent's callback encoding and its order-number and user-id requests against an HTTP
 * server started once for the class on port 18201. The request methods report through callbacks,
 * so each test pumps the Robolectric main looper until the callback writes a result or 10 seconds
 * pass, with Integer.MIN_VALUE marking "not called yet".
 */
package com.elberel.game.agent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elberel._3rdsdk.common.CallBackData;
import com.elberel._3rdsdk.common.CallBackDataFactory;
import com.elberel._3rdsdk.common.ICallBackData;
import com.galvoria.loong.GameTestRunner;

import java.net.BindException;

import loong.stub.AgentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameTestRunner.class)
public class GameAgentTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		try {
			// A BindException means the port is already taken; it is ignored and the tests go on
			// against whatever listens there.
			AgentServer.start(18201);
		} catch (BindException alreadyRunning) {
		}
	}

	@Test
	public void callBackEncodesAndDecodes() {
		String s = GameAgent.encodeCallBack("9", "loong", "TALRITIA", "sdk", "12,3");
		// The "9" argument does not appear in the output: the string starts with 1, and the info
		// "12,3" keeps its comma as the trailing field.
		assertEquals("1,loong,TALRITIA,sdk,12,3", s);
		// Decoding must give back "12,3" whole, so commas inside the last field survive the round
		// trip.
		ICallBackData cd = CallBackDataFactory.decode(s);
		assertEquals("TALRITIA", cd.getChannelId());
		assertEquals("loong", cd.getGameName());
		assertEquals("12,3", cd.getCallBackInfo());
		// an empty callback info survives the round trip
		assertEquals("", CallBackDataFactory.decode(GameAgent.encodeCallBack("1", "g", "c", "s", "")).getCallBackInfo());
		// only version 1 is known
		assertNull(CallBackDataFactory.decode("2,g,c,s,i"));
		try {
			// Called directly rather than through the factory, a string with too few fields throws
			// instead of returning null.
			CallBackData.decode("1,g");
			fail("a short callback must not decode");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void orderNoAndUseridComeFromTheConfiguredServer() {
		assertTrue(GameAgent.inst().init(RuntimeEnvironment.getApplication()));
		assertEquals("TALRITIA", GameAgent.inst().getChannelId());

		String order = GameAgent.genOrderNo("TALRITIA", "u1", "info");
		assertNotNull(order);
		assertTrue(order.startsWith("TALRITIA"));
		// Two calls with identical arguments must still yield different order numbers.
		assertNotEquals(order, GameAgent.genOrderNo("TALRITIA", "u1", "info"));

		YWUser user = new YWUser("u1", "TALRITIA", "t");
		int[] err = genUserid(user);
		assertEquals(0, err[0]);
		// On code 0 the user id becomes channel, underscore, user name.
		assertEquals("TALRITIA_u1", user.getUserId());

		YWUser anonymous = new YWUser("", "TALRITIA", "t");
		// An empty user name gives code 1 and leaves the id empty.
		assertEquals(1, genUserid(anonymous)[0]);
		assertEquals("", anonymous.getUserId());
	}

	@Test
	public void aFailedRequestStillCallsBackWithAnError() {
		assertTrue(GameAgent.inst().init(RuntimeEnvironment.getApplication()));
		// The URLs are static and shared, so they are saved here and restored in finally;
		// otherwise later tests would hit the 404 paths.
		String orderUrl = GameAgent.URL_GEN_ORDERNO, useridUrl = GameAgent.URL_GEN_USERID;
		// paths the stand-in does not serve (HTTP 404)
		GameAgent.URL_GEN_ORDERNO = orderUrl.replace("create_order_no", "gone");
		GameAgent.URL_GEN_USERID = useridUrl.replace("userid_gen", "gone");
		try {
			final int[] code = { Integer.MIN_VALUE };
			GameAgent.genOrderNoInTask("TALRITIA", "u1", "info", new GameAgent.OnGenOrderNoFinish() {
				public void onFinish(int c, String orderno) {
					code[0] = c;
				}
			});
			long end = System.currentTimeMillis() + 10000;
			while (code[0] == Integer.MIN_VALUE && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.yield();
			}
			// A failed request must still call back, with code -1, rather than never calling back.
			assertEquals(-1, code[0]);
			assertEquals(-1, genUserid(new YWUser("u1", "TALRITIA", "t"))[0]);
		} finally {
			GameAgent.URL_GEN_ORDERNO = orderUrl;
			GameAgent.URL_GEN_USERID = useridUrl;
		}
	}

	private static int[] genUserid(YWUser user) {
		final int[] err = { Integer.MIN_VALUE };
		GameAgent.genUseridInTask(user, new GameAgent.OnGenUseridFinish() {
			public void onFinish(int e, YWUser u) {
				err[0] = e;
			}
		});
		long end = System.currentTimeMillis() + 10000;
		// On timeout err[0] stays MIN_VALUE, so the caller's assertion fails instead of the test
		// hanging.
		while (err[0] == Integer.MIN_VALUE && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		return err;
	}
}
