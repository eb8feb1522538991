/*
 * Taps grid menu items on the UI panel and checks where each leads: a screen switch through the
 * loading function, a form opened once under a press cooldown, or exchanges with the harness for
 * the activity list, sign-in, online prize and player prizes. Each harness reply is set before the
 * tap that reads it, and the requests an item sends are read back with expect afterwards.
 */
package com.galvoria.newui;

import static org.junit.Assert.*;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.UIPanel;
import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.ui.widget.EventParam;
import com.talritia.loong.ui.widget.Widget;

import org.junit.Before;
import org.junit.Test;

public class MenuItemsTest extends GameHarness {

	private UIPanel panel;

	@Before
	public void findPanel() {
		panel = CommonComponent.getUIPanel();
	}

	/**
	 * Every tap in these tests is this one event at (0, 0) with no payload.
	 */
	private static void tap(Widget item) {
		item.fireEvent(3, new EventParam(0, 0, null));
	}

	/**
	 * With an empty form the item switches to the function id; the bag below passes -1 and a form
	 * name to open that form instead.
	 */
	private GridMenuItem item(int function, String form) {
		GridMenuItem item = new GridMenuItem("item", "icon", "icon_p");
		item.setOpenFunction(function);
		item.setFormAndScript(form, "script");
		return item;
	}

	@Test
	public void itemOpensItsScreenOrItsFormOnce() throws Exception {
		// Home is made current so that tapping the home item targets the screen already shown, and
		// no switch starts.
		GameFunction.setCurrGameFunction(GameFunction.getHome());
		tap(item(GameFunction.FUNCTION_ID_HOME, ""));
		assertNull("the current screen is not entered again", GameFunction.getLoading().getToFunction());
		tap(item(GameFunction.FUNCTION_ID_FARM, ""));
		assertSame(GameFunction.getFarm(), GameFunction.getLoading().getToFunction());

		GridMenuItem bag = item(-1, "frmVIP");
		tap(bag);
		assertNotNull(panel.findUIContainer("frmVIP"));
		panel.closeFrmUIs();
		// This tap still falls within the cooldown of the first one, so it opens nothing.
		tap(bag);
		assertNull("a tap within the cooldown does nothing", panel.findUIContainer("frmVIP"));
		// Each round lets a full MENU_COOLDOWN pass: the first tap reopens the form, and the
		// second finds it open and adds none.
		for (int i = 0; i < 2; i++) {
			bag.incPressCooldown(GridMenuUI.MENU_COOLDOWN);
			tap(bag);
		}
		assertEquals("an open form is not opened twice", 1, panel.getFrmCount());
	}

	@Test
	public void activityItemOpensTheActivityList() throws Exception {
		reply(48, 62, (short) 2, record(1, "登录有礼", "每天登录送铜钱"), record(2, "冲级", "升级送天币"));
		tap(new ActivityMenuItem("activity", "icon", "icon_p"));
		assertEquals("每天登录送铜钱", panel.getTopUI().findWidget("colorTextContent").getTitle());
		fire("activityList", 8, 2);
		assertEquals("升级送天币", panel.getTopUI().findWidget("colorTextContent").getTitle());
	}

	@Test
	public void signinWindowSignsTodayAndTakesADuePrize() throws Exception {
		SigninupMenuItem item = panel.gridMenu.getSigninupMenuItem();
		// 30 days, today the 3rd, days 1 and 2 signed; prizes for 2 and 5 days signed.
		reply(48, 50, (byte) 30, (byte) 3, (byte) 2, new byte[] { 1, 2 }, new byte[] { 2, 5 }, new byte[0],
				(byte) 0, (byte) 10);
		assertTrue(item.isVisable() && item.checkOpen());
		// A signed day and a prize not yet due are tapped first; the checks then read day 3 and
		// prize 2 from the requests.
		tap(item);
		for (String id : new String[] { "day2", "prize5", "day3", "prize2" }) {
			tap(panel.findUIContainer("frmSignin").findWidget(id));
		}
		assertEquals(3, expect(48, 51).readByte());
		assertEquals(2, expect(48, 53).readByte());
	}

	@Test
	public void onlinePrizeIsAskedForOnceOpen() throws Exception {
		GetPrizeMenuItem item = panel.gridMenu.getGetPrizeMenuItem();
		reply(48, 49, (byte) 0, 800, 90, new byte[0]);
		tap(item);
		// The 90 in the reply shows as 1:30.
		assertTrue(dialogText(), dialogText().contains("1:30") && dialogText().contains("800"));
		// With the first byte now 1 and the cooldown passed, the tap sends the 48, 48 request.
		reply(48, 49, (byte) 1, 10, 0, new byte[0]);
		item.incPressCooldown(GridMenuUI.MENU_COOLDOWN);
		tap(item);
		expect(48, 48);
	}

	@Test
	public void playerPrizesAreTakenAfterConfirming() throws Exception {
		PlayerPrizeMenuItem item = panel.gridMenu.getPlayerPrizeMenuItem();
		reply(48, 55, (short) 1, "铜钱×1000");
		assertTrue(item.isVisable());
		tap(item);
		assertTrue(dialogText().endsWith("\n铜钱×1000"));
		press("btnOk");
		expect(48, 56);
	}
}
