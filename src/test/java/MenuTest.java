/*
 * Drives the started MIDlet through every screen outside a fight by pressing keys and reading the
 * canvas's fields: start-up from logo (screen 1) through title (2) to the main menu (3), menu
 * wrapping and settings, help (4), about (5), fighter select (6), exit and the menu sounds. Each
 * test starts its own MIDlet through the helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

/**
 * The screens outside a fight: start-up, main menu, help, about, fighter select, exit and the
 * menu sounds.
 */
public class MenuTest extends Game {
	@Test
	public void startUpShowsLogoWipeTitleThenMenu() {
		start();
		waitFor("the logo", () -> game.screenId == 1 && game.logoImage != null);
		assertEquals(120, game.logoImage.getWidth());
		waitFor("the wipe", () -> game.panelImage != null && game.headerImage != null);
		assertEquals(100, game.panelImage.getHeight());
		assertEquals(8, game.headerImage.getHeight());
		// tempImage is reused: 162 wide on the title, 76 for the menu frame.
		waitFor("the title", () -> game.screenId == 2 && game.tempImage != null);
		assertEquals(162, game.tempImage.getWidth());
		waitFor("the menu frame", () -> game.screenId == 3 && game.tempImage != null);
		assertEquals(76, game.tempImage.getWidth());
		assertEquals(0, game.menuIndex);
	}

	@Test
	public void mainMenuWrapsSlidesAndSetsDifficultyAndSound() {
		toMenu();
		// The menu has eight items: UP from 0 wraps to 7 and DOWN wraps back, menuDir keeps the
		// direction, and frameCounter counts up to 7 while the slide plays.
		press(UP);
		assertEquals(7, game.menuIndex);
		assertEquals(-1, game.menuDir);
		press(DOWN);
		assertEquals(0, game.menuIndex);
		assertEquals(1, game.menuDir);
		assertTrue(game.frameCounter < 7);
		waitFor("the slide", () -> game.frameCounter == 7);
		// On item 4, FIRE cycles difficulty 1, 2, 0 and left soft moves it on as well; item 5
		// toggles soundOff, and neither leaves screen 3.
		for (int i = 0; i < 4; i++) {
			press(DOWN);
		}
		assertEquals(1, game.difficulty);
		press(FIRE);
		assertEquals(2, game.difficulty);
		press(FIRE);
		assertEquals(0, game.difficulty);
		press(SOFT_LEFT);
		assertEquals(1, game.difficulty);
		press(DOWN);
		press(FIRE);
		assertTrue(game.soundOff);
		press(FIRE);
		assertFalse(game.soundOff);
		assertEquals(3, game.screenId);
	}

	@Test
	public void helpPagesWrapAndRightSoftGoesToTheTitle() {
		toMenu();
		// Help pages run from 0 to 8 and wrap both ways; right soft leaves through the title,
		// which then goes on to the menu.
		pick(3, 4);
		assertEquals(0, game.helpPage);
		press(UP);
		assertEquals(8, game.helpPage);
		press(DOWN);
		assertEquals(0, game.helpPage);
		press(DOWN);
		assertEquals(1, game.helpPage);
		press(SOFT_RIGHT);
		waitFor("the title", () -> game.screenId == 2);
		waitFor("the menu", () -> game.screenId == 3);
	}

	@Test
	public void aboutRightSoftGoesBack() {
		toMenu();
		pick(6, 5);
		press(SOFT_RIGHT);
		waitFor("the title", () -> game.screenId == 2);
		waitFor("the menu", () -> game.screenId == 3);
	}

	@Test
	public void fighterSelectMovesWithWrapAndConfirmsAnOpponent() {
		toMenu();
		pick(0, 6);
		// The six fighters wrap: LEFT and UP step down from 0 to 5, RIGHT and DOWN step up, so two
		// DOWNs from 5 reach 1.
		assertEquals(0, game.playerIndex);
		press(LEFT);
		assertEquals(5, game.playerIndex);
		press(RIGHT);
		assertEquals(0, game.playerIndex);
		press(UP);
		assertEquals(5, game.playerIndex);
		press(DOWN);
		press(DOWN);
		assertEquals(1, game.playerIndex);
		press(SOFT_RIGHT);
		waitFor("the menu", () -> game.screenId == 3 && !game.transitioning);
		pick(0, 6);
		press(RIGHT);
		press(RIGHT);
		// Left soft confirms the fighter; the opponent differs from it and is first in
		// opponentOrder.
		press(SOFT_LEFT);
		waitFor("the stage intro", () -> game.screenId == 8);
		assertEquals(2, game.playerIndex);
		assertNotEquals(2, game.opponentIndex);
		assertEquals(game.opponentIndex, game.opponentOrder[0]);
	}

	@Test
	public void lastMenuItemEndsTheMidletAndItsLoop() {
		toMenu();
		FighterMIDlet midlet = FighterCanvas.midlet;
		// UP from item 0 reaches the last item, exit; once the loop ends, frameStart no longer
		// changes.
		press(UP);
		press(FIRE);
		waitFor("the end", () -> game.stopped);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		long frame = game.frameStart;
		sleep(300);
		assertEquals(frame, game.frameStart);
	}

	@Test
	public void menuKeysPlayAClipUnlessSoundIsOff() {
		start();
		// Every clip reports state 1 (stopped) before any key; a menu key starts sound0, which
		// reports 0 for its length.
		Sound[] clips = { SoundManager.sound0, SoundManager.sound1, SoundManager.sound2, SoundManager.sound3,
				SoundManager.sound4, SoundManager.sound5 };
		for (Sound clip : clips) {
			assertEquals(1, clip.getState());
		}
		waitFor("the main menu", () -> game.screenId == 3 && !game.transitioning);
		press(DOWN);
		assertEquals(0, SoundManager.sound0.getState());
		while (game.menuIndex != 5) {
			press(DOWN);
		}
		waitFor("the clip's end", () -> SoundManager.sound0.getState() == 1);
		// Item 5 turns sound off, so the next key leaves every clip stopped.
		press(FIRE);
		press(DOWN);
		assertTrue(game.soundOff);
		for (Sound clip : clips) {
			assertEquals(1, clip.getState());
		}
	}
}
