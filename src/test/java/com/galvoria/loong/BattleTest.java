/*
 * Drives a battle through the harness: Battle.requestBattle sends 49/1 with the battle id, and the
 * battle function stays on the loading screen until the 49/2 reply fills Battle.battleMovieAll.
 * Frames then play the actions out of Battle.getBattleMovie, the 49/23 result opens the victory
 * dialog, and its OK loads the function named in the request.
 */
package com.galvoria.loong;

import static org.junit.Assert.*;

import com.talritia.loong.gamefunction.GameFunction;

import org.junit.Test;

public class BattleTest extends GameHarness {

	@Test
	public void battleFromItsSegmentPlaysToTheResultAndReturns() throws Exception {
		Battle.requestBattle(0x010203, GameFunction.FUNCTION_ID_FARM);
		assertEquals(0x010203, expect(49, 1).readInt());
		GameFunction.switchToFunction(GameFunction.FUNCTION_ID_BATTLE);
		frames(2);
		assertSame("waits for 49/2", GameFunction.getLoading(), GameFunction.getCurrentFunction());

		// The player (1) and a companion (2) against a wolf (9): two actions in two rounds.
		reply(49, 2, "battle_bg", (short) 3,
				1, (byte) 0, (byte) 0, "hero", "1", 100, 100,
				2, (byte) 0, (byte) 4, "pet", "2", 50, 80,
				9, (byte) 1, (byte) 1, "wolf", "11", 30, 30,
				(short) 2,
				(short) 1, 9, "", (short) 1, 1, (byte) 0, 12, 88,
				(short) 2, 1, "slash", (short) 1, 9, (byte) 1, 30, 0,
				(byte) 1);
		// Index 1 is the reply's second action, read in order: round, actor, skill, then each
		// target's id, kind, damage and hp.
		Battle.BattleAction last = Battle.battleMovieAll.get(1);
		assertEquals(2, last.round);
		assertEquals(1, last.actorId);
		assertEquals("slash", last.skill);
		Battle.Hit hit = last.targets[0];
		assertEquals("9 1 30 0", hit.targetId + " " + hit.kind + " " + hit.damage + " " + hit.hp);

		frames(1);
		assertSame(GameFunction.getBattle(), GameFunction.getCurrentFunction());
		reply(49, 23, 120, 500, new String[] { "铁剑×1" });
		World.lastRunTime = 100;
		frames(20);
		assertEquals("the first action has played", 1, Battle.getBattleMovie().size());
		assertNull(dialogText());
		// Bounded at 100 frames, so a dialog that never opens fails below instead of hanging.
		for (int i = 0; i < 100 && dialogText() == null; i++) frames(1);
		assertTrue(Battle.getBattleMovie().isEmpty());
		assertEquals("战斗胜利！\n获得经验：120\n获得铜钱：500\n获得物品：铁剑×1", dialogText());

		press("btnOk");
		frames(1);
		// The function returned to is the FUNCTION_ID_FARM given to requestBattle.
		assertSame(GameFunction.getFarm(), GameFunction.getLoading().getToFunction());
	}
}
