package com.galvoria.loong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galvoria.loong.GameHarness.dialogText;
import static com.galvoria.loong.GameHarness.play;
import static com.galvoria.loong.GameHarness.touch;

import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.UIPanel;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.common.data.AccountInfo;
import com.galvoria.loong.gtvm.GTVM;
import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.gamefunction.LogoFunction;
import com.talritia.loong.ui.UIContainer;

import java.util.function.BooleanSupplier;

import loong.stub.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game as it starts: LoongActivity with its World thread, against a game-server stand-in of
 * the test's own on a free port (the GTVM record DB_CSB_ADDRESS points the client at it), driven
 * by taps as a player would: home with the server's player, a refused login and a lost
 * connection (a screen the server refuses: LoadingFunctionTest).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStartTest {

	private static final long TIMEOUT = 20000;

	/**
	 * The name is unique per test instance, so CommonData.account.name matching it proves this
	 * run's sign-in.
	 */
	private final String user = "t9u" + System.nanoTime();
	private GameServer server;
	private LoongActivity activity;
	private Thread worldThread;
	/**
	 * The game thread's uncaught-exception handler writes this, and tapUntil reads it on the test
	 * thread.
	 */
	private volatile Throwable crash;

	@Test
	public void entersHomeWithTheServersPlayer() throws Exception {
		server = GameServer.start(0);
		enterHome();
		assertEquals(user, CommonData.player.name);
		await("the sign-in window", () -> top() != null && "frmSignin".equals(top().getId()));
	}

	@Test
	public void refusedLoginShowsTheReasonAndStaysOnTheTitle() throws Exception {
		server = GameServer.start(0);
		startGame("one");
		logIn();
		await("the server list", () -> CommonData.serverNum != null && panel().getTopMessageDialog() == null);
		stopGame();
		// This is the same user with another token; the test expects that sign-in to be refused.
		startGame("two");
		logIn();
		await("the refusal", () -> "帐号或密码错误".equals(dialogText()));
		assertTrue(GameFunction.getCurrentFunction() instanceof LogoFunction);
		assertNull(CommonData.serverNum);
	}

	@Test
	public void lostConnectionLogsInAgainAndReturnsHome() throws Exception {
		server = GameServer.start(0);
		enterHome();
		// The session id is read before closing, because coming home again must bring a new one.
		int port = server.getPort(), session = CommonData.account.sessionId;
		server.close();
		await("relogin", () -> GameFunction.getCurrentFunction().getFunctionId() == GameFunction.FUNCTION_ID_RELOGIN);
		// Restarting on the same port lets the client's stored address reach the new server.
		server = GameServer.start(port);
		await("home again", () -> GameFunction.getCurrentFunction() == GameFunction.getHome()
				&& CommonData.account.sessionId != session);
	}

	@After
	public void end() throws Exception {
		stopGame();
		if (server != null) {
			server.close();
		}
		// Properties and the default handler are process-wide, so they are cleared for later
		// tests.
		System.clearProperty("chlplugins.user");
		System.clearProperty("chlplugins.token");
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Starts the game as a new process would, signing in to the channel plugin with token. */
	private void startGame(String token) {
		System.setProperty("chlplugins.user", user);
		System.setProperty("chlplugins.token", token);
		ActivityController<LoongActivity> c = Robolectric.buildActivity(LoongActivity.class);
		// The address is saved before setup() starts the game, so the game connects to this test's
		// server.
		GTVM.saveRMSFile("DB_CSB_ADDRESS", ("socket://127.0.0.1:" + server.getPort()).getBytes());
		// These are reset so the waits on account.name and serverNum see only this start's values.
		CommonData.account = new AccountInfo();
		CommonData.serverNum = null;
		activity = c.setup().get();
		// In place of the game's handler, which ends the process.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
		// The World thread is found by name so stopGame can wait for it to end.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("WorldRunThread")) {
				worldThread = t;
			}
		}
	}

	private void stopGame() throws InterruptedException {
		if (activity == null) {
			return;
		}
		Utilities.closeConnection();
		play(200); // what was received is handled
		activity.destroyApp(true);
		// This waits up to 5 s for the World thread to end, keeping the looper running meanwhile.
		for (long end = System.currentTimeMillis() + 5000; worldThread.isAlive() && System.currentTimeMillis() < end;) {
			play(20);
		}
		// UI statics outlive the activity, so they are closed and the next start begins with no
		// window.
		CommonComponent.closeAllUI();
		activity = null;
	}

	/** The title's tap signs in through the channel plugin, Enter enters the first server. */
	private void enterHome() throws InterruptedException {
		startGame("token");
		logIn();
		await("the server list", () -> CommonData.serverNum != null && panel().getTopMessageDialog() == null);
		// A dialog also stops the taps, so a failed login shows up in the next wait instead of
		// being tapped away.
		tapUntil("the game login", 400, 367, () -> !(GameFunction.getCurrentFunction() instanceof LogoFunction)
				|| panel().getTopMessageDialog() != null);
		await("home", () -> GameFunction.getCurrentFunction() == GameFunction.getHome() && CommonData.player.login);
	}

	private void logIn() throws InterruptedException {
		tapUntil("the sign-in", 400, 300, () -> user.equals(CommonData.account.name));
	}

	private void await(String what, BooleanSupplier done) throws InterruptedException {
		tapUntil(what, -1, -1, done);
	}

	/** Taps (x >= 0) or waits until done, failing after TIMEOUT or when the game thread died. */
	private void tapUntil(String what, int x, int y, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!done.getAsBoolean()) {
			// This is checked first so a dead game thread reports its own exception, not a
			// timeout.
			if (crash != null) {
				throw new AssertionError("the game thread died", crash);
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			if (x >= 0) {
				tap(x, y);
			}
			// The loop allows 400 ms after a tap and 50 ms between checks when only waiting.
			play(x >= 0 ? 400 : 50);
		}
	}

	private void tap(float x, float y) throws InterruptedException {
		touch(activity.world, x, y);
	}

	private static UIPanel panel() {
		return CommonComponent.getUIPanel();
	}

	private static UIContainer top() {
		return panel().getTopUI();
	}
}
