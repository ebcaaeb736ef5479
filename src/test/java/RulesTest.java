/*
 * Calls the canvas's rule methods directly on a started game, often on state set by hand, to fix
 * their arithmetic: rectangle overlap, opponent order, hit damage and power, round end, combo
 * matching, stage progress and the resource loaders.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules the jobs rest on, called on the running game.
 */
public class RulesTest extends Game {
	/**
	 * Each rectangle is x, y, width, height, narrowed to short as rectsOverlap takes them.
	 */
	boolean overlap(int... r) {
		return game.rectsOverlap((short) r[0], (short) r[1], (short) r[2], (short) r[3], (short) r[4],
				(short) r[5], (short) r[6], (short) r[7]);
	}

	@Test
	public void touchingEdgesOverlapAndAOnePixelGapDoesNot() {
		start();
		// Shared edges count as overlap: 0..10 and 10..15 touch at 10, while a start at 11 leaves
		// a one-pixel gap.
		assertTrue(overlap(0, 0, 10, 10, 10, 0, 5, 5));
		assertTrue(overlap(0, 0, 10, 10, 0, 10, 5, 5));
		assertTrue(overlap(10, 10, 5, 5, 0, 0, 10, 10));
		assertFalse(overlap(0, 0, 10, 10, 11, 0, 5, 5));
		assertFalse(overlap(0, 0, 10, 10, 0, 11, 5, 5));
		assertFalse(overlap(16, 0, 5, 5, 0, 0, 10, 10));
	}

	@Test
	public void opponentsOverFiveStagesAreNeverThePlayerNorRepeated() {
		start();
		// Six fighters over five stages: every opponent differs from the player and from the
		// others, and is stored in opponentOrder at its stage.
		for (short player = 0; player < 6; player++) {
			for (int run = 0; run < 30; run++) {
				game.playerIndex = player;
				Set<Short> met = new HashSet<>();
				for (short stage = 0; stage < 5; stage++) {
					game.stage = stage;
					game.pickOpponent();
					assertNotEquals(player, game.opponentIndex);
					assertTrue(met.add(game.opponentIndex));
					assertEquals(game.opponentIndex, game.opponentOrder[stage]);
				}
			}
		}
	}

	@Test
	public void hitDamagesByFighterAndActionOnceAndGivesCappedPower() {
		start();
		int[] player = player(), opponent = opponent();
		// Action 6 takes 100 to 94, sets slot 21 to 6, and gives 1 power to the attacker and 3 to
		// the one hit; calling again changes nothing until slot 19 is cleared.
		player[11] = 100;
		opponent[11] = 100;
		player[2] = 6;
		game.applyHit((short) 0);
		assertEquals(94, opponent[11]);
		assertEquals(6, opponent[21]);
		assertEquals(1, player[12]);
		assertEquals(3, opponent[12]);
		game.applyHit((short) 0);
		assertEquals(94, opponent[11]);
		// Action 9 takes 94 to 79, and power at 29 is capped at 30 on both sides.
		player[2] = 9;
		player[19] = 0;
		player[12] = 29;
		opponent[12] = 29;
		game.applyHit((short) 0);
		assertEquals(79, opponent[11]);
		assertEquals(21, opponent[21]);
		assertEquals(30, player[12]);
		assertEquals(30, opponent[12]);
		// Called with 5 while the opponent is in action 4, the hit lowers the player from 100 to
		// 98.
		opponent[2] = 4;
		game.applyHit((short) 5);
		assertEquals(98, player[11]);
		player[19] = 0;
		// Damage larger than what is left stops at 0; slot 21 keeps its 21.
		opponent[11] = 10;
		game.applyHit((short) 0);
		assertEquals(0, opponent[11]);
		assertEquals(21, opponent[21]);
		// Actions 3 and 10 do no damage and leave slot 19 at 0.
		for (int action : new int[] { 3, 10 }) {
			player[2] = action;
			player[19] = 0;
			opponent[11] = 50;
			game.applyHit((short) 0);
			assertEquals(50, opponent[11]);
			assertEquals(0, player[19]);
		}
	}

	@Test
	public void timeOutTieGoesToTheOpponentAndAKnockoutSlowsTheFrames() {
		start();
		int[] player = player(), opponent = opponent();
		// A time-out tie goes to the opponent: slot 24 becomes 2 for the player and 1 for the
		// opponent.
		game.roundTimeLeft = 0;
		player[11] = 50;
		opponent[11] = 50;
		game.checkRoundEnd();
		assertEquals(3, game.battlePhase);
		assertEquals(2, player[24]);
		assertEquals(1, opponent[24]);
		// With time left, a zero slot 11 is a knockout: the loser takes action 12, frames slow to
		// 200 ms and slot 7 is cleared on both fighters.
		game.roundTimeLeft = 50;
		player[11] = 0;
		player[7] = 1;
		opponent[7] = 1;
		game.checkRoundEnd();
		assertEquals(12, player[2]);
		assertEquals(200, game.frameDelay);
		assertEquals(0, player[7]);
		assertEquals(0, opponent[7]);
		assertEquals(2, player[24]);
	}

