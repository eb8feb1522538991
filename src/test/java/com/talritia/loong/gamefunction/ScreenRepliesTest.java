/*
 * Drives game screens through the loading switch, the way the running game does: switch to a
 * screen, advance frames, check the request it sends, feed the server's reply, then tap widgets
 * and check the next request. The GameHarness helpers carry every step, and GameFunction and
 * CommonData hold the state that is shared, so each test sets up the player, account or current
 * screen it needs. enter is the common path for screens that must wait for a reply. enterStage is
 * the path for the stage screen, which opens without one.
 */
package com.talritia.loong.gamefunction;

import static org.junit.Assert.*;

import com.galvoria.loong.GameHarness;
import com.galvoria.loong.PlayerStageInfo;
import com.galvoria.loong.Stage;
import com.galvoria.loong.StageItems;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.net.UWAPSegment;
import com.talritia.loong.graphics.manager.JGActionManager;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.widget.EventParam;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Screens entered through the loading switch, fed their server reply and used. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRepliesTest extends GameHarness {

	/** Switches to fid, reads the request its prepare sends and checks that the switch waits. */
	private UWAPSegment enter(int fid, int main, int sub) throws Exception {
		GameFunction.switchToFunction(fid);
		// The first frame lets the switch send the request, which expect then reads. The second
		// frame shows that, with no reply fed yet, the loading screen stays current.
		frames(1);
		UWAPSegment s = expect(main, sub);
		frames(1);
		assertSame("waits for the reply", GameFunction.getLoading(), GameFunction.getCurrentFunction());
		return s;
	}

	@Test
	public void farmPlotsFromTheGardenActOnTap() throws Exception {
		// The farm's opening request carries -1 as its first byte.
		assertEquals(-1, enter(GameFunction.FUNCTION_ID_FARM, 50, 1).readByte());
		// Plot 0: a ripe money peach; plot 1: for sale.
		reply(50, 2, 2, record((byte) 2, (byte) 0, (byte) 0, (byte) 2, 0, 0, (byte) 3, (byte) 1, (byte) -1,
				(byte) 1, 0, 0, (byte) 0));
		// The reply alone does not finish the switch; one more frame makes the farm the current
		// screen.
		frames(1);
		assertSame(GameFunction.getFarm(), GameFunction.getCurrentFunction());
		// The ripe plot answers the event at once with a 50/13 request naming plot 0, with no
		// dialog in between.
		fire("field_0", 3, 0);
		assertEquals(0, expect(50, 13).readByte());
		// The plot for sale asks for confirmation first, so the 50/3 request naming plot 1 goes
		// out only after OK.
		fire("field_1", 3, 0);
		press("btnOk");
		assertEquals(1, expect(50, 3).readByte());
	}

	@Test
	public void findGoldListsCartsToRobAndStartsAnEscort() throws Exception {
		enter(GameFunction.FUNCTION_ID_FINDGOLD, 62, 1);
		reply(62, 2, false, (short) 1, record(7, "阿强", 30, (byte) 2, 90), 3, 1);
		frames(2);
		String row = CommonComponent.getUIPanel().getTopUI().findWidget("lblRow_0").getTitle();
		// The 90 in the record comes out as 01:30, that is one minute and thirty seconds, next to
		// the name.
		assertTrue(row, row.contains("阿强") && row.contains("01:30"));
		fire("btnRob_0", 3, 0);
		press("btnOk");
		// Confirming the rob sends the cart's id, 7, taken from the first int of the row's record.
		assertEquals(7, expect(62, 9).readInt());

		fire("btnEscort", 3, 0);
		expect(62, 3);
		// Result 0 with a message closes the escort picker completely: its instance is cleared and
		// its container is gone from the panel.
		reply(62, 8, 0, "出发了");
		assertNull(EverydayActivitySelectEscort.instance);
		assertNull(CommonComponent.getUIPanel().findUIContainer("frmSelectEscort"));
		assertEquals("出发了", dialogText());
		press("btnOk");
		// After OK the list is asked for again with the same 62/1 request that enter read.
		expect(62, 1);
	}

	@Test
	public void guildWarMarksTheWinnersOfTheLastRound() throws Exception {
		enter(GameFunction.FUNCTION_ID_GUILD_WAR, 80, 1);
		// Guilds 11 and 12 at positions 0 and 1; 12 won their match.
		reply(80, 2, 0L, 1, (short) 2, record(11, 0, "青龙", 5L), record(12, 1, "白虎", 6L),
				(short) 1, record(12, 11), (short) 0, (short) 0, (short) 0, new byte[0]);
		frames(1);
		GuildWarFunction war = (GuildWarFunction) GameFunction.getCurrentFunction();
		// The marks are set while painting, so the paint must come before the checks. Position 0
		// (guild 11, the loser) gets no image and position 1 (guild 12) gets one.
		war.paint(Image.createImage(800, 480).getGraphics());
		assertNull(war.getImgSeq()[0]);
		assertNotNull(war.getImgSeq()[1]);
	}

	@Test
	public void fateBagShowsTheWornFatesOfTheChosenUnit() throws Exception {
		HuntFateBag bag = new HuntFateBag();
		// Building the bag sends the 51/15 request by itself, naming unit 0.
		assertEquals(0, expect(51, 15).readInt());
		reply(51, 16, 0, (short) 1, record(5, 1, "天煞", (byte) 1, 0, 0, (byte) 0, "", 0, 0, 1, 0));
		bag.getFateBagCon().findWidget("gridEquip").fireEvent(8, new EventParam(0, 0, null));
		press(Utilities.getLocalizeString(R.string.HuntFateBag_unload));
		// The unload request names the unit (0) first and then the id of the worn fate (5) from
		// the reply's record.
		UWAPSegment s = expect(51, 23);
		assertEquals(0, s.readInt());
		assertEquals(5, s.readInt());
	}

	@Test
	public void reloginLogsTheAccountInAgain() throws Exception {
		CommonData.account.name = "player";
		CommonData.account.password = "123456";
		GameFunction.switchToFunction(GameFunction.FUNCTION_ID_RELOGIN);
		frames(2);
		// With the account in CommonData, the relogin screen sends the name without any input; the
		// password set above is not read back here.
		assertEquals("player", expect(16, 1).readString());
		reply(16, 49, (byte) 0, "key1", new short[0]);
		// Each reply sets off the next request: the key from 16/49 goes out in 48/1, and the role
		// name from 48/2 goes out in 48/7.
		assertEquals("key1", expect(48, 1).readString());
		reply(48, 2, (byte) 0, "hero", "");
		assertEquals("hero", expect(48, 7).readString());

		// An error on the final login step, once OK is pressed, points the loading switch at the
		// logo screen.
		error(48, 7, "");
		press("btnOk");
		assertSame(GameFunction.getLogo(), GameFunction.getLoading().getToFunction());
	}

	@Test
	public void homeClockTakesTheServersTime() throws Exception {
		// The 16/54 reply needs no open screen; its long value lands unchanged in
		// CommonData.serverTime.
		reply(16, 54, 1700000000000L);
		assertEquals(1700000000000L, CommonData.serverTime);
	}

	@Test
	public void stageIntroComesBeforeAStageFromHome() throws Exception {
		CommonData.player.stageInfo = new PlayerStageInfo(0);
		// an intro naming a progress the instance lacks is dropped; the switch goes on to the stage
		CommonData.player.openProgress = CommonData.player.stageIntroId = 0x0101ff;
		GameFunction.setCurrGameFunction(GameFunction.getHome());
		GameFunction.switchToFunction(GameFunction.FUNCTION_ID_STAGE);
		assertEquals(0, CommonData.player.stageIntroId);
		assertSame(GameFunction.getStage(), GameFunction.getLoading().getToFunction());

		// Here the progress exists in the instance. The id is still cleared when the switch is
		// made, but one frame later the intro screen is current, and the stage follows only after
		// a tap on it.
		CommonData.player.openProgress = CommonData.player.stageIntroId = 0x010101;
		GameFunction.setCurrGameFunction(GameFunction.getHome());
		GameFunction.switchToFunction(GameFunction.FUNCTION_ID_STAGE);
		assertEquals(0, CommonData.player.stageIntroId);
		frames(1);
		StageIntroFunction intro = GameFunction.getStageIntro();
		assertSame(intro, GameFunction.getCurrentFunction());
		intro.onClick(new EventParam(400, 240, null));
		assertSame(GameFunction.getStage(), GameFunction.getLoading().getToFunction());
	}

	/** The stage screen entered from nowhere, on the player's current stage. */
	private Stage enterStage() {
		// A fresh PlayerStageInfo(0) is made before the switch, so the stage returned is the one
		// the screen opens on. Two frames with no reply are enough to make it current.
		CommonData.player.stageInfo = new PlayerStageInfo(0);
		Stage stage = CommonData.player.stageInfo.getCurrentStage();
		GameFunction.switchToFunction(GameFunction.FUNCTION_ID_STAGE);
		frames(2);
		assertSame(GameFunction.getStage(), GameFunction.getCurrentFunction());
		return stage;
	}

	@Test
	public void stagePathsRunUpAndLeft() throws Exception {
		Stage stage = enterStage();
		// b goes 150 straight above a and c goes 150 straight left of b, so the path a to b runs
		// only up and b to c runs only left.
		StageItems a = stage.stageitems.get(0), b = stage.stageitems.get(1), c = stage.stageitems.get(2);
		b.x = a.x;
		b.y = a.y - 150;
		c.x = b.x - 150;
		c.y = b.y;
		final Image screen = Image.createImage(800, 480);
		// painted aside, so a path that never ends fails the case instead of hanging it
		Thread paint = new Thread(new Runnable() {
			public void run() {
				GameFunction.getStage().paint(screen.getGraphics());
			}
		});
		paint.setDaemon(true);
		paint.start();
		// The daemon flag lets a paint that never ends die with the JVM. The 10 second join bounds
		// how long the test waits for it.
		paint.join(10000);
		assertFalse("the paint ends", paint.isAlive());
	}

	@Test
	public void stageLeftAndEnteredAgainRunsOneSetOfClouds() throws Exception {
		// The manager's actions list is private, so it is read through reflection; the same list
		// object is then watched across the whole test.
		Field f = JGActionManager.class.getDeclaredField("actions");
		f.setAccessible(true);
		List<?> actions = (List<?>) f.get(JGActionManager.sharedJGActionManager());
		actions.clear(); // what earlier games left running
		enterStage();
		int running = actions.size();
		// left for the same screen, as its stuff slot does
		GameFunction.switchToFunction(GameFunction.FUNCTION_ID_STAGE);
		frames(2);
		// Twenty steps of 10 give finished actions time to be dropped. The count must then match
		// the count after the first entry, so re-entering must not leave a second set of clouds
		// running.
		for (int i = 0; i < 20; i++) JGActionManager.sharedJGActionManager().step(10);
		assertEquals(running, actions.size());
	}

	@Test
	public void stagePanelsTakeAClearedCountAndTapsOnEmptyDrops() throws Exception {
		Stage stage = enterStage();
		StageItems first = stage.stageitems.get(0);
		first.isShow = first.isPass = true;
		int[] box = first.getCollisionBox();
		// The tap point is built from the first item's collision box, and that item has been
		// marked shown and passed.
		GameFunction.getStage().onClick(new EventParam(box[0], box[1] + box[3] / 2, null));
		expect(49, 32);
		reply(49, 33, true, (short) 1, (short) 5, "", new String[0], (short) 10, (short) 0, false);
		// With the count field emptied, the next frame must treat it as zero, which gives the zero
		// total below.
		CommonComponent.getUIPanel().getTopUI().findWidget("battleCount").setTitle("");
		frames(1);
		assertEquals("总计消耗体力：0", CommonComponent.getUIPanel().getTopUI().findWidget("needConsum").getTitle());

		CommonData.player.eliteStageInfo = new PlayerStageInfo(1);
		Stage elite = CommonData.player.eliteStageInfo.allstages.get(0);
		// The id packs the elite stage into bits 16 and up and its first item into bits 8 to 15.
		reply(49, 39, elite.stageId << 16 | elite.stageitems.get(0).itemId << 8, 0, "", (short) 1, (short) 5,
				new String[0], (short) 0);
		fire("gridDrops", 8, 0);
		// The drops list in the reply is empty, so the event on gridDrops must open no dialog.
		assertNull(dialogText());
	}
}
