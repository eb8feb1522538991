/*
 * Opens game windows on the shared UIPanel and plays their exchanges with the server through the
 * harness: server choice and login, activity prize tiers, exchanges, guild windows, rankings,
 * storage and the lucky box draw. Each test builds a window and triggers its widgets with fire or
 * press. The test then reads the requests with expect and answers with reply, checking window
 * state, CommonData fields or dialog text. panel is a short name for the shared UI panel.
 */
package com.talritia.loong.ui.frm;

import static org.junit.Assert.*;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.CommonProcessor;
import com.galvoria.loong.common.UIPanel;
import com.galvoria.loong.net.UWAPSegment;
import com.talritia.chlplugins.TalritiaChannelPlugins;
import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.gamefunction.LogoFunction;
import com.talritia.loong.ui.frm.data.ActivityJoinData;
import com.talritia.loong.ui.widget.EventParam;
import com.talritia.loong.ui.widget.GridPanel;
import com.talritia.loong.ui.widget.Widget;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WindowsTest extends GameHarness {

	private static UIPanel panel() {
		return CommonComponent.getUIPanel();
	}

	@Test
	public void chosenServerIsEnteredEvenWithoutALastPlayedList() throws Exception {
		GameFunction.switchToFunction(GameFunction.FUNCTION_ID_LOGO);
		frames(1);
		LogoFunction.EnterBtnHandler enter = GameFunction.getLogo().new EnterBtnHandler();
		// The channel plugin may already report a login; only when it does not is the login button
		// pressed, which sends 16/1.
		if (!TalritiaChannelPlugins.inst().isLogin()) {
			enter.onClick();
			expect(16, 1);
		}
		reply(16, 49, (byte) 0, "key9", new short[0]);
		expect(17, 3);
		CommonData.bLoginedRepeat = false;
		reply(17, 4, new String[] { "一区", "二区" }, new int[] { 0, 1 }, new int[] { 101, 102 }, new boolean[2], "");
		// The 17/4 reply carries no last-played servers, so the backup list stays empty and the
		// server must be picked by hand.
		assertEquals(0, CommonData.loginBakForServerID.length);

		new FrmServerSelect();
		// The value 2 chooses the second server, index 1, and the window closes.
		fire("serverList", 8, 2);
		assertEquals(1, CommonData.loginServerIDIndex);
		assertNull(panel().findUIContainer("frmServerSelect"));
		CommonData.maintain[0] = true;
		new FrmServerSelect();
		// With the first server under maintenance, the value 1 shows a dialog naming it and keeps
		// the earlier choice.
		fire("serverList", 8, 1);
		assertTrue(dialogText().contains("一区"));
		assertEquals("a server under maintenance is not chosen", 1, CommonData.loginServerIDIndex);

		CommonComponent.closeAllUI();
		enter.onClick();
		UWAPSegment login = expect(48, 1);
		// The login goes to 102, the id of the second server chosen above, and carries the key
		// from 16/49.
		assertEquals(102, login.dstId);
		assertEquals("key9", login.readString());
	}

	@Test
	public void activityTierIsClaimedAndTheAnswerUpdatesIt() throws Exception {
		ActivityJoinData data = new ActivityJoinData();
		// Activity 40, continuous login (sole 11), 3 days: tier 1 claimed, tier 2 to claim.
		data.loadPrizeInfo(seg(124, 3, 40, 11, 3, (short) 2, record(1, 2, 2, (short) 0, (short) 0),
				record(2, 3, 1, (short) 0, (short) 0)));
		data.openUIClass();
		// The first tier is already claimed, so only the event on the second tier sends a claim,
		// naming activity 40 and tier 2.
		fire("prizeList", 8, 1);
		fire("prizeList", 8, 2);
		UWAPSegment claim = expect(124, 4);
		assertEquals(40, claim.readInt());
		assertEquals(2, claim.readInt());

		reply(124, 5, 41, 2, 1, 0, 3, 2);
		assertEquals("another activity's answer is left alone", 1, data.getTiers().get(1).state);
		// Only an answer naming activity 40 changes the data. The tier at list index 1 then moves
		// from state 1 to 2 and a success dialog shows.
		reply(124, 5, 40, 2, 1, 0, 3, 2);
		assertEquals(2, data.getTiers().get(1).state);
		assertEquals("领取成功！", dialogText());

		fire("btnClose", 3, 0);
		assertNull(FrmActivityLogin.instance);
		// Closing the window clears its instance and takes its message handler off the processor.
		assertTrue(CommonProcessor.messageHandler.isEmpty());
	}

	@Test
	public void exchangeAnswerOpensTheExchangeWindow() throws Exception {
		new FrmActivity();
		// Exchange 1 of activity 50: 3 more times, can be made; gives a box for 3 stones.
		ByteArrayOutputStream tier = new ByteArrayOutputStream();
		tier.write(record(1, 3, 1, (short) 1));
		tier.write(item(0, 401, 1, "幸运宝箱"));
		tier.write(record((short) 1));
		tier.write(item(0, 301, 3, "强化石"));
		// The exchange answer closes the activity window and opens the exchange window. It also
		// fills the static exchange data: the tier needs 3 and costs 3 强化石.
		reply(124, 8, 50, (short) 1, tier.toByteArray());

		assertNull(FrmActivity.instance);
		assertNotNull(FrmActivityExchange.instance);
		ActivityJoinData.Tier t = ActivityJoinData.getExchangeData().getTiers().get(0);
		assertEquals(3, t.need);
		assertEquals("强化石", t.costs.get(0).name);
		assertEquals(3, t.costs.get(0).count);
	}

	@Test
	public void guildWindowsSendTheirRequests() throws Exception {
		CommonData.player.id = 100;
		CommonData.player.guildId = 7;
		FrmGuildInfo.getFrmGruildInfo().requestOpenGuild();
		assertEquals(100, expect(122, 5).readInt());
		reply(122, 6, 7, "天龙帮", 3, 100, "我", 2, 20, 10L, 100L, "公告", (short) 2,
				record(100, "我", 30, "剑士", 0L, (byte) 1, (byte) 0), record(101, "新人", 10, "道士", 0L, (byte) 0, (byte) 1));
		// The guild master id in the reply, 100, equals the player's id, so the quit button is
		// hidden.
		assertFalse("the master does not leave", panel().getTopUI().findWidget("btnQuit").isVisable());
		fire("memberList", 8, 2);
		press("btnOk");
		UWAPSegment accept = expect(122, 12);
		// The value 2 on the member list picks the second member, 101, and the accept request
		// sends 1 before that id.
		assertEquals(1, accept.readInt());
		assertEquals(101, accept.readInt());
		reply(122, 13, (byte) 0, "");
		// A zero result on the accept makes the window ask for the guild info again.
		expect(122, 5);

		CommonData.player.money = 60000;
		new FrmGuildContribution();
		fire("lstDonate", 8, 2);
		press("btnOk");
		// With 60000 money, the value 2 on the donation list sends 50000.
		assertEquals(50000, expect(122, 16).readInt());

		new FrmGuildPrize();
		assertEquals(0, expect(122, 18).readInt());
		reply(122, 19, (byte) 0, "", "帮战冠军奖励", (short) 0);
		fire("btnGet", 3, 0);
		// The window asks for prizes with 0 when built, and the get button sends the same request
		// with 1.
		assertEquals(1, expect(122, 18).readInt());
	}

	@Test
	public void rankingListOpensWithoutAnActivityText() throws Exception {
		new FrmRankingList();
		expect(54, 1);
		reply(54, 2, 1, new String[] { "等级榜" }, new int[] { 1 }, new byte[] { 0, 1 }, new byte[] { 18 },
				new String[] { "玩家", "等级" }, new byte[] { 0, 1, 0, 1, 0, 1, 0, 0 }, (short) 0);
		// The reply ends with an empty activity part; painting must still work and the window must
		// stay open.
		panel().getTopUI().paint(Image.createImage(800, 480).getGraphics());
		assertNotNull(panel().findUIContainer("frmRankingList"));
	}

	@Test
	public void storageDropAfterARefreshSendsOneRequest() throws Exception {
		CommonData.player.bankCurrent = 4;
		CommonData.player.bankMax = 8;
		CommonData.player.bagSize = 4;
		CommonData.player.bagAllSize = 8;
		new FrmStorage();
		// The contents reply refreshes the window: item 7 in the bag, the storage empty.
		reply(48, 66, (short) 1, item(7, 301, 3, "强化石"), (short) 0);
		Widget[] storage = ((GridPanel) panel().getTopUI().findWidget("gridding_Storage")).getGridItems();
		Widget bagCell = ((GridPanel) panel().getTopUI().findWidget("gridding_Bag")).getGridItems()[0];
		// Event 11 on the first storage cell, carrying the bag cell, moves item 7 into storage and
		// sends its id.
		storage[0].fireEvent(11, new EventParam(0, 0, bagCell));
		assertEquals(7, expect(48, 73).readInt());
		fire("btn_ZhengLi", 3, 0);
		expect(48, 65);
	}

	@Test
	public void luckyBoxDrawStopsOnTheServersPrize() throws Exception {
		new FrmLuckyBoxKnapsackUI(5);
		assertEquals(5, expect(56, 1).readInt());
		// The start button stays disabled until the box contents arrive.
		assertFalse(panel().getTopUI().findWidget("btnStart").isEnabled());
		reply(56, 2, 5, (short) 3, record(1, (byte) 1, "铜钱"), record(2, (byte) 2, "天币"), record(3, (byte) 1, "宝石"));
		fire("btnStart", 3, 0);
		assertEquals(5, expect(56, 3).readInt());
		// The 2 in the draw answer matches the third listed prize, 宝石, counting positions from 0.
		reply(56, 4, 5, (byte) 0, 2, "");
		// Each paint of the grid moves the highlight on.
		Graphics g = Image.createImage(800, 480).getGraphics();
		// Each paint moves the highlight one step. Up to 100 paints, 50 ms apart, give the draw
		// about five seconds to stop and show its dialog.
		for (int i = 0; i < 100 && dialogText() == null; i++) {
			panel().getTopUI().findWidget("gridPrize").paint(g);
			Thread.sleep(50);
		}
		assertTrue(dialogText(), dialogText().contains("宝石"));
	}
}