	/** Sets the recorded keys, lets matchCombo read them and returns the player's action. */
	int combo(int power, int... keys) {
		// Each call starts from an idle player with the given power; every key is stamped with the
		// current time, so none has expired.
		player()[2] = 0;
		player()[12] = power;
		game.keyHistory.removeAllElements();
		game.keyTimes.removeAllElements();
		for (int key : keys) {
			game.keyHistory.addElement(Integer.toString(key));
			game.keyTimes.addElement(Long.toString(System.currentTimeMillis()));
		}
		game.matchCombo();
		return player()[2];
	}

	@Test
	public void combosNeedPowerBlockAwayAndWaitForTheOpponentsSuper() {
		fight(1);
		// matchCombo is called while the round stays on the paused screen.
		press(SOFT_RIGHT);
		waitFor("the paused screen", () -> game.screenId == 11 && !game.transitioning);
		// Without 30 power, '9','9','6' gives action 7 and keeps the power.
		assertEquals(7, combo(29, '9', '9', '6'));
		assertEquals(0, player()[7]);
		assertEquals(29, player()[12]);
		// '9','9','3' needs 10 power, so with 9 it falls back to the '9','3' move, action 6, and
		// the 9 is kept.
		assertEquals(6, combo(9, '9', '9', '3'));
		assertEquals(9, player()[12]);
		assertEquals(6, combo(0, -2, '9', '3'));
		// While the opponent is in action 6, '5' gives 2, or 9 when the player faces left; '4'
		// then gives 1.
		opponent()[2] = 6;
		assertEquals(2, combo(0, '5'));
		player()[6] = game.facingLeft;
		assertEquals(9, combo(0, '5'));
		assertEquals(1, combo(0, '4'));
		opponent()[2] = 0;
		player()[6] = 0;
		// While the opponent's super runs, no move starts and the key stays in keyHistory.
		opponent()[7] = 1;
		assertEquals(0, combo(0, '3'));
		assertEquals(1, game.keyHistory.size());
	}

	@Test
	public void twoWinsAtTheFifthStageClearTheGame() {
		fight(1);
		// At stage 4 with one win, the next knockout makes stage 5 and the cleared screen (12);
		// FIRE there returns to the title.
		game.stage = 4;
		player()[25] = 1;
		opponent()[11] = 0;
		waitFor("the cleared screen", () -> game.screenId == 12);
		assertEquals(5, game.stage);
		press(FIRE);
		waitFor("the title", () -> game.screenId == 2);
	}

	@Test
	public void twoLostRoundsGoBackToTheTitle() {
		fight(1);
		// With one loss counted, a second one returns to the title with stage reset to 0.
		opponent()[25] = 1;
		player()[11] = 0;
		waitFor("the second loss counted", () -> opponent()[25] == 2);
		waitFor("the title", () -> game.screenId == 2);
		assertEquals(0, game.stage);
	}

	@Test
	public void loadersCutTheResourcesIntoTheListedSizes() {
		start();
		// Image counts for resources 0 to 19 when cut with mode 1; mode 0 gives one image.
		int[] counts = { 14, 15, 19, 17, 15, 18, 6, 5, 5, 7, 6, 5, 1, 1, 6, 10, 1, 1, 8, 2 };
		for (int id = 0; id < counts.length; id++) {
			Image[] images = game.loadImageSet(id, (byte) 1);
			assertEquals(counts[id], images.length);
			for (Image image : images) {
				assertNotNull("resource " + id, image);
			}
			assertEquals(1, game.loadImageSet(id, (byte) 0).length);
		}
		assertEquals(19, game.loadImageSet(19, (byte) 1)[1].getHeight());
		assertEquals(162, game.loadFirstImage(12).getWidth());
		assertEquals(8, game.loadWipeImage(5).getHeight());
		// Sound resource 0 holds six WAV clips of these byte sizes, each starting with RIFF.
		int[] sizes = { 3358, 3362, 3180, 3388, 3544, 3532 };
		byte[][] clips = game.sound.loadSoundData(0);
		for (int k = 0; k < sizes.length; k++) {
			assertEquals(sizes[k], clips[k].length);
			assertEquals("RIFF", new String(clips[k], 0, 4));
		}
	}
}
