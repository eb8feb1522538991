package com.talritia.loong.graphics.action.interval;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.galvoria.loong.GameTestRunner;
import com.talritia.loong.graphics.action.instant.IActionCallback;
import com.talritia.loong.graphics.action.instant.JGActionCallback;
import com.talritia.loong.graphics.action.instant.JGActionShow;
import com.talritia.loong.graphics.action.interval.ease.JGEaseBounceOut;
import com.talritia.loong.graphics.base.JGNode;
import com.talritia.loong.graphics.manager.JGActionManager;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class JGActionTest {
	private final JGNode node = new JGNode();
	private int calls;

	private static void step(float dt) {
		JGActionManager.sharedJGActionManager().step(dt);
	}

	/** Parts run in turn, each (even an instant one) taking a step; the manager drops it when done. */
	@Test
	public void sequenceRunsItsPartsInTurn() {
		// The node starts hidden, so the show's effect can be seen.
		node.setVisible(false);
		JGActionSequence seq = new JGActionSequence(new JGActionShow(),
				new JGActionMoveBy(1, new PointF(10, 0)), new JGActionCallback(new IActionCallback() {
					public void anctionCallback(JGNode target) {
						calls++;
					}
				}));
		node.runAction(seq);
		// The first step runs only the show, and the move has not begun.
		step(0.5f);
		assertTrue(node.isVisible());
		float[] x = new float[3];
		for (int i = 0; i < 3; i++) {
			assertEquals(0, calls);
			x[i] = node.getPosition().x;
			step(0.5f);
		}
		// The positions are sampled before each step: 0, then 5 halfway through the 1-second move,
		// then 10 at its end.
		assertArrayEquals(new float[] { 0, 5, 10 }, x, 0.01f);
		// The callback runs on the step after the move ends, not with it.
		assertEquals(1, calls);
		assertTrue(seq.isDone());
		step(0.5f);
		// The manager has dropped the finished sequence, so there is no second call.
		assertEquals(1, calls);
	}

	/**
	 * A spawn steps both parts and lasts the longer one; repeated, it starts over from where the
	 * node is (the rotation adds up) until the manager removes it.
	 */
	@Test
	public void spawnLastsTheLongerPartAndRepeatStartsItOver() {
		// The rotation takes 1.5 s for 90 degrees, so 30 per half-second step. The scales take 1
		// s, so the spawn lasts 1.5 s.
		JGActionSpawn spawn = new JGActionSpawn(new JGActionRotateBy(1.5f, 90), new JGActionSequence(
				new JGActionScaleTo(0.5f, 2, 2), new JGActionScaleTo(0.5f, 1, 1)));
		JGActionRepeatForever repeat = new JGActionRepeatForever(spawn);
		node.runAction(repeat);
		int[] rotation = new int[4];
		float[] scale = new float[4];
		for (int i = 0; i < 4; i++) {
			step(0.5f);
			rotation[i] = node.getRotation();
			scale[i] = node.getScale().x;
		}
		// The fourth step, at 2.0 s, is 0.5 s into the second round: 90 + 30 = 120 degrees, and
		// the scale is back at 2.
		assertArrayEquals(new int[] { 30, 60, 90, 120 }, rotation);
		assertArrayEquals(new float[] { 2, 1, 1, 2 }, scale, 0);
		JGActionManager.sharedJGActionManager().removeAction(repeat);
		step(0.5f);
		assertEquals(120, node.getRotation());
	}

	/** Bounce-out reaches the end at 1/2.75 of the time, falls back, and rests exactly on the end. */
	@Test
	public void easeBounceOutFallsBackAndRestsOnTheEnd() {
		JGEaseBounceOut ease = new JGEaseBounceOut(new JGActionMoveBy(2, new PointF(0, 155)));
		node.setPosition(0, 10);
		ease.startWithTarget(node);
		// 2/2.75 s of the 2-second move is 1/2.75 of its time, where y reaches 10 + 155 = 165.
		ease.step(2 / 2.75f);
		assertEquals(165, node.getPosition().y, 0.01);
		ease.step(1 - 2 / 2.75f);
		float y = node.getPosition().y;
		// At half time the bounce has fallen back, but stays above 10 + 108.5 and below 160.
		assertTrue(y > 10 + 155 * 0.7f && y < 160);
		assertFalse(ease.isDone());
		// Stepping past the duration lands exactly on 165.
		ease.step(1);
		assertEquals(165, node.getPosition().y, 0);
		assertTrue(ease.isDone());
	}

	/** A move and its reverse in a repeated sequence swing the node back and forth (the logo). */
	@Test
	public void reverseMovesBackOverTheSameTime() {
		node.setPosition(100, 50);
		JGActionMoveBy move = new JGActionMoveBy(1, new PointF(0, -10));
		JGActionRepeatForever swing = new JGActionRepeatForever(new JGActionSequence(move, move.reverse()));
		swing.startWithTarget(node);
		float[] y = new float[4];
		for (int i = 0; i < 4; i++) {
			// Steps of 1, 0.5, 0.5 and 1 give 40 at the end of the move, then 45 and 50 on the way
			// back, then 40 again in the next round.
			swing.step(i == 1 || i == 2 ? 0.5f : 1);
			y[i] = node.getPosition().y;
		}
		assertArrayEquals(new float[] { 40, 45, 50, 40 }, y, 0);
		assertEquals(100, node.getPosition().x, 0);
	}
}
