import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.microemu.app.Headless;

/**
 * Each test starts FighterMIDlet in MicroEmulator with no display and plays it through the
 * canvas's keys; the MIDlet is ended after the test.
 */
abstract class Game {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	FighterCanvas game;

	void start() {
		FighterCanvas.midlet = null;
		Headless.main(new String[] { "--appclassloader", "system", "FighterMIDlet" });
		waitFor("the canvas", () -> FighterCanvas.midlet != null && FighterCanvas.midlet.canvas != null);
		game = FighterCanvas.midlet.canvas;
	}

	@After
	public void endGame() {
		if (game != null && !game.stopped) {
			FighterCanvas.midlet.exitGame();
		}
	}

	void toMenu() {
		start();
		waitFor("the main menu", () -> game.screenId == 3 && !game.transitioning);
	}

	/** Picks a main menu item and waits for the screen it opens. */
	void pick(int item, int screen) {
		while (game.menuIndex != item) {
			press(DOWN);
		}
		press(FIRE);
		waitFor("screen " + screen, () -> game.screenId == screen && !game.transitioning);
	}

	/** From the main menu item (0 new game, 1 practice, 2 demo) to the first live round. */
	void fight(int item) {
		toMenu();
		pick(item, 6);
		press(FIRE);
		waitFor("the fight", () -> game.screenId == 9 && game.battlePhase == 2 && !game.transitioning);
	}

	/**
	 * Gives the key on the event thread, as the phone does, and holds it over the start of one
	 * frame, so the game loop reads it once.
	 */
	void press(int key) {
		nextFrame();
		onEventThread(() -> game.keyPressed(key));
		nextFrame();
		sleep(20);
		if (!game.stopped) {
			onEventThread(() -> game.keyReleased(key));
		}
	}

	void nextFrame() {
		long frame = game.frameStart;
		waitFor("a frame", () -> game.frameStart != frame);
	}

	void onEventThread(Runnable event) {
		AtomicBoolean done = new AtomicBoolean();
		Display.getDisplay(FighterCanvas.midlet).callSerially(() -> {
			event.run();
			done.set(true);
		});
		waitFor("the event thread", done::get);
	}

	/** Right soft twice: the paused screen, then back to the fight. */
	void pauseAnd(Runnable whilePaused) {
		press(SOFT_RIGHT);
		waitFor("the paused screen", () -> game.screenId == 11 && !game.transitioning);
		whilePaused.run();
		press(SOFT_RIGHT);
		waitFor("the fight", () -> game.screenId == 9 && !game.transitioning);
	}

	int[] player() {
		return game.fighterState[game.playerIndex];
	}

	int[] opponent() {
		return game.fighterState[game.opponentIndex];
	}

	void waitIdle() {
		waitFor("the player idle", () -> player()[2] == 0 && player()[7] == 0);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(5);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
