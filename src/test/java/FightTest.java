/*
 * Plays whole fights on the running canvas. Each test reaches a live round through the helpers,
 * then presses keys or writes the fighters' int[] slots and waits for the game loop to react.
 * Writes that must not race the loop are made inside pauseAnd, while the paused screen is up.
 * Others, such as zeroing slot 11 to end a round, are left for the next frame to read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

/**
 * The three modes, the fight's controls and rules, and the pause.
 */
public class FightTest extends Game {
	@Test
	public void newGameWinsTwoRoundsForTheNextStage() {
		toMenu();
		// Item 0 opens fighter select (screen 6); FIRE there leads through the stage intro (8) and
		// versus (7) to the fight (9), whose countdown is phase 0 and live play phase 2.
		pick(0, 6);
		press(FIRE);
		waitFor("the stage intro", () -> game.screenId == 8);
		int firstOpponent = game.opponentIndex;
		waitFor("the versus screen", () -> game.screenId == 7);
		waitFor("the countdown", () -> game.screenId == 9 && game.battlePhase == 0);
		waitFor("the fight", () -> game.battlePhase == 2);
		assertEquals(1, game.modeSelect);
		waitFor("the clock", () -> game.roundTimeLeft > 0);
		// The clock is read once it is above zero, and it may have run at most nine seconds down
		// from 99.
		assertTrue(game.roundTimeLeft <= 99 && game.roundTimeLeft > 90);
		// Zeroing the opponent's slot 11 gives the player the round; slot 25 counts rounds won.
		opponent()[11] = 0;
		waitFor("the second round", () -> game.roundIndex == 2 && game.battlePhase == 2);
		assertEquals(1, player()[25]);
		assertEquals(0, opponent()[25]);
		opponent()[11] = 0;
		// A second win moves to stage 1 with an opponent who is neither the first one nor the
		// player's own fighter.
		waitFor("the next stage", () -> game.screenId == 8);
		assertEquals(1, game.stage);
		assertNotEquals(firstOpponent, game.opponentIndex);
		assertNotEquals(game.playerIndex, game.opponentIndex);
		waitFor("its fight", () -> game.screenId == 9 && game.battlePhase == 2);
		assertEquals(0, player()[25]);
	}

	@Test
	public void practiceOpponentDoesNotAct() {
		fight(1);
		assertEquals(2, game.modeSelect);
		// For two seconds the practice opponent keeps slot 2 at 0 and stays at x 428.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			assertEquals(0, opponent()[2]);
			assertEquals(428, opponent()[0]);
			sleep(10);
		}
	}

	@Test
	public void demoPlaysBothFightersAndSetsTheLights() {
		fight(2);
		assertEquals(3, game.modeSelect);
		// Demo mode sets the stub's light level to 100, and both fighters start actions with no
		// key pressed.
		assertEquals(100, DeviceControl.lightLevel);
		waitFor("the player's move", () -> player()[2] != 0);
		waitFor("the opponent's move", () -> opponent()[2] != 0);
	}

	@Test
	public void computerSuperEndsWhereItStarted() {
		fight(1);
		int x = player()[0] + 60;
		pauseAnd(() -> {
			opponent()[0] = x;
			opponent()[11] = 30;
			player()[2] = 8;
			// One call may pick another action, so the opponent is reset to idle with full power
			// and tried up to 5000 times, until slot 7 shows the super has started.
			for (int tries = 0; tries < 5000 && opponent()[7] == 0; tries++) {
				opponent()[2] = 0;
				opponent()[12] = game.maxPower;
				game.chooseAiAction(game.opponentIndex);
			}
			assertEquals(1, opponent()[7]);
			player()[2] = 0;
		});
		// When the super ends, the opponent is back at the x it was placed at.
		waitFor("the super's end", () -> opponent()[7] == 0);
		assertEquals(x, opponent()[0]);
	}

	@Test
	public void controlsWalkJumpAttackAndBlock() {
		fight(1);
		int x = player()[0];
		press(RIGHT);
		assertEquals(2, player()[2]);
		waitIdle();
		assertTrue(player()[0] > x);
		x = player()[0];
		press('4');
		waitIdle();
		assertTrue(player()[0] < x);
		// UP gives action 3; holding '5' in the air sets slot 23, releasing clears it, and the
		// landing puts slot 1 back at 159.
		press(UP);
		assertEquals(3, player()[2]);
		onEventThread(() -> game.keyPressed('5'));
		waitFor("the drift", () -> player()[23] == 1);
		onEventThread(() -> game.keyReleased('5'));
		assertEquals(0, player()[23]);
		waitIdle();
		assertEquals(159, player()[1]);
		// Keys '3' and '6', then the pairs '9','3' and '2','6', give actions 4 to 7 in turn;
		// waitIdle lets each end before the next.
		int[][] moves = { { '3' }, { '6' }, { '9', '3' }, { '2', '6' } };
		for (int action = 4; action <= 7; action++) {
			for (int key : moves[action - 4]) {
				press(key);
			}
			assertEquals(action, player()[2]);
			waitIdle();
		}
		// With 10 in slot 12, '9','9','3' gives action 8 and spends all 10.
		player()[12] = 10;
		press('9');
		press('9');
		press('3');
		assertEquals(8, player()[2]);
		assertEquals(0, player()[12]);
		waitIdle();
		// With the opponent in action 6, the same key that walks gives action 9.
		pauseAnd(() -> {
			player()[0] = 100;
			opponent()[2] = 6;
			opponent()[3] = 0;
		});
		press(LEFT);
		assertEquals(9, player()[2]);
		waitIdle();
		// A lone key stays in keyHistory past 800 ms, then is dropped.
		press('9');
		assertEquals(1, game.keyHistory.size());
		sleep(800);
		assertEquals(1, game.keyHistory.size());
		waitFor("the old key dropped", () -> game.keyHistory.isEmpty());
		// Thirty in slot 12 lets '9','9','6' start the super, which spends all 30.
		player()[12] = 30;
		press('9');
		press('9');
		press('6');
		assertEquals(1, player()[7]);
		assertEquals(0, player()[12]);
	}

	@Test
	public void hitsKnockoutsTimeOutCameraAndEdges() {
		fight(1);
		// From x 364, '6' lands: the opponent drops from 100 to 96, the player gains 1 in slot 12
		// and the opponent 2.
		pauseAnd(() -> player()[0] = 364);
		press('6');
		waitFor("the hit", () -> opponent()[11] < 100);
		assertEquals(96, opponent()[11]);
		assertEquals(1, player()[12]);
		assertEquals(2, opponent()[12]);
		waitFor("the drained bar", () -> opponent()[21] == 0);
		// An x of -40 is pulled back to 0 at the world's edge, and the camera follows.
		pauseAnd(() -> player()[0] = -40);
		waitFor("the world edge", () -> player()[0] == 0);
		waitFor("the camera", () -> game.cameraX > -10);
		opponent()[11] = 0;
		// A knockout slows frames to 200 ms until phase 3, when the delay is back at 80 and the
		// winner's slot 24 is 1.
		waitFor("the slow knockout", () -> game.frameDelay == 200);
		waitFor("the round's end", () -> game.battlePhase == 3);
		assertEquals(80, game.frameDelay);
		assertEquals(1, player()[24]);
		waitFor("the second round", () -> game.roundIndex == 2 && game.battlePhase == 2);
		player()[11] = 50;
		opponent()[11] = 40;
		// Moving battleStart 99 s back runs the clock out; 50 beats 40, so slot 24 is 1 for the
		// player and 2 for the opponent.
		game.battleStart -= 99000;
		waitFor("the time-out", () -> game.battlePhase == 3);
		assertEquals(1, player()[24]);
		assertEquals(2, opponent()[24]);
	}

	@Test
	public void pauseMenuPausedScreenAndLeavingTheScreen() {
		fight(1);
		long start = game.battleStart;
		pauseAnd(() -> sleep(1000));
		// The second spent paused is added to battleStart, so the round clock does not run while
		// paused.
		assertTrue(game.battleStart - start >= 1000);
		start = game.battleStart;
		press(SOFT_LEFT);
		waitFor("the pause menu", () -> game.screenId == 10 && !game.transitioning);
		while (game.menuIndex != 2) {
			press(DOWN);
		}
		press(FIRE);
		assertTrue(game.soundOff);
		press(DOWN);
		press(FIRE);
		waitFor("help", () -> game.screenId == 4 && !game.transitioning);
		press(SOFT_RIGHT);
		waitFor("the pause menu", () -> game.screenId == 10 && !game.transitioning);
		// These 500 ms on the pause menu are added on resume too.
		sleep(500);
		while (game.menuIndex != 0) {
			press(UP);
		}
		press(FIRE);
		waitFor("the fight", () -> game.screenId == 9 && !game.transitioning);
		assertTrue(game.battleStart - start >= 500);
		long before = game.pauseStart;
		// hideNotify opens the paused screen (11) and takes a new pauseStart.
		onEventThread(() -> game.hideNotify());
		assertEquals(11, game.screenId);
		assertTrue(game.pauseStart > before);
		press(SOFT_RIGHT);
		waitFor("the fight", () -> game.screenId == 9 && !game.transitioning);
		press(SOFT_LEFT);
		waitFor("the pause menu", () -> game.screenId == 10 && !game.transitioning);
		// The item below resume returns to the title, and the MIDlet keeps running.
		press(DOWN);
		press(FIRE);
		waitFor("the title", () -> game.screenId == 2);
		assertFalse(game.stopped);
	}
}
