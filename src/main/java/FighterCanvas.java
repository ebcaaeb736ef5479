/*
 * Runs a two-fighter mobile fighting game on one full-screen canvas. A game thread in run handles
 * any pending key, then, during live fighting, matches combos, moves the computer fighters,
 * updates the round timer and checks collisions and round end. It then repaints synchronously and
 * sleeps for the rest of the frame. paint dispatches on screenId, and during a fight updateFighter
 * both advances and draws each fighter, so fight logic is split between the game thread and paint.
 * Nearly all per-fighter data lives in the fighterState int table, indexed by roster slot and a
 * fixed column number. Screens change by setting screenId, often with transitioning set so the
 * block fade runs first, and frameCounter is the animation clock that each screen resets when it
 * hands over.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//功能：游戏主类

public class FighterCanvas extends FullCanvas implements Runnable {
	/**
	 * Static reference to the application, used to exit the game from the menus and the final
	 * screen.
	 */
	protected static FighterMIDlet midlet;
	/**
	 * Static handle to the loop thread that the constructor starts through startThread.
	 */
	protected static Thread gameThread;
	/**
	 * run keeps looping while this is false; resetGame sets it back to false.
	 */
	protected boolean stopped = false; //游戏是否停止
	/**
	 * Target frame length in milliseconds. checkRoundEnd raises it to 200 while a knockout
	 * animation plays, and updateFighter restores 80 when that animation finishes.
	 */
	protected short frameDelay = 80; //每帧时间(毫秒)
	protected Random random = new Random(); //取随机数
	protected SoundManager sound = null;
//变量
	protected final short zero = 0;
	/**
	 * 8192 is the DirectGraphics horizontal-flip transform. Column 6 of fighterState holds either
	 * 0 (facing right) or this value, so the same number is passed to drawImage as the transform
	 * and compared as the facing flag.
	 */
	protected final short facingLeft = 8192; //水平翻转(面向左)
	protected final short roundLimit = 5;
	/**
	 * Index of the current fight in the five-opponent run. startRound advances it after a won
	 * match and switches to the final screen once it reaches 5.
	 */
	protected short stage = 0; //当前关卡
	/**
	 * Round within the current match, 1 after the first startRound. chooseAiAction widens AI reach
	 * and raises its odds with it.
	 */
	protected short roundIndex = 0; //当前回合
	/**
	 * Cycled 0→1→2→0 from the main menu. chooseAiAction scales its reach, roll and level from it.
	 */
	protected byte difficulty = 1; //难度：0易 1中 2难
//常量
	protected final long oneSecondMs = 1000L; //一秒的时间(毫秒)
//以下为处理逻辑
	protected DirectGraphics directGraphics = null;
	protected Graphics graphics = null;
	/**
	 * Scenery sprites of the current stage. loadFighterAssets replaces the array with the stage's
	 * image set, and drawBattle loops over its length, so that length must match the stage's rows
	 * in the position and width tables.
	 */
	protected Image[] layerImages = new Image[12]; //场景图层图像
	protected final short menuRows = 3;
	protected final short screenWidth = 176; //屏幕宽度
	protected final short screenHeight = 208; //屏幕高度
	protected final short panelWidth = 176;
	protected final short midX = 128;
	protected final short pageStep = 4;
	/**
	 * World-to-screen offset: screen x = world x + cameraX. clampFighter keeps it between -528
	 * (704 minus 176) and 0. startRound sets -264, which shows world x 264 to 440, the middle of
	 * the world.
	 */
	protected short cameraX = -88; //镜头X
	/**
	 * Top of the 128-pixel-tall fight scene; drawBattle clips its drawing to this band.
	 */
	protected final short battleTop = 47; //战斗画面顶部
	/**
	 * Four screen widths, which is why the near scenery layers repeat four times.
	 */
	protected final short worldWidth = 704; //场景宽度
	/**
	 * Shared by the main menu (0–7) and the pause menu (0–4); handleInput wraps it within the
	 * range of whichever menu is showing.
	 */
	protected short menuIndex = 0; //菜单选项
	/**
	 * Set to +1 after moving down and -1 after moving up; drawMainMenu uses it as the direction
	 * the rows slide.
	 */
	protected short menuDir = 1; //菜单滚动方向
	protected final short jumpGap = 14;
	/**
	 * Number of main-menu entries; the wrap arithmetic in drawMainMenu and handleInput uses it.
	 */
	protected byte menuCount = 8; //菜单项数
	protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
//状态
	protected boolean transitioning = false; //过渡
	protected boolean pendingRedraw = false;
	/**
	 * Checked before every sound call; toggled from both the main menu and the pause menu.
	 */
	protected boolean soundOff = false; //声音状态
//屏幕/游戏状态
	protected final short stateLogo = 1; //游戏LOGO画面
	protected final short stateFadeIn = 2; //标题展开画面
	protected final short stateMenu = 3; //游戏开始菜单页面
	protected final short stateHelp = 4; //游戏帮助页面
	protected final short stateContact = 5; //关于页面
	protected final short stateSelect = 6; //人物选择页面
	protected final short stateVersus = 7; //两人对阵画面
	protected final short stateStageIntro = 8; //场景介绍画面
	protected final short stateBattle = 9; //格斗画面
//输入动作
	protected final short actionForward = 1;
	protected final short actionBack = 2;
	protected final short actionJump = 3;
	protected final short actionPunch = 10;
	protected final short actionKick = 11;
	protected final short actionSpecial = 12;
	protected final short actionHit = 13;
	/**
	 * Values 1–9 match the named constants. 10 is the pause menu, 11 the paused screen, 12 the
	 * final win screen and 13 the loading notice; paint and handleInput use these four as
	 * literals.
	 */
	protected short screenId = 1; //当前屏幕ID
	/**
	 * Set by the chosen menu entry. run lets the AI drive only the opponent in mode 1, both
	 * fighters in mode 3, and neither fighter in mode 2.
	 */
	protected short modeSelect = 1; //模式：1新游戏 2练习 3自动演练
	/**
	 * 0 is the countdown, 1 is a one-frame start step, 2 is live fighting (the only phase in which
	 * input, AI, timer and collisions run), and 3 is the round-over sequence.
	 */
	protected short battlePhase = 0; //格斗阶段
//按键
	protected final short keyUp = -1; //上
	protected final short keyDown = -2; //下
	protected final short keyLeft = -3; //左
	protected final short keyRight = -4; //右
	protected final short keyFire = -5; //确定键
	protected final short keySoftLeft = -6; //左软键
	protected final short keySoftRight = -7; //右软键
	protected final short keyNum0 = '0';
	protected final short keyNum1 = '1';
	protected final short keyNum2 = '2';
	protected final short keyNum3 = '3';
	protected final short keyNum4 = '4';
	protected final short keyNum5 = '5';
	protected final short keyNum6 = '6';
	protected final short keyNum9 = '9';
	/**
	 * Written by keyPressed on the UI thread and read by handleInput on the game thread in the
	 * next frame.
	 */
	protected short lastKey = 0; //最后按下的键
	/**
	 * Most screens clear this after handling the key once. During live fighting only the soft keys
	 * clear it, so a held key is recorded again every frame until keyReleased.
	 */
	protected boolean keyPending = false; //待处理键
	/**
	 * Result of the last window comparison in matchCombo. Because it is a field, its final value
	 * also decides whether matchCombo ages out old keys.
	 */
	protected boolean matched = false; //组合键匹配
	/**
	 * Cleared by resetGame and loadFighterAssets while they replace arrays, so keyPressed drops
	 * keys during that work.
	 */
	protected boolean inputEnabled = true; //是否接受按键
	/**
	 * Time the current frame began; run sleeps frameDelay minus the time since then.
	 */
	protected long frameStart = 0L; //帧开始
	protected byte rosterSize = 6; //角色个数
	/**
	 * One row per roster slot and one entry per sprite frame. loadFighterAssets fills only the
	 * player's and the opponent's rows.
	 */
	protected Image[][] fighterSprites = new Image[rosterSize][21]; //角色动作图像
	/**
	 * Columns: 0 x (left edge facing right, right edge facing left), 1 y of sprite bottom, 2
	 * action, 3 frame in action, 4/5 sprite size, 6 facing, 7 super active, 8 super step, 9 x
	 * before super, 10 tick 1–4, 11 health, 12 power, 13 attack start ms (500000 if none), 14
	 * hitbox kind, 15–18 effect rectangle, 19 hit dealt, 20 impact mark, 21 health-loss trail, 22
	 * move effect on, 23 jump direction, 24 round result, 25 rounds won.
	 */
	protected int[][] fighterState = new int[rosterSize][26]; //角色状态
	protected short playerIndex = 0; //玩家角色
	protected short opponentIndex = 5; //对手角色
	/**
	 * The last three or fewer fight keys, stored as decimal strings of their codes. keyTimes holds
	 * the matching press times as strings at the same indexes, so both vectors must always be
	 * changed together.
	 */
	protected Vector keyHistory;
	protected Vector keyTimes;
	protected final short fullHealth = 100; //满血
	protected final short maxPower = 30; //最大气
	/**
	 * Sprite-bottom y of a grounded fighter. updateFighter snaps column 1 back to this value at
	 * the end of jumps and knockdowns and whenever the fighter is idle.
	 */
	protected short groundY = 159; //地面高度
	/**
	 * For each fighter and action, the sprite index shown on each animation frame; column 3
	 * indexes into the action's row.
	 */
	byte[][][] frameIndices = new byte[rosterSize][][]; //动作帧序列
	/**
	 * For each fighter, action and frame, a (dx, dy) step applied while that frame plays. Each row
	 * needs at least as many frames as the matching frameIndices row.
	 */
	byte[][][][] frameOffsets = new byte[rosterSize][][][]; //动作帧位移
	String[] fighterNames = {"东方不败", "香帅", "靖儿", "铁尸", "小桂子", "龙儿"};
	long idleTicks = 0L;
	/**
	 * Animation clock of the screen being shown. Each screen counts it up and sets it to 0 when it
	 * hands over, so the next screen starts counting from zero.
	 */
	short frameCounter = 0; //帧计数器
	/**
	 * Seconds left in the round, computed by run as 99 minus the seconds since battleStart.
	 * startRound and resetGame set it to zero, so handleInput treats a nonzero value as a fight in
	 * progress.
	 */
	int roundTimeLeft = 0; //回合剩余时间
	byte helpPage = 0; //帮助页
	/**
	 * Opponent chosen for each stage so far. pickOpponent checks it to avoid repeats, and
	 * resetGame fills it with -1.
	 */
	byte[] opponentOrder = new byte[5]; //对手顺序
	/**
	 * Time live fighting began. Resuming from a pause adds the paused time to it, so the timer
	 * does not count the pause.
	 */
	long battleStart = 0L; //打斗开始
	/**
	 * Time the current pause began; the resume paths subtract it from the current time.
	 */
	long pauseStart = 0L; //暂停开始
	short extraCounter = 0;
	/**
	 * Holds one screen's large image between frames. Each screen loads it when it is null and
	 * releases it when leaving.
	 */
	Image tempImage = null; //临时图像
	Image[] digitImages = new Image[10]; //数字图像
	Image[] portraits = new Image[rosterSize]; //角色头像
	/**
	 * Overlay images loaded per fight; drawGuardIcon draws index 7.
	 */
	Image[] overlayImages = new Image[8];
	/**
	 * Fight HUD frame images, loaded in the constructor. Index 0 is drawn at the top of the screen
	 * and index 1 near the bottom.
	 */
	Image[] hudImages = new Image[5]; //格斗状态栏图像
	/**
	 * Loaded by a field initializer, so it is ready before the constructor body runs; neither
	 * resetGame nor loadFighterAssets replaces it.
	 */
	Image backgroundTile = loadFirstImage(16); //背景瓦片
	Image logoImage = null; //游戏LOGO图像
	/**
	 * Wipe images. drawWipe loads them when panelImage is null, and drawLogo releases them when
	 * the logo ends.
	 */
	Image panelImage;
	Image headerImage;
	Image arrowImage;

	/**
	 * The sound manager and HUD images are set up before startThread, so they already exist when
	 * the loop begins repainting.
	 */
	public FighterCanvas(FighterMIDlet app) {
		midlet = app;
		sound = new SoundManager(app);
		hudImages = loadImageSet(19, (byte) 1);
		startThread();
	}

	/**
	 * Called when the canvas is hidden. A live fight switches to the paused screen and records
	 * pauseStart, so that resuming with the right soft key adds the hidden time to battleStart.
	 */
	public void hideNotify() {
		if (screenId == stateBattle) {
			if (battlePhase == 2) {
				screenId = 11;
				pauseStart = nowMillis();
			}
		}
	}

	/**
	 * Each pass is one frame: tick both fighters' counters, handle a pending key, run fight logic
	 * in phase 2, repaint, then sleep the rest of frameDelay.
	 */
	public void run() {  //线程
		try {
			while (!stopped) {
				frameStart = nowMillis();
				// Column 10 cycles 1, 2, 3, 4, 1 and so on; drawBattle, drawBattleHud and the
				// scenery flicker read it to make things blink.
				fighterState[playerIndex][10] = fighterState[playerIndex][10] < 4 ? fighterState[playerIndex][10] + 1 : 1;
				fighterState[opponentIndex][10] = fighterState[opponentIndex][10] < 4 ? fighterState[opponentIndex][10] + 1 : 1;
				// Keys are acted on here, on the game thread, once per frame rather than inside
				// keyPressed, so screen changes happen between frames.
				if (keyPending) {
					handleInput();
				}
				switch (screenId) {
				case stateBattle:
					if (battlePhase == 2) {
						// Player combos are resolved before the AI acts, and both run before
						// resolveCollisions, so an action started this frame takes part in this
						// frame's collision test.
						matchCombo();
						// Mode 2 matches neither case, so in practice mode the opponent receives
						// no AI actions.
						switch (modeSelect) {
						case 1:
							chooseAiAction(opponentIndex);
							break;
						case 3:
							chooseAiAction(opponentIndex);
							chooseAiAction(playerIndex);
							break;
						}
						// Example: 30500 ms after battleStart this gives 99 - 30 = 69. Paused time
						// is excluded because resuming moves battleStart forward.
						roundTimeLeft = (int) (99L - ((nowMillis() - battleStart) / oneSecondMs));
						resolveCollisions();
						checkRoundEnd();
					}
					break;
				}
				// serviceRepaints waits until paint finishes. The fighter movement done inside
				// paint is therefore complete before the sleep and the next logic step.
				repaint();//调用paint()画面显示
				serviceRepaints();
				long now = nowMillis();
				// Example: with frameDelay 80 and 30 ms of work, the thread sleeps 50 ms; a frame
				// that already took 80 ms or more is not delayed further.
				if (now - frameStart < frameDelay) {  //控制线程速度
					Thread.sleep(frameDelay - (now - frameStart));
				}
			}
		} catch (Exception ex) {
			System.out.println("The error is run()");
			ex.printStackTrace();
			resetGame();
		}
	}

	/**
	 * Keeps the Graphics in a field for every draw helper and wraps it in DirectGraphics for
	 * flipped sprites and ARGB fills before drawing the current screen.
	 */
	public void paint(Graphics graphics) {
		try {
			this.graphics = graphics;
			graphics.setFont(font);
			this.directGraphics = DirectUtils.getDirectGraphics(this.graphics);
			// During a transition the previous picture is left in place and only the fade blocks
			// are drawn over it.
			if (transitioning) {
				drawFadeOut(); //过渡
				return;
			}
			switch (screenId) {
			case stateLogo:
				drawLogo();
				break;
			case stateFadeIn:
				drawFadeIn();
				break;
			case stateMenu:
				drawMainMenu();
				break;
			case stateHelp:
				drawHelpPages();
				break;
			case stateContact:
				drawContactInfo();
				break;
			case stateSelect:
				drawFighterSelect();
				break;
			case stateVersus:
				drawVersusIntro();
				break;
			case stateStageIntro:
				drawStageIntro();
				break;
			case stateBattle:
				// Draw order sets what overlaps what: scenery first, then the opponent, then the
				// player on top, then impact marks, the HUD and round messages. updateFighter also
				// moves the fighters, so fight motion advances once per paint.
				drawBattle();
				updateFighter(opponentIndex);
				updateFighter(playerIndex);
				if (fighterState[opponentIndex][20] != 0) {
					drawHitEffects(opponentIndex);
				}
				if (fighterState[playerIndex][20] != 0) {
					drawHitEffects(playerIndex);
				}
				drawBattleHud();
				drawBattleState();
				break;
			case 10:
				drawPauseMenu();
				break;
			case 11:
				drawPausedScreen();
				break;
			case 12:
				drawWinScreen();
				break;
			case 13:
				drawLoading();
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			System.out.println("paint() have error!");
			ex.printStackTrace();
		}
	}

	/**
	 * Resets the clip to the full screen before filling, so a small clip left by an earlier helper
	 * does not limit the clear.
	 */
	protected void clearScreen(int color) {
		graphics.setColor(color);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Shown as screen 13; handleInput draws and flushes it right before it switches to a screen
	 * whose first paint loads images.
	 */
	protected void drawLoading() {
		clearScreen(0);
		graphics.setColor(65280);
		graphics.drawString("数据载入中...", screenWidth - 2, screenHeight - 2,
				Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Frames 0–17 show the logo on white, and frames 18–59 run the wipe with progress 0–41 of 48
	 * steps. Frames 60–83 draw nothing new. Frame 84 frees the logo and wipe images and moves to
	 * the title fade-in.
	 */
	protected void drawLogo() {
		if (frameCounter < 18) {
			if (frameCounter == 0) {
				logoImage = loadImage("/01lg.png");
			}
			clearScreen(16777215);
			graphics.drawImage(logoImage, screenWidth >> 1, 84,
					Graphics.HCENTER | Graphics.TOP);
		} else if (frameCounter < 60) {
			if (frameCounter == 18) {
				logoImage = null;
			}
			drawWipe(48, frameCounter - 18, 0);
		} else if (frameCounter == 84) {
			logoImage = null;
			panelImage = null;
			headerImage = null;
			arrowImage = null;
			System.gc();
			frameCounter = 0;
			screenId = stateFadeIn;
		}
		frameCounter++;
	}

	/**
	 * Draws the wipe panel centered on black, where steps is the total number of steps and
	 * progress the current one. In mode 0 a header image slides down with black below it, so at
	 * progress 24 of 48 the header is halfway down the panel. Modes 1 and 2 grow a bar upward from
	 * the bottom and print progress*100/steps; for example 12 of 48 prints 25.
	 */
	protected void drawWipe(int steps, int progress, int mode) {
		// The three wipe images are read on the first call only; drawLogo clears them when the
		// logo ends.
		if (null == panelImage) {
			panelImage = loadWipeImage(3);
			headerImage = loadWipeImage(4);
			arrowImage = loadWipeImage(5);
		}
		int width = panelImage.getWidth();
		int height = panelImage.getHeight();
		int left = screenWidth - width >> 1;
		int top = screenHeight - height >> 1;
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		// Everything after this is clipped to the panel, so the fills cannot spill onto the black
		// surround.
		graphics.setClip(left, top, width, height);
		graphics.setColor(mode == 0 ? 16518161 : 10027008);
		graphics.fillRect(left, top, width, height);
		if (mode == 0) {
			graphics.setColor(0);
			graphics.fillRect(left, top + progress * height / steps, width, 32
					+ height - (top + progress * height / steps));
			graphics.drawImage(headerImage, left, top + progress * height
					/ steps, Graphics.LEFT | Graphics.TOP);
		} else if (mode == 1) {
			graphics.setColor(16711680);
			// height/steps is divided first, so when height is not a multiple of steps the bar
			// stops short of the full height.
			graphics.fillRect(left, top + height - progress * (height / steps)
					- 18, width, progress * (height / steps));
		} else if (mode == 2) {
			graphics.setColor(16711680);
			graphics.fillRect(left, top + height - progress * (height / steps)
					- 18, width, progress * (height / steps));
			graphics.drawImage(arrowImage, left, top + height - progress
					* (height / steps) - 18, Graphics.LEFT | Graphics.BOTTOM);
		}
		graphics.drawImage(panelImage, left, top, Graphics.LEFT | Graphics.TOP);
		if (mode != 0) {
			graphics.setColor(0);
			graphics.fillRect(left, top + height - 17, width, 17);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(16711680);
			// Prints a fixed label followed by the integer percentage, centered below the panel,
			// after the clip is widened to the whole screen.
			graphics.drawString("\u80ba\u7239\u541d:" + progress * 100 / steps + "%", screenWidth
					>> 1, top + height - 16, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Reveals title image 12 like an unrolling scroll. The left clip widens by span/maxFrames = 8
	 * pixels per frame, and a 17-pixel strip just right of it shows the image's last 17 columns.
	 * At frame 8 the left part is 17+64 = 81 pixels wide and the strip covers x 83–99. After 16
	 * frames the whole image is drawn and the menu takes over.
	 */
	protected void drawFadeIn() {  //标题图像逐渐展开
		final int maxFrames = 16;
		final int strip = 17;
		final int stripH = 102;
		final int span = 128;
		final int px = 2;
		final int py = 22;
		if (tempImage == null) {
			tempImage = loadFirstImage(12);
		}
		// The switch to the menu happens in the same paint as the final full draw. Because
		// drawMainMenu paints only its own box, the finished title stays visible behind it.
		if (++frameCounter > maxFrames) {
			clearScreen(0);
			graphics.drawImage(tempImage, px, py, Graphics.LEFT | Graphics.TOP);
			frameCounter = 0;
			// Image 17 is drawn once at the top-left and released at once; it stays on screen only
			// because later menu paints never cover that area.
			tempImage = loadFirstImage(17);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(tempImage, 2, 2, Graphics.LEFT | Graphics.TOP);
			tempImage = null;
			System.gc();
			Thread.yield();
			screenId = stateMenu;
		} else {
			clearScreen(0);
			graphics.setClip(px, py, strip + frameCounter * (span / maxFrames),
					stripH);
			graphics.drawImage(tempImage, px, py, Graphics.LEFT | Graphics.TOP);
			graphics.setClip(px + strip + frameCounter * (span / maxFrames), py,
					strip, stripH);
			graphics.drawImage(tempImage, px + 2 * strip + frameCounter * (span / maxFrames),
					py, Graphics.RIGHT | Graphics.TOP);
		}
	}

	/**
	 * Screen 12, reached after the fifth stage is won. The soft keys read menu (left, resets to
	 * the title) and exit (right), as handled for screen 12 in handleInput.
	 */
	protected void drawWinScreen() {
		drawBackground();
		graphics.setColor(16711680);
		graphics.drawString("游戏通关！", screenWidth >> 1, 48,
				Graphics.HCENTER | Graphics.BOTTOM);
		graphics.setColor(65280);
		graphics.drawString("感谢您使用星火", 58, 87,
				Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString("互动游戏工作室", 34, 107,
				Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString("的游戏，谢谢您的", 34, 127,
				Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString("大力支持！", 34, 147,
				Graphics.LEFT | Graphics.BOTTOM);
		drawSoftKeys(3, 4);
	}

	/**
	 * Draws only the 76×19 box at y 162 and never clears the rest, leaving the title picture
	 * behind it. Three rows centered on menuIndex are drawn into a 12-pixel-high clip, so mostly
	 * the middle row shows; its neighbours appear only while the list slides.
	 */
	protected void drawMainMenu() {  //主菜单页面
		graphics.setClip(0, 0, screenWidth, screenHeight);
		String[] items = { "新  游  戏", "练习模式", "自动演练", "帮        助",
				"难度：", "音效:", "关        于", "退出游戏" };
		int menuW = 76;
		int menuH = 19;
		int menuX = (screenWidth - menuW) / 2;
		int menuY = 162;
		int divisor = 7;
		// 14 / 7 gives 2 pixels per frame, so a 14-pixel row slide takes 7 frames.
		short step = (short) (14 / divisor);
		if (tempImage == null) {
			tempImage = loadFirstImage(13);
		}
		graphics.setClip(menuX, menuY, menuW, menuH);
		graphics.drawImage(tempImage, menuX, menuY,
				Graphics.LEFT | Graphics.TOP);
		graphics.setClip(menuX + 2 + 10, menuY + 3, menuW - 4,
				menuH - 7);
		// Entries 4 and 5 are rebuilt every frame from difficulty and soundOff, so a toggle shows
		// at once.
		items[4] = difficulty == 0 ? "难度：易" : difficulty == 1 ? "难度：中"
				: "难度：难";
		items[5] = soundOff ? "音效：关" : "音效：开";
		graphics.setFont(font);
		// The first row shows the entry before menuIndex, wrapping around: menuIndex 0 gives
		// firstItem 7, so the rows show entries 7, 0 and 1.
		int firstItem = menuIndex - 1 < 0 ? menuCount - 1 : menuIndex - 1;
		// The offset is -14*menuDir at frameCounter 0 and 0 at frameCounter 7. After pressing down
		// (menuDir 1), the rows start 14 pixels lower and rise 2 pixels per frame into place.
		int scroll = -menuDir * 14 + menuDir * frameCounter * step;
		for (int i = 0; i < menuRows; ++i) {
			graphics.setColor(10384129);
			// The index wraps past the last entry: firstItem 7 with i 2 gives 9 - 8 = entry 1.
			// Once settled, the middle row sits at y 162+9-21+14+1 = 165, the top of the clip.
			graphics.drawString(
					items[(i + firstItem) > menuCount - 1 ? i
							+ firstItem - menuCount : i + firstItem], menuX
							+ (menuW / 2), menuY + (menuH / 2) - 21
							+ i * 14 - scroll + 1, Graphics.HCENTER
							| Graphics.TOP);
		}
		// Counting stops at 7, where the slide ends.
		if (frameCounter < divisor) {
			++frameCounter;
		}
	}

	/**
	 * Covers the screen with a 16×16 grid of black boxes at an 11×13 pixel pitch, drawn over the
	 * last picture without clearing. Each box grows by one pixel per frame and starts larger
	 * toward the bottom right. Once frameCounter passes 16, the transition ends and frameCounter
	 * returns to 0 for the new screen.
	 */
	protected void drawFadeOut() {  //渐渐消失
		final int cells = 16;
		final int cellW = screenWidth / cells;
		final int cellH = screenHeight / cells;
		graphics.setColor(0);
		for (int col = 0; col < cells; ++col) {
			for (int row = 0; row < cells; ++row) {
				graphics.fillRect(col * cellW, row * cellH, col + frameCounter,
						row + frameCounter);
			}
		}
		if (++frameCounter > cells) {
			transitioning = false;
			frameCounter = 0;
			System.gc();
			Thread.yield();
		}
	}

	/**
	 * Uses the first image of each fighter's sheet (mode 0) as its portrait and lays the six
	 * portraits out in 2 rows of 3, where slot row*3+col is compared with playerIndex. The
	 * selected slot gets a red border, a shaking large copy at (64, 176) and the fighter's name.
	 */
	protected void drawFighterSelect() {  //人物选择
		if (null == portraits[0]) {
			// Portraits are loaded only while slot 0 is empty; confirming this screen and
			// loadFighterAssets both clear them again.
			for (short idx = 0; idx < rosterSize; ++idx) {
				portraits[idx] = loadImageSet(idx, (byte) 0)[0];
			}
		}
		final int left = 34; //最左边的那个头像坐标
		final int top = 40; //最上面的那个头像坐标
		final int cellW = 40;
		final int cellH = 40;
		final int padX = 8;
		final int padY = 8;
		drawBackground();
		for (int row = 0; row < 2; ++row) {
			for (int col = 0; col < 3; ++col) {
				//选中的角色边框为红色，其余为白色
				graphics.setColor(row * 3 + col == playerIndex ? 16711680
						: 16777215);
				// The selected slot's border is one pixel larger on every side: position -1 and
				// size +2.
				graphics.fillRect(
						left - 1 + col * cellW
								+ (row * 3 + col == playerIndex ? -1 : 0),
						top - 1 + row * cellH
								+ (row * 3 + col == playerIndex ? -1 : 0),
						cellW - padX
								+ (row * 3 + col == playerIndex ? 2 : 0),
						cellH - padY
								+ (row * 3 + col == playerIndex ? 2 : 0));
				graphics.setColor(16776960);
				graphics.fillRect(left + col * cellW, top + row * cellH, cellW
						- padX - 2, cellH - padY - 2);
				// Clips to the inside of the yellow box, so wider sprites are cropped to their
				// cell.
				graphics.setClip(left + 2 + col * cellW, top + 2 + row * cellH,
						cellW - padX - 4, cellH - padY - 4);
				graphics.drawImage(portraits[row * 3 + col], left + 2
						+ col * cellW + (cellW - padX) / 2 - 2, top
						+ 2 + row * cellH, Graphics.HCENTER | Graphics.TOP);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (row * 3 + col == playerIndex) {
					// randomInt(2) returns 0 or 1, so the large preview jitters by a pixel each
					// frame.
					graphics.drawImage(portraits[row * 3 + col], 64 + randomInt(2),
							176 + randomInt(2), Graphics.HCENTER
									| Graphics.BOTTOM);
					graphics.setColor(16777215);
					graphics.drawString(fighterNames[playerIndex], 112, 152,
							Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
		drawSoftKeys(1, 2);
	}

	/**
	 * Draws both fighters' first sprite frames in framed boxes, the opponent flipped, with their
	 * names, but only when frameCounter is 0. The next 15 paints draw nothing, so that picture
	 * stays on screen, and then the fight screen starts with frameCounter 0.
	 */
	protected void drawVersusIntro() {  //对阵介绍
		if (0 == frameCounter) {
			final int boxW = 24;
			final int boxH = 32;
			drawBackground();
			graphics.setColor(10040064);
			graphics.setClip(42 - boxW / 2, 104 - boxH - 2, boxW + 4, boxH + 4);
			graphics.drawImage(fighterSprites[playerIndex][0], 44, 104 - boxH,
					Graphics.HCENTER | Graphics.TOP);
			graphics.drawRect(42 - boxW / 2, 104 - boxH - 2, boxW + 3, boxH + 3);
			graphics.setColor(10040064);
			graphics.setClip(132 - boxW / 2 - 2, 104 - boxH - 2, boxW + 4, boxH + 4);
			directGraphics.drawImage(fighterSprites[opponentIndex][0], 133,
					104 - boxH + 1, Graphics.HCENTER | Graphics.TOP, facingLeft);
			graphics.drawRect(132 - boxW / 2 - 2, 104 - boxH - 2, boxW + 3, boxH + 3);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(16777215);
			graphics.drawString("对", screenWidth >> 1, 86, Graphics.HCENTER
					| Graphics.TOP);
			graphics.drawString(fighterNames[playerIndex], 50, 104 + boxH / 2,
					Graphics.HCENTER | Graphics.TOP);
			graphics.drawString(fighterNames[opponentIndex], 126, 104 + boxH / 2,
					Graphics.HCENTER | Graphics.TOP);
		}
		if (++frameCounter >= 16) {
			frameCounter = 0;
			screenId = stateBattle;
		}
	}

	/**
	 * The first paint calls loadFighterAssets, which also starts round 1. Later paints show the
	 * stage name picked by opponentIndex, so each opponent has its own stage. After 17 paints the
	 * versus screen follows.
	 */
	protected void drawStageIntro() {  //每关格斗前介绍场景
		String[] stageNames = { "黑    木    崖", "大    漠", "桃    花    岛",
				"乱    葬    岗", "太    和    殿", "绝    情    谷" };
		drawBackground();
		if (frameCounter == 0) {
			loadFighterAssets();
		} else {
			graphics.setColor(16777215);
			graphics.drawString(stageNames[opponentIndex], screenWidth >> 1, 104,
					Graphics.HCENTER | Graphics.BOTTOM);
		}
		if (++frameCounter > 16) {
			screenId = stateVersus;
			frameCounter = 0;
		}
	}

	/**
	 * Draws fixed text shifted by translate(24, 40), then subtracts the current translation so
	 * that later drawing starts at the origin again.
	 */
	protected void drawContactInfo() {  //关于页面
		drawBackground();
		graphics.translate(24, 40);
		graphics.setColor(65280);
		graphics.drawString("远山网络", 4, 18, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("服务工作室", 4, 32, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("0000-00000000", 4, 64, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("support@service.example", 4, 78, Graphics.LEFT | Graphics.TOP);
		graphics.setColor(16777215);
		graphics.drawString("客服电话与Email：", 12, 50, Graphics.LEFT | Graphics.TOP);
		graphics.setColor(65280);
		graphics.drawString("开发商：星火互动", 4, 92, Graphics.LEFT | Graphics.TOP);
		graphics.translate(-graphics.getTranslateX(), -graphics
				.getTranslateY());
		drawSoftKeys(0, 2);
	}

	protected void drawHelpPages() {  //游戏帮助页面
		String[][] pages = {
				{ "游戏简介", "    武侠巨著中", "经典人物、场景", "在手机上的完美", "再现。知道谁才", "是武林至尊吗？", "第1/9页" },
				{ "游戏操作", "前进: 5    后退: 4", "跳: 1        防御: 4", "拳: 3        腿: 6",
						"", "第2/9页" },
				{ fighterNames[0], "绣花针: 短9+3", "针刺突: 短9+6", "葵花乱舞: 长9+3",
						"超必杀: 长9+6", "第3/9页" },
				{ fighterNames[1], "\u7075\u5c61\u4e00\u6307: \u77ed9+3", "凤舞九天: 短9+6", "弹指神功: 长9+3",
						"超必杀: 长9+6", "第4/9页" },
				{ fighterNames[2], "亢龙拳: 短9+3", "降龙拳: 短9+6", "双手互搏: 长9+3",
						"超必杀: 长9+6", "第5/9页" },
				{ fighterNames[3], "摧心掌: 短9+3", "毒龙鞭: 短9+6", "九阴骨爪: 长9+3",
						"超必杀: 长9+6", "第6/9页" },
				{ fighterNames[4], "撒石灰: 短9+3", "投匕首: 短9+6", "含沙射影: 长9+3",
						"超必杀: 长9+6", "第7/9页" },
				{ fighterNames[5], "玉女拳: 短9+3", "素练金铃: 短9+6", "玉蜂之舞: 长9+3",
						"超必杀: 长9+6", "第8/9页" },
				{ "蓝鲸客服信息", "电话:", "000-00000000", "email： help@",
						"service.example", "第9/9页" } };
		drawBackground();
		for (short idx = 0; idx < pages[helpPage].length; ++idx) {
			graphics.setColor(idx == pages[helpPage].length - 1 ? 16711680
					: 16777215);
			graphics.drawString(pages[helpPage][idx], idx != pages[helpPage].length - 1
					&& idx != 0 ? 48 : screenWidth >> 1,
					48 + idx * 16, idx != pages[helpPage].length - 1
							&& idx != 0 ? Graphics.LEFT | Graphics.TOP
							: Graphics.HCENTER | Graphics.TOP);
		}
		drawSoftKeys(0, 2);
	}

	/**
	 * Label indexes: 0 blank, 1 confirm, 2 back, 3 menu, 4 exit, 5 pause. The clip is reset first,
	 * so an earlier clip never cuts the labels off.
	 */
	protected void drawSoftKeys(int left, int right) {  //绘制软键
		String[] labels = { "", "确定", "返回", "菜单", "退出", "暂停" };
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(16777215);
		graphics.drawString(labels[left], 2, screenHeight - 2,
				Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString(labels[right], screenWidth - 2, screenHeight - 2,
				Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Draws the scenery of the stage chosen by opponentIndex: colored bands, then parallax sprite
	 * layers, or a flat flash while a super move or a knockout plays. clampFighter runs first for
	 * both fighters, so the camera and positions are settled before anyone is drawn.
	 */
	protected void drawBattle() {  //绘制格斗场景
		// For each stage and layer, the (x, y) of every placement of that layer's sprite, relative
		// to the scrolled origin and battleTop.
		final short[][][][] layerPositions = {
				{
						{ { 40, 41 }, { 81, 47 }, { 40, 63 } },
						{ { -9, 56 }, { 29, 49 }, { 65, 54 }, { 118, 59 },
								{ 37, 71 } },
						{ { 2, 16 } }, { { 4, 59 } }, { { 23, 86 }, { 66, 88 } },
						{ { -15, 64 }, { 113, 64 }, { 86, 68 } } },
				{
						{ { 1, 22 }, { 64, 29 }, { -65, 29 } },
						{ { 3, 43 }, { 43, 50 } }, { { 3, 58 }, { 94, 47 } },
						{ { 32, 64 }, { 104, 61 }, { 111, 66 } },
						{ { 2, 94 }, { 72, 84 }, { 79, 87 } } },
				{
						{ { 0, 33 }, { 15, 36 }, { 73, 38 } }, { { 61, 15 } },
						{ { 0, 84 }, { 50, 84 }, { 57, 84 }, { 70, 84 } },
						{ { 0, 73 }, { 23, 72 }, { 74, 70 }, { 94, 73 } },
						{ { 1, 114 }, { 14, 121 }, { 100, 118 }, { 107, 119 } } },
				{
						{ { 9, 26 }, { 100, 32 }, { 40, 5 } }, { { 9, -26 } },
						{ { 0, 61 }, { 34, 53 }, { 99, 54 } },
						{ { 18, 52 }, { 63, 45 }, { 73, 51 }, { 96, 60 } },
						{ { 7, 66 }, { 58, 59 }, { 88, 67 }, { 108, 63 } },
						{ { 6, 111 }, { 48, 112 }, { 71, 112 }, { 106, 111 } },
						{ { 13, 121 }, { 81, 117 } } },
				{
						{ { 20, 11 }, { 60, 18 }, { 90, 23 } },
						{ { 16, 28 }, { 0, 39 }, { 49, 39 }, { 84, 38 } },
						{ { 0, 60 }, { 32, 60 }, { 64, 60 }, { 96, 60 },
								{ 128, 60 }, { 160, 60 } },
						{ { 27, 0 }, { 27, 32 }, { 91, 0 }, { 91, 32 } },
						{ { 25, 64 }, { 89, 64 } }, { { 0, 119 }, { 64, 119 },
								{ 128, 119 } } },
				{
						{ { 0, 45 }, { 14, 21 }, { 48, 43 }, { 30, 25 },
								{ 62, 47 }, { 88, 31 }, { 98, 51 } },
						{ { 60, 65 } }, { { 0, 52 }, { 35, 60 }, { 23, 64 },
								{ 73, 57 }, { 90, 64 } },
						{ { 9, 93 }, { 5, 102 }, { 56, 83 } },
						{ { 11, 80 }, { 15, 82 } } } };
		// For each stage and layer, the sprite width used only by the visibility test.
		final short[][] layerWidths = { { 43, 39, 46, 46, 26, 42 },
				{ 73, 59, 39, 13, 13 }, { 48, 28, 7, 36, 11 },
				{ 20, 20, 25, 22, 15, 15, 21 }, { 19, 45, 32, 13, 17, 64 },
				{ 29, 33, 38, 20, 12 } };
		// Layers below the first value scroll at 1/6 of the camera, layers above the second value
		// scroll with the camera, and the rest scroll at 1/3.
		final short[][] layerRange = { { 2, 1 }, { 1, 2 }, { 2, 3 }, { 3, 4 },
				{ 2, 1 }, { 1, 0 } };
		// A near layer listed here can end the scenery drawing early on some frames; see the check
		// inside the near-layer loop.
		final short[][] skipLayers = { { 12 }, { 12 }, { 1 }, { 0 }, { 20 }, { 20 } };
		// For each stage, the colors of the horizontal bands from top to bottom.
		final int[][] layerColors = {
				{ 13428468, 11459572, 13428468, 11459572, 13428468, 11459572,
						9422049, 11459572, 9422049, 8615531 },
				{ 13097696, 12176851, 11846342, 15046976, 15837008, 15775329 },
				{ 12842751, 14155775, 15269118, 14155775, 8243441, 6468318,
						4101828, 10262609 }, { 0, 1902592, 4067328, 4067328 },
				{ 12248831, 9623551, 9878221, 16759654, 16744267, 9878221 },
				{ 16252927, 13759482, 16252927, 13759482, 16252927, 13759482,
						10605293, 13759482, 10605293, 13759482, 10605293,
						13352332 } };
		// Band edges relative to battleTop. Band i spans layerY[i] to layerY[i+1], so each row has
		// one more entry than its color row and ends at screenHeight; stage 0's first band covers
		// 0–12.
		final int[][] layerY = {
				{ 0, 12, 13, 14, 15, 16, 54, 55, 56, 89, screenHeight },
				{ 0, 16, 31, 50, 83, 100, screenHeight },
				{ 0, 18, 32, 41, 46, 62, 73, 88, screenHeight },
				{ 0, 93, 100, 109, screenHeight },
				{ 0, 55, 76, 91, 95, 120, screenHeight },
				{ 0, 22, 23, 25, 26, 27, 47, 48, 51, 52, 53, 76, screenHeight } };
		// Clamping before drawing means the scenery and both sprites use the same cameraX within a
		// paint.
		clampFighter(playerIndex);
		clampFighter(opponentIndex);
		clearScreen(10053120);
		if (fighterState[playerIndex][7] == 1
				|| fighterState[opponentIndex][7] == 1) {
			//超必杀时背景闪烁
			graphics.setColor(modulo(fighterState[playerIndex][10], 4) < 2 ? 0
					: 16711680);
			graphics.fillRect(0, battleTop, screenWidth, 128);
		} else if ((fighterState[playerIndex][2] == 12 && modulo(
				fighterState[playerIndex][3], 2) == 0)
				|| (fighterState[opponentIndex][2] == 12 && modulo(
						fighterState[opponentIndex][3], 2) == 0)) {
			// While either fighter plays the knockout action 12, the fight area turns white on
			// even frames.
			graphics.setColor(16777215);
			graphics.fillRect(0, battleTop, screenWidth, 128);
		} else {
			// Normal case: the bands and layers are all clipped to the 128-pixel fight area.
			short opp = opponentIndex;
			graphics.setClip(0, battleTop, screenWidth, 128);
			for (short band = 0; band < layerColors[opp].length; ++band) {
				graphics.setColor(layerColors[opp][band]);
				graphics.fillRect(0, battleTop + layerY[opp][band], screenWidth,
						layerY[opp][band + 1] - layerY[opp][band]);
			}
			graphics.setClip(0, battleTop, screenWidth, 128);
			// The loop runs over layerImages, so the stage's image set must have one entry per row
			// of layerPositions and layerWidths.
			for (short layer = 0; layer < layerImages.length; ++layer) {
				if (layer < layerRange[opp][0]) {
					//远景：滚动速度为镜头的1/6
					for (short part = 0; part < layerPositions[opp][layer].length; ++part) {
						for (short copy = 0; copy < 2; ++copy) {
							// A placement is drawn only if its left or right edge lies strictly
							// inside the screen. For example, cameraX -264 gives a far offset of
							// -44, so a part at x 40 in copy 1 lands at -44+176+40 = 172 and is
							// drawn.
							if ((cameraX / 6 + copy * screenWidth + layerPositions[opp][layer][part][0] < screenWidth
									&& cameraX / 6 + copy * screenWidth + layerPositions[opp][layer][part][0] > 0)
									|| (cameraX / 6 + copy * screenWidth + layerPositions[opp][layer][part][0]
											+ layerWidths[opp][layer] < screenWidth
											&& cameraX / 6 + copy * screenWidth + layerPositions[opp][layer][part][0]
													+ layerWidths[opp][layer] > 0)) {
								graphics.drawImage(layerImages[layer],
										cameraX / 6 + copy * screenWidth + layerPositions[opp][layer][part][0],
										battleTop + layerPositions[opp][layer][part][1],
										Graphics.LEFT | Graphics.TOP);
							}
						}
					}
				} else if (layer > layerRange[opp][1]) {
					//近景：与镜头同步滚动
					for (short part = 0; part < layerPositions[opp][layer].length; ++part) {
						// Near layers repeat four times, covering the whole 704-pixel world.
						for (short copy = 0; copy < 4; ++copy) {
							for (short skip = 0; skip < skipLayers[opp].length; ++skip) {
								// If this layer is listed in skipLayers, then on tick 1 with a
								// one-in-four chance the method returns, so this layer and all
								// later layers are missing from that frame.
								if (layer == skipLayers[opp][skip]
										&& fighterState[playerIndex][10] == 1
										&& randomInt(4) == 1) {
									return;
								}
							}
							if ((cameraX + copy * screenWidth + layerPositions[opp][layer][part][0] < screenWidth
									&& cameraX + copy * screenWidth + layerPositions[opp][layer][part][0] > 0)
									|| (cameraX + copy * screenWidth + layerPositions[opp][layer][part][0]
											+ layerWidths[opp][layer] < screenWidth
											&& cameraX + copy * screenWidth + layerPositions[opp][layer][part][0]
													+ layerWidths[opp][layer] > 0)) {
								graphics.drawImage(layerImages[layer],
										cameraX + copy * screenWidth + layerPositions[opp][layer][part][0],
										battleTop + layerPositions[opp][layer][part][1],
										Graphics.LEFT | Graphics.TOP);
							}
						}
					}
				} else {
					//中景：滚动速度为镜头的1/3
					for (short part = 0; part < layerPositions[opp][layer].length; ++part) {
						// Middle layers repeat twice like the far ones but move at 1/3 of the
						// camera.
						for (short copy = 0; copy < 2; ++copy) {
							if ((cameraX / 3 + copy * screenWidth + layerPositions[opp][layer][part][0] < screenWidth
									&& cameraX / 3 + copy * screenWidth + layerPositions[opp][layer][part][0] > 0)
									|| (cameraX / 3 + copy * screenWidth + layerPositions[opp][layer][part][0]
											+ layerWidths[opp][layer] < screenWidth
											&& cameraX / 3 + copy * screenWidth + layerPositions[opp][layer][part][0]
													+ layerWidths[opp][layer] > 0)) {
								graphics.drawImage(layerImages[layer],
										cameraX / 3 + copy * screenWidth + layerPositions[opp][layer][part][0],
										battleTop + layerPositions[opp][layer][part][1],
										Graphics.LEFT | Graphics.TOP);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Keeps the camera following the player and both fighters inside the world. When the player's
	 * x leaves the screen, the camera moves 4 pixels. When any fighter's body edge crosses a
	 * screen edge, the camera moves 2 pixels, until it reaches -528 or 0, where the fighter is
	 * pinned to that world edge instead. The final checks clamp x to [0, 704 - width] facing right
	 * or [width, 704] facing left.
	 */
	protected void clampFighter(short fighter) {  //镜头跟随并限制角色位置
		if (fighter == playerIndex
				&& fighterState[fighter][0] + cameraX < 0) {
			cameraX += 4;
		}
		if (fighter == playerIndex
				&& fighterState[fighter][0] + cameraX > screenWidth) {
			cameraX -= 4;
		}
		// The body's right edge on screen is x + width when facing right, and x itself when facing
		// left.
		if ((fighterState[fighter][6] == 0 ? fighterState[fighter][0]
				+ fighterState[fighter][4] + cameraX : fighterState[fighter][0]
				+ cameraX) > screenWidth) {
			// At -526 or lower another 2-pixel step would reach or pass the -528 limit, so the
			// camera is set to -528 and the fighter is held at the world's right end.
			if (cameraX <= -526) {
				cameraX = -528;
				fighterState[fighter][0] = (fighterState[fighter][6] == 0 ? worldWidth - fighterState[fighter][4]
						: worldWidth);
			} else {
				cameraX -= 2;
			}
		} else if ((fighterState[fighter][6] == 0 ? cameraX
				+ fighterState[fighter][0] : cameraX - fighterState[fighter][4]
				+ fighterState[fighter][0]) <= 0) {
			// Mirror of the right side: the body's left edge is x when facing right and x - width
			// when facing left.
			if (cameraX >= 0) {
				cameraX = 0;
				fighterState[fighter][0] = (fighterState[fighter][6] == 0 ? 0
						: fighterState[fighter][4]);
			} else {
				cameraX += 2;
			}
		}
		if (fighterState[fighter][6] == 0) {
			if (fighterState[fighter][0] <= 0) {
				fighterState[fighter][0] = 0;
			} else if (fighterState[fighter][0] >= worldWidth
					- fighterState[fighter][4]) {
				fighterState[fighter][0] = worldWidth - fighterState[fighter][4];
			}
			if (cameraX >= 0) {
				cameraX = 0;
			}
		} else {
			if (fighterState[fighter][0] <= fighterState[fighter][4]) {
				fighterState[fighter][0] = fighterState[fighter][4];
			} else if (fighterState[fighter][0] >= worldWidth) {
				fighterState[fighter][0] = worldWidth;
			}
			if (cameraX <= -528) {
				cameraX = -528;
			}
		}
	}

	/**
	 * Advances one fighter by one frame and draws it. In order: end or loop the action, read the
	 * sprite size, move by the frame's step, clamp, snap to the ground, turn around if the
	 * fighters crossed, draw the shadow, sprite and any move effect, play sounds, advance the
	 * frame, and step a running super move.
	 */
	protected void updateFighter(short fighter) {  //更新并绘制角色
		// For each fighter, the sideways step of each of the nine jump frames, used only while
		// column 23 requests a sideways jump.
		short[][] gapTable = {
				{ 7, 7, 9, 9, 11, 9, 9, 7, 7 },
				{ 7, 7, 9, 9, 11, 9, 9, 7, 7 },
				{ 5, 5, 7, 7, 9, 7, 7, 5, 5 },
				{ 7, 7, 9, 9, 11, 9, 9, 7, 7 },
				{ 5, 5, 7, 7, 9, 7, 7, 5, 5 },
				{ 7, 7, 9, 9, 11, 9, 9, 7, 7 } };
		int dir = fighterState[fighter][6] == 0 ? 1 : -1;
		// Past the last frame, a knockout (action 12) holds on its final frame and ends live
		// fighting with battlePhase 3. Every other action returns to idle.
		if (fighterState[fighter][3] >= frameIndices[fighter][fighterState[fighter][2]].length) {
			if (fighterState[fighter][2] == 12) {
				battlePhase = 3;
				this.frameDelay = 80;
				fighterState[fighter][3] = frameIndices[fighter][fighterState[fighter][2]].length - 1;
			} else {
				// When a walk ends, idle's first frame takes over that walk's first step, so a
				// direction held between repeated walk actions keeps the fighter moving. Any other
				// action leaves idle with no step.
				if (fighterState[fighter][2] == 1) {
					frameOffsets[fighter][0][0][0] = frameOffsets[fighter][1][0][0];
				} else if (fighterState[fighter][2] == 2) {
					frameOffsets[fighter][0][0][0] = frameOffsets[fighter][2][0][0];
				} else {
					frameOffsets[fighter][0][0][0] = 0;
				}
				fighterState[fighter][3] = 0;
				fighterState[fighter][2] = 0;
				// 500000 marks no attack in progress, so in resolveCollisions any real attack
				// start time counts as earlier and wins.
				fighterState[fighter][13] = 500000;
				fighterState[fighter][23] = 0;
				setHitBox(fighter, 0, 0, 0, 0, 0);
			}
		}
		// Columns 4 and 5 always describe the frame about to be drawn; clampFighter, the collision
		// tests and the effects read them.
		fighterState[fighter][4] = fighterSprites[fighter][frameIndices[fighter][fighterState[fighter][2]][fighterState[fighter][3]]].getWidth();
		fighterState[fighter][5] = fighterSprites[fighter][frameIndices[fighter][fighterState[fighter][2]][fighterState[fighter][3]]].getHeight();
		// Actions 4 and up are authored facing right and multiplied by dir. Idle and walking (0–2)
		// move in world direction whatever the facing. The jump moves by gapTable according to
		// column 23: 1 right, 2 left, 0 or 3 straight up.
		if (fighterState[fighter][2] >= 4) {
			fighterState[fighter][0] += frameOffsets[fighter][fighterState[fighter][2]][fighterState[fighter][3]][0] * dir;
		} else if (fighterState[fighter][2] == 3) {
			switch (fighterState[fighter][23]) {
			case 1:
				fighterState[fighter][0] += gapTable[fighter][fighterState[fighter][3]];
				break;
			case 2:
				fighterState[fighter][0] -= gapTable[fighter][fighterState[fighter][3]];
				break;
			default:
				break;
			}
		} else {
			fighterState[fighter][0] += frameOffsets[fighter][fighterState[fighter][2]][fighterState[fighter][3]][0];
		}
		// Facing right, x stays between 0 and 704 minus the opponent's width. Facing left, x stays
		// at least this fighter's width plus the opponent's width.
		if (fighterState[fighter][6] == 0) {
			fighterState[fighter][0] = (fighterState[fighter][0] <= 0 ? 0
					: fighterState[fighter][0] >= worldWidth
							- fighterState[opponentOf(fighter)][4] ? worldWidth
							- fighterState[opponentOf(fighter)][4]
							: fighterState[fighter][0]);
		} else {
			fighterState[fighter][0] = (fighterState[fighter][0] <= fighterState[fighter][4]
					+ fighterState[opponentOf(fighter)][4] ? fighterState[fighter][4]
					+ fighterState[opponentOf(fighter)][4]
					: fighterState[fighter][0]);
		}
		// Vertical steps add up across an action. The jump's dy values 0, -20, -12, -8, -8, 0, 12,
		// 16, 20 sum to 0, rising 48 pixels by frame 4 and landing back on groundY.
		fighterState[fighter][1] += frameOffsets[fighter][fighterState[fighter][2]][fighterState[fighter][3]][1];
		// These snaps force exact ground contact on the last jump frame and on frame length-8 of
		// actions 11 and 12, which is frame 5 of their 13.
		if (fighterState[fighter][2] == 3
				&& fighterState[fighter][3] == frameIndices[fighter][fighterState[fighter][2]].length - 1) {
			fighterState[fighter][1] = groundY;
		}
		if (fighterState[fighter][2] == 11
				&& fighterState[fighter][3] == frameIndices[fighter][fighterState[fighter][2]].length - 8) {
			fighterState[fighter][1] = groundY;
		}
		if (fighterState[fighter][2] == 12
				&& fighterState[fighter][3] == frameIndices[fighter][fighterState[fighter][2]].length - 8) {
			fighterState[fighter][1] = groundY;
		}
		if (fighterState[fighter][2] == 0) {
			fighterState[fighter][1] = groundY;
		}
		//两人交换位置时转身
		if (fighterState[fighter][2] <= 3
				&& fighterState[opponentOf(fighter)][2] <= 3
				&& (fighterState[fighter][6] == 0 ? fighterState[fighter][0]
						+ fighterState[fighter][4] / 2 : fighterState[fighter][0]
						- fighterState[fighter][4] / 2) > (fighterState[opponentOf(fighter)][6] == 0 ? fighterState[opponentOf(fighter)][0]
						+ fighterState[opponentOf(fighter)][4] / 2
						: fighterState[opponentOf(fighter)][0]
								- fighterState[opponentOf(fighter)][4] / 2)
				&& fighterState[fighter][6] == 0) {
			// Checked only for a fighter facing right whose center has passed the opponent's
			// center while both are in actions 0–3. Flipping changes what x means, so each x moves
			// by its own width: width 30 at x 300 becomes a right edge at 330.
			fighterState[fighter][6] = facingLeft;
			fighterState[fighter][0] += fighterState[fighter][4];
			fighterState[opponentOf(fighter)][6] = 0;
			fighterState[opponentOf(fighter)][0] -= fighterState[opponentOf(fighter)][4];
			// dir is recomputed so the shadow and effects below use the new facing.
			dir = fighterState[fighter][6] == 0 ? 1 : -1;
		}
		//影子
		graphics.setColor(6710886);
		// The 18×8 shadow is centered under the sprite: its left is x + dir*width/2 - 9.
		graphics.fillArc(fighterState[fighter][0] + cameraX + dir * fighterState[fighter][4] / 2 - 9, groundY - 4, 18, 8, 0, 360);
		// Anchored LEFT when facing right and RIGHT when facing left, matching what x means;
		// column 6 doubles as the flip transform.
		directGraphics.drawImage(fighterSprites[fighter][frameIndices[fighter][fighterState[fighter][2]][fighterState[fighter][3]]], fighterState[fighter][0] + cameraX,
				fighterState[fighter][1], (fighterState[fighter][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM, fighterState[fighter][6]);
		// Defaults used when no case below matches the current frame: sprite 0 drawn 100 pixels
		// behind and below the usual effect spot.
		int frameNumber = 0, drawOffsetX = -100, drawOffsetY = -100;
		// Special-move effects per roster index while column 22 is on. The numbers are sprite
		// indexes and pixel offsets for that fighter's sheet; each drawMoveEffect call also
		// records the effect as the hit rectangle.
		if (fighterState[fighter][22] == 1) {
			switch (fighter) {
			case 0:
				switch (fighterState[fighter][2]) {
				case 6:
					// Fighter 0, action 6: sprite 13 travels 24 pixels further ahead on each
					// frame, 24 pixels above the feet.
					drawMoveEffect(fighter, dir, 13, fighterState[fighter][3] * 24, 24);
					break;
				default:
					break;
				}
				break;
			case 1:
				switch (fighterState[fighter][2]) {
				case 6:
					// The first two frames show a charge sprite beside the fighter without
					// recording a hitbox. From frame 2 the effect moves 16 pixels per frame.
					if (fighterState[fighter][3] < 2) {
						directGraphics.drawImage(fighterSprites[fighter][13 + fighterState[fighter][3]], fighterState[fighter][0] + cameraX + dir * (fighterState[fighter][4] - 10), fighterState[fighter][1] - fighterState[fighter][4] / 2,
								(fighterState[fighter][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.VCENTER, fighterState[fighter][6]);
					} else {
						drawMoveEffect(fighter, dir, 9, (fighterState[fighter][3] + 1) * 16, 20);
					}
					break;
				case 7:
					// On odd frames offY 1000 places the effect and its hitbox 1000 pixels up, so
					// it can touch the opponent only on even frames.
					drawMoveEffect(fighter, dir, 7, fighterState[fighter][3] * 12, modulo(fighterState[fighter][3], 2) == 0 ? 0 : 1000);
					break;
				case 8:
					// Sprites 13 and 14 alternate beside the fighter while the effect cycles
					// through 48, 72, 96 and 120 pixels ahead.
					directGraphics.drawImage(fighterSprites[fighter][13 + modulo(fighterState[fighter][3], 2)], fighterState[fighter][0] + cameraX + dir * (fighterState[fighter][4] - 10), fighterState[fighter][1] - fighterState[fighter][4] / 2,
							(fighterState[fighter][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.VCENTER, fighterState[fighter][6]);
					drawMoveEffect(fighter, dir, 9, (modulo(fighterState[fighter][3], 4) + 2) * 24, 20);
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (fighterState[fighter][2]) {
				case 7:
					drawMoveEffect(fighter, dir, 15, fighterState[fighter][3] * 16, 12);
					break;
				case 8:
					// Sprites 17 and 18 alternate 31 pixels ahead, drawn at heights 21 and 5
					// respectively.
					drawMoveEffect(fighter, dir, 17 + modulo(fighterState[fighter][3], 2), 31,
							modulo(fighterState[fighter][3], 2) == 0 ? 21 : 5);
					break;
				default:
					break;
				}
				break;
			case 3:
				switch (fighterState[fighter][2]) {
				case 7:
					// Fighter 3, action 7 chooses the sprite and offset per frame; frames above 7
					// keep the defaults.
					switch (fighterState[fighter][3]) {
					case 0:
						frameNumber = 8;
						drawOffsetX = 0;
						drawOffsetY = 28;
						break;
					case 1:
					case 2:
					case 3:
					case 4:
						frameNumber = 13;
						drawOffsetX = 19;
						drawOffsetY = 16;
						break;
					case 5:
						frameNumber = 9;
						drawOffsetX = 22;
						drawOffsetY = 23;
						break;
					case 6:
					case 7:
						frameNumber = 8;
						drawOffsetX = 0;
						drawOffsetY = 28;
						break;
					default:
						break;
					}
					drawMoveEffect(fighter, dir, frameNumber, drawOffsetX, drawOffsetY);
					break;
				case 8:
					// Random extra of 0–3 pixels forward and 0–9 pixels up makes the effect shake.
					drawMoveEffect(fighter, dir, 15 + modulo(fighterState[fighter][3], 2),
							40 + modulo(fighterState[fighter][3], 4) * 10 + randomInt(4),
							22 + randomInt(10));
					break;
				default:
					break;
				}
				break;
			case 4:
				switch (fighterState[fighter][2]) {
				case 6:
					// Fighter 4, action 6: the effect moves further out over six frames, 13 to 60
					// pixels, switching from sprite 4 to sprite 8.
					switch (fighterState[fighter][3]) {
					case 0:
						frameNumber = 4;
						drawOffsetX = 13;
						drawOffsetY = 6;
						break;
					case 1:
					case 2:
						frameNumber = 4;
						drawOffsetX = 33;
						drawOffsetY = 6;
						break;
					case 3:
					case 4:
						frameNumber = 8;
						drawOffsetX = 41;
						drawOffsetY = 5;
						break;
					case 5:
						frameNumber = 8;
						drawOffsetX = 60;
						drawOffsetY = 10;
						break;
					default:
						break;
					}
					drawMoveEffect(fighter, dir, frameNumber, drawOffsetX, drawOffsetY);
					break;
				case 7:
					// Frames 1–6 cycle sprites 6, 7, 11 twice. Frame 0 and later frames keep
					// sprite index 0, and the offset grows 18 pixels per frame.
					switch (fighterState[fighter][3]) {
					case 1:
					case 4:
						frameNumber = 6;
						break;
					case 2:
					case 5:
						frameNumber = 7;
						break;
					case 3:
					case 6:
						frameNumber = 11;
						break;
					default:
						break;
					}
					drawMoveEffect(fighter, dir, frameNumber, fighterState[fighter][3] * 18, 7);
					break;
				case 8:
					drawMoveEffect(fighter, dir, 3, fighterState[fighter][3] * 24, 7);
					break;
				default:
					break;
				}
				break;
			case 5:
				switch (fighterState[fighter][2]) {
				case 7:
					// Fighter 5: sprites alternate each frame while the effect advances 16 pixels
					// per frame.
					drawMoveEffect(fighter, dir, 12 + modulo(fighterState[fighter][3], 2),
							fighterState[fighter][3] * 16, 13);
					break;
				case 8:
					drawMoveEffect(fighter, dir, modulo(fighterState[fighter][3], 2) == 0 ? 9 : 15,
							fighterState[fighter][3] * 16, 0);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		// Landing sound on frames 5 and 9 of actions 11 and 12, and on frame 8, the jump's last;
		// stopAll first so sounds do not stack.
		if (fighterState[fighter][2] > 10
				&& (fighterState[fighter][3] == 5 || fighterState[fighter][3] == 9)
				&& !soundOff) {
			sound.stopAll();
			sound.playLandingSound();
		}
		if (fighterState[fighter][2] == 3 && fighterState[fighter][3] == 8 && !soundOff) {
			sound.stopAll();
			sound.playLandingSound();
		}
		// Advancing after drawing means that once the last frame has been shown, the next call's
		// end check sees a frame number equal to the length.
		++fighterState[fighter][3];
		// During a super move the fighter follows comboNext: step 0 is the idle it started in,
		// then seven more actions. Each step clears column 19 so it can damage again. After step 8
		// the fighter idles at the x saved in column 9 and the opponent is knocked down with
		// action 11.
		if (fighterState[fighter][7] == 1) {
			//超必杀连续动作序列
			short[][] comboNext = {
					{ 0, 6, 4, 6, 5, 8, 5, 8 },
					{ 0, 4, 5, 6, 4, 8, 4, 8 },
					{ 0, 4, 5, 6, 4, 7, 4, 7 },
					{ 0, 5, 6, 5, 4, 8, 4, 8 },
					{ 0, 4, 5, 6, 4, 8, 4, 8 },
					{ 0, 6, 4, 7, 5, 8, 5, 8 } };
			// Keeps the fighter in front of the opponent at 1.25 opponent widths: with width 32
			// and dir 1, x becomes the opponent's x minus 40.
			fighterState[fighter][0] = fighterState[opponentOf(fighter)][0] - dir * (fighterState[opponentOf(fighter)][4] + fighterState[opponentOf(fighter)][4] / 4);
			if (fighterState[fighter][3] == frameIndices[fighter][fighterState[fighter][2]].length) {
				fighterState[fighter][3] = 0;
				fighterState[fighter][19] = 0;
				fighterState[fighter][22] = 1;
				++fighterState[fighter][8];
				// comboNext has 8 steps, so the chain ends when column 8 reaches 8.
				if (fighterState[fighter][8] == comboNext[fighter].length) {
					fighterState[fighter][7] = 0;
					fighterState[fighter][8] = 0;
					fighterState[fighter][2] = 0;
					fighterState[fighter][0] = fighterState[fighter][9];
					fighterState[fighter][19] = 0;
					fighterState[opponentOf(fighter)][2] = 11;
					fighterState[opponentOf(fighter)][3] = 0;
				} else {
					fighterState[fighter][2] = comboNext[fighter][fighterState[fighter][8]];
				}
			}
		}
	}

	/**
	 * Draws one effect sprite offX pixels ahead of the fighter (mirrored by dir), with its bottom
	 * offY above the fighter's bottom, and records the sprite's screen rectangle as hitbox kind 1.
	 * Facing left the sprite is right-anchored, so the rectangle's left is the anchor minus the
	 * width. The rectangle includes cameraX, the same screen space resolveCollisions uses for
	 * bodies.
	 */
	protected void drawMoveEffect(int fighter,
									int dir, int frame, int offX, int offY) {  //绘制招式特效并记录其攻击范围
		directGraphics.drawImage(
				fighterSprites[fighter][frame],
				fighterState[fighter][0] + cameraX + dir * offX,
				fighterState[fighter][1] - offY,
				Graphics.BOTTOM
						| (fighterState[fighter][6] == 0 ? Graphics.LEFT
								: Graphics.RIGHT), fighterState[fighter][6]);
		setHitBox(
				fighter,
				1,
				(fighterState[fighter][6] == 0 ? (fighterState[fighter][0]
						+ cameraX + dir * offX) : (fighterState[fighter][0]
						+ cameraX + dir * offX - fighterSprites[fighter][frame]
						.getWidth())),
				(fighterState[fighter][1] - offY)
						- fighterSprites[fighter][frame].getHeight(),
				fighterSprites[fighter][frame].getWidth(),
				fighterSprites[fighter][frame].getHeight());
	}

	/**
	 * Draws the impact mark requested in column 20: 1 draws overlay image 7, 2 draws an ARGB
	 * ellipse with a sound. For an effect hitbox the mark is centered on its rectangle and the
	 * effect ends; otherwise the position comes from hitTable. Column 20 is cleared either way.
	 */
	protected void drawHitEffects(short fighter) {  //绘制出击效果
		// For each fighter and sprite index, {x, y, w, h} of the striking part, measured from the
		// sprite's anchor edge and top. h 0 means the frame has no strike point.
		short[][][] hitTable = {
				{ { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
				{ 0, 0, 0, 0 }, { 0, 0, 0, 0 },
				{ 0, 0, 0, 0 }, { 0, 0, 27, 44 },
				{ 0, 0, 32, 44 }, { 0, 0, 0, 0 },
				{ 17, 2, 32, 30 }, { 17, 0, 24, 32 },
				{ 26, 0, 8, 35 }, { 24, 0, 29, 35 },
				{ 0, 0, 0, 0 }, { 0, 0, 59, 3 } },
				{ { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
				{ 0, 0, 0, 0 }, { 0, 0, 0, 0 },
				{ 0, 0, 0, 0 }, { 13, 0, 29, 36 },
				{ 16, 0, 29, 35 }, { 13, 0, 22, 35 },
				{ 0, 0, 0, 0 }, { 0, 0, 14, 3 },
				{ 16, 0, 24, 35 }, { 0, 0, 0, 0 },
				{ 16, 0, 30, 33 }, { 0, 0, 30, 21 },
				{ 0, 0, 22, 29 } },
				{ { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
				{ 0, 0, 0, 0 }, { 0, 0, 0, 0 },
				{ 0, 0, 0, 0 }, { 17, 5, 23, 26 },
				{ 0, 0, 0, 0 }, { 23, 3, 22, 22 },
				{ 13, 7, 22, 17 }, { 0, 0, 0, 0 },
				{ 0, 0, 0, 0 }, { 0, 0, 0, 0 },
				{ 6, 0, 16, 48 }, { 0, 0, 0, 0 },
				{ 0, 0, 0, 0 }, { 8, 0, 17, 28 },
				{ 0, 0, 15, 13 }, { 0, 0, 21, 11 } },
				{ { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
				{ 0, 0, 0, 0 }, { 13, 5, 20, 15 },
				{ 0, 0, 9, 14 }, { 0, 0, 0, 0 },
				{ 0, 0, 50, 31 }, { 0, 0, 0, 0 },
				{ 0, 0, 26, 16 }, { 0, 0, 25, 30 },
				{ 0, 0, 0, 0 }, { 4, 0, 24, 22 },
				{ 16, 3, 24, 20 }, { 0, 0, 61, 6 },
				{ 0, 0, 0, 0 }, { 0, 0, 20, 20 },
				{ 0, 0, 20, 20 } },
				{ { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
				{ 0, 0, 0, 0 }, { 0, 0, 53, 21 },
				{ 0, 0, 29, 22 }, { 29, 0, 7, 29 },
				{ 0, 0, 22, 29 }, { 0, 0, 29, 22 },
				{ 0, 0, 33, 33 }, { 21, 0, 30, 18 },
				{ 0, 0, 0, 0 }, { 0, 0, 22, 29 },
				{ 0, 0, 0, 0 }, { 18, 9, 27, 14 },
				{ 0, 0, 0, 0 } },
				{ { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
				{ 0, 0, 0, 0 }, { 0, 0, 0, 0 },
				{ 22, 10, 8, 11 }, { 14, 11, 26, 13 },
				{ 0, 0, 0, 0 }, { 0, 0, 0, 0 },
				{ 5, 0, 34, 39 }, { 0, 0, 23, 17 },
				{ 0, 0, 27, 35 }, { 0, 0, 29, 34 },
				{ 0, 0, 15, 14 }, { 0, 0, 15, 14 },
				{ 0, 0, 25, 36 }, { 0, 0, 22, 16 },
				{ 0, 0, 0, 0 }, { 21, 7, 22, 28 } } };
		int dir = fighterState[fighter][6] == 0 ? 1 : -1;
		// updateFighter has already advanced column 3 in this paint, so the frame just drawn is
		// one back: 3 gives 2, and 0 stays 0.
		int frameBack = (fighterState[fighter][3] - 1) < 0 ? 0 : (fighterState[fighter][3] - 1);
		if (fighterState[fighter][14] == 1) {
			if (fighterState[fighter][20] == 1) {
				drawGuardIcon(fighterState[fighter][15]
						+ fighterState[fighter][17] / 2,
						fighterState[fighter][16]
								+ fighterState[fighter][18] / 2);
			} else if (fighterState[fighter][20] == 2) {
				drawHitSpark(fighterState[fighter][15]
						+ fighterState[fighter][17] / 2,
						fighterState[fighter][16]
								+ fighterState[fighter][18] / 2, -858993460);
			}
			// The effect ends on contact. Kind 0 returns the fighter to a body hitbox, and with
			// the move effect off updateFighter stops drawing and re-recording it.
			fighterState[fighter][14] = 0;
			fighterState[fighter][22] = 0;
		} else if (hitTable[fighter][frameIndices[fighter][fighterState[fighter][2]][frameBack]][3] != 0) {
			if (fighterState[fighter][20] == 1) {
				// The mark goes at the far end of the strike part, x + dir*(x + w), halfway down
				// its height.
				drawGuardIcon(
						cameraX
								+ fighterState[fighter][0]
								+ dir * hitTable[fighter][frameIndices[fighter][fighterState[fighter][2]][frameBack]][0]
								+ dir * hitTable[fighter][frameIndices[fighter][fighterState[fighter][2]][frameBack]][2],
						fighterState[fighter][1]
								- fighterState[fighter][5]
								+ hitTable[fighter][frameIndices[fighter][fighterState[fighter][2]][frameBack]][1]
								+ hitTable[fighter][frameIndices[fighter][fighterState[fighter][2]][frameBack]][3] / 2);
			} else if (fighterState[fighter][20] == 2) {
				drawHitSpark(
						cameraX
								+ fighterState[fighter][0]
								+ dir * hitTable[fighter][frameIndices[fighter][fighterState[fighter][2]][frameBack]][0]
								+ dir * hitTable[fighter][frameIndices[fighter][fighterState[fighter][2]][frameBack]][2],
						fighterState[fighter][1]
								- fighterState[fighter][5]
								+ hitTable[fighter][frameIndices[fighter][fighterState[fighter][2]][frameBack]][1]
								+ hitTable[fighter][frameIndices[fighter][fighterState[fighter][2]][frameBack]][3] / 2,
						1717986918);
			}
		}
		// Cleared unconditionally, so each mark shows for a single frame.
		fighterState[fighter][20] = 0;
	}

	/**
	 * Centers overlay image 7 on the given point.
	 */
	protected void drawGuardIcon(int x, int y) {
		graphics.drawImage(overlayImages[7], x, y,
				Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * The color is an ARGB value set through DirectGraphics, so the 12×18 ellipse is filled with
	 * its alpha; the spark sound plays unless sound is off.
	 */
	protected void drawHitSpark(int x, int y, int color) {  //绘制击中光效
		graphics.setClip(0, 0, screenWidth, screenHeight);
		directGraphics.setARGBColor(color);
		graphics.fillArc(x - 6, y - 8, 12, 18, 0, 360);
		if (!soundOff) {
			sound.stopAll();
			sound.playSparkSound();
		}
	}

	/**
	 * Draws health, power, portraits, round-win marks and the timer. Health is scaled to 74 pixels
	 * over fullHealth. The red bar shows health plus the trail in column 21, and the yellow bar
	 * drawn over it shows health alone, so the red tail shrinks after a hit: health 60 with trail
	 * 6 gives red 48 and yellow 44 pixels. The opponent's bars grow from the right.
	 */
	protected void drawBattleHud() {  //格斗状态栏
		int bw = 77;
		int bh = 7;
		int x1 = 0;
		int y1 = 32;
		int bw2 = 77;
		int bh2 = 7;
		int x2 = screenWidth - bw2 - 1;
		int y2 = 32;
		int pw = 77;
		int ph = 7;
		int px1 = 0;
		int py1 = screenHeight - ph - 18;
		int pw2 = 77;
		int ph2 = 7;
		int px2 = screenWidth - pw2 - 1;
		int py2 = screenHeight - ph2 - 18;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// The trail shrinks by one per paint and never goes below 0.
		fighterState[playerIndex][21]--;
		fighterState[playerIndex][21] = fighterState[playerIndex][21] <= 0 ? 0
				: fighterState[playerIndex][21];
		fighterState[opponentIndex][21]--;
		fighterState[opponentIndex][21] = fighterState[opponentIndex][21] <= 0 ? 0
				: fighterState[opponentIndex][21];
		graphics.drawImage(hudImages[1], 0, py1 + 6, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(hudImages[0], 0, y1 - 38, Graphics.LEFT | Graphics.TOP);
		//血条
		graphics.setColor(16777215);
		graphics.fillRect(x1 + 1, y1 + 1, bw - 1, bh - 1);
		graphics.fillRect(x2 + 1, y2 + 1, bw2 - 1, bh2 - 1);
		graphics.setColor(16711680);
		graphics.fillRect(x1 + 2, y1 + 2,
				(fighterState[playerIndex][11] + fighterState[playerIndex][21]) * (bw - 3) / fullHealth, bh - 3);
		graphics.fillRect(x2 - 1 + bw2 - (fighterState[opponentIndex][11] + fighterState[opponentIndex][21]) * (bw2 - 3) / fullHealth, y2 + 2,
				(fighterState[opponentIndex][11] + fighterState[opponentIndex][21]) * (bw2 - 3) / fullHealth, bh2 - 3);
		graphics.setColor(16776960);
		graphics.fillRect(x1 + 2, y1 + 2, fighterState[playerIndex][11] * (bw - 3) / fullHealth, bh - 3);
		graphics.fillRect(x2 - 1 + bw2 - fighterState[opponentIndex][11] * (bw2 - 3) / fullHealth, y2 + 2,
				fighterState[opponentIndex][11] * (bw - 3) / fullHealth, bh2 - 3);
		graphics.setColor(10066329);
		graphics.drawRoundRect(x1, y1, bw, bh, 2, 2);
		graphics.drawRoundRect(x2, y2, bw2, bh2, 2, 2);
		//气条
		graphics.setColor(16777215);
		graphics.fillRect(px1 + 1, py1 + 1, pw - 1, ph - 1);
		graphics.fillRect(px2 + 1, py2 + 1, pw2 - 1, ph2 - 1);
		graphics.setColor(4463580);
		// Power is scaled to 74 pixels over maxPower 30. Every full 10 points adds a solid
		// 24-pixel segment with a 1-pixel gap, blinking on tick 1, and white lines mark the
		// thirds.
		graphics.fillRect(px1 + 2, py1 + 2, fighterState[playerIndex][12] * (pw - 3) / maxPower, ph - 3);
		graphics.fillRect(px2 + pw2 - fighterState[opponentIndex][12] * (pw2 - 3) / maxPower - 1, py2 + 2,
				fighterState[opponentIndex][12] * (pw2 - 3) / maxPower, ph2 - 3);
		graphics.setColor(fighterState[playerIndex][10] == 1 ? 4463580 : 6750156);
		for (int k = 0; k < fighterState[playerIndex][12] / 10; ++k) {
			graphics.fillRect(px1 + 2 + k * ((pw - 3) / 3 + 1), py1 + 2, (pw - 3) / 3, ph - 3);
		}
		for (int k = 0; k < fighterState[opponentIndex][12] / 10; ++k) {
			graphics.fillRect(px2 + pw2 - k * ((pw2 - 3) / 3 + 1) - ((pw2 - 3) / 3 + 1), py2 + 2,
					(pw2 - 3) / 3, ph2 - 3);
		}
		graphics.setColor(16777215);
		graphics.drawLine(px1 + 2 + (pw - 3) * 1 / 3, py1 + 2, px1 + 2 + (pw - 3) * 1 / 3, py1 + 2 + ph - 3);
		graphics.drawLine(px1 + 2 + (pw - 3) * 2 / 3, py1 + 2, px1 + 2 + (pw - 3) * 2 / 3, py1 + 2 + ph - 3);
		graphics.drawLine(px2 + 2 + (pw2 - 3) * 1 / 3, py2 + 2, px2 + 2 + (pw2 - 3) * 1 / 3, py2 + 2 + ph2 - 3);
		graphics.drawLine(px2 + 2 + (pw2 - 3) * 2 / 3, py2 + 2, px2 + 2 + (pw2 - 3) * 2 / 3, py2 + 2 + ph2 - 3);
		graphics.setColor(10066329);
		graphics.drawRoundRect(px1, py1, pw, ph, 2, 2);
		graphics.drawRoundRect(px2, py2, pw2, ph2, 2, 2);
		//头像
		directGraphics.drawImage(portraits[playerIndex], 3, (y1 - 22) / 2,
				Graphics.LEFT | Graphics.TOP, 0);
		directGraphics.drawImage(portraits[opponentIndex], 173, (y2 - 22) / 2,
				Graphics.RIGHT | Graphics.TOP, facingLeft);
		graphics.setColor(16777215);
		graphics.drawRect(2, (y1 - 22) / 2, 22, 22);
		graphics.drawRect(151, (y2 - 22) / 2, 22, 22);
		//胜场标记
		graphics.setColor(16711680);
		// One 6×6 square per round won, spaced 9 pixels apart.
		for (int k2 = 0; k2 < fighterState[playerIndex][25]; ++k2) {
			graphics.fillRect(x1 + 8 + 22 + k2 * 9, (y1 + 24) / 2 - 6, 6, 6);
		}
		for (int k2 = 0; k2 < fighterState[opponentIndex][25]; ++k2) {
			graphics.fillRect(141 - k2 * 9, (y2 + 24) / 2 - 6, 6, 6);
		}
		// The timer moves 4 pixels right once it has three digits, because drawNumber grows
		// leftward.
		drawNumber(roundTimeLeft, roundTimeLeft < 100 ? 88 : 92, y1 - 6);
		drawSoftKeys(3, 5);
	}

	/**
	 * Draws all five entries in red, then redraws the selected one in white on top; entry 2 is
	 * rebuilt from soundOff.
	 */
	protected void drawPauseMenu() {  //暂停游戏的菜单界面
		String[] items = { "返回游戏", "返回菜单", "音效:", "帮        助", "退出游戏" };
		drawBackground();
		items[2] = soundOff ? "音效：关" : "音效：开";
		graphics.setColor(16711680);
		for (short idx = 0; idx < items.length; ++idx) {
			graphics.drawString(items[idx], screenWidth >> 1, 60 + idx * 18,
					Graphics.HCENTER | Graphics.TOP);
		}
		graphics.setColor(16777215);
		graphics.drawString(items[menuIndex], screenWidth >> 1, 60 + menuIndex * 18,
				Graphics.HCENTER | Graphics.TOP);
		drawSoftKeys(1, 2);
	}

	protected void drawPausedScreen() {  //暂停
		drawBackground();
		graphics.setColor(16777215);
		graphics.drawString("暂停……", screenWidth >> 1, 92,
				Graphics.HCENTER | Graphics.TOP);
		drawSoftKeys(0, 2);
	}

	/**
	 * Draws digits from right to left, each 7 pixels left of the previous one, taking the last
	 * digit each time: 57 draws 7 at x and 5 at x-7. Zero or a negative value draws nothing.
	 */
	protected void drawNumber(int value, int x, int y) {  //从右向左绘制数字
		int digit = 0;
		while (value > 0) {
			graphics.drawImage(
					digitImages[value >= 10 ? modulo(value, 10) : value],
					x - digit * 7, y, 0);
			value /= 10;
			++digit;
		}
	}

	/**
	 * Clears the screen, fills an inset panel, tiles backgroundTile over the inner area (the loop
	 * bounds add one extra tile so the edge is covered), and draws the border and four corner
	 * squares.
	 */
	protected void drawBackground() {  //带边框的通用背景
		clearScreen(13408563);
		int mx = 8;
		int my = 8;
		graphics.setColor(13395456);
		graphics.fillRect(mx / 2 + 1, my / 2 + 1, 175 - mx - 1, 207 - my - 1);
		graphics.setClip(mx * 2, my * 2, screenWidth - mx * 4, screenHeight - my * 4);
		int tileW = backgroundTile.getWidth();
		int tileH = backgroundTile.getHeight();
		for (int col = 0; col <= screenWidth / tileW; ++col) {
			for (int row = 0; row <= screenHeight / tileH; ++row) {
				graphics.drawImage(backgroundTile, col * tileW, row * tileH,
						Graphics.LEFT | Graphics.TOP);
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(10040064);
		graphics.drawRect(mx / 2, my / 2, mx, my);
		graphics.drawRect(175 - mx * 3 / 2, my / 2, mx, my);
		graphics.drawRect(mx / 2, 207 - 3 * my / 2, mx, my);
		graphics.drawRect(175 - mx * 3 / 2, 207 - my * 3 / 2, mx, my);
		graphics.drawRect(mx / 2, my / 2, 175 - mx, 207 - my);
		graphics.drawRect(mx, my, 175 - mx * 2, 207 - my * 2);
	}

	/**
	 * Phase 0 shows ready and a countdown of 3 - frameCounter/8: 3 for frames 0–7, 2 for 8–15, 1
	 * for 16–23. After 24 frames comes phase 1. Phase 1 lasts one frame and starts live fighting;
	 * phase 3 shows the round result.
	 */
	protected void drawBattleState() {  //回合开始与结束提示
		switch (battlePhase) {
		case 0:
			graphics.setColor(16711680);
			graphics.drawString("准备……", screenWidth >> 1, 98,
					Graphics.HCENTER | Graphics.BOTTOM);
			graphics.drawString(3 - frameCounter / 8 + "", screenWidth >> 1, 112,
					Graphics.HCENTER | Graphics.BOTTOM);
			if (++frameCounter >= 24) {
				battlePhase = 1;
				frameCounter = 0;
			}
			break;
		case 1:
			// battleStart is set here, after the countdown, so the 99-second timer starts when
			// fighting starts.
			battlePhase = 2;
			battleStart = nowMillis();
			frameCounter = 0;
			break;
		case 3:
			final int boxW = 32;
			final int boxH = 32;
			// Phase 3 timeline: frames 0–23 show the result text. Frames 24–36 show a winner card
			// only when someone has two wins; otherwise the counter jumps to 37. Frames 37–47 are
			// black, and frame 48 calls startRound.
			if (frameCounter < 24) {
				// Counted on frame 1 only, so each win is added once. The player's column 24 holds
				// 1 for a player win and 2 for a loss.
				if (frameCounter == 1) {
					if (fighterState[playerIndex][24] == 2) {
						++fighterState[opponentIndex][25];
					} else if (fighterState[playerIndex][24] == 1) {
						++fighterState[playerIndex][25];
					}
				}
				graphics.setColor(16711680);
				graphics.drawString(fighterState[playerIndex][24] == 1 ? "本场胜利" :
						"本场失败", screenWidth >> 1, 98, Graphics.HCENTER | Graphics.BOTTOM);
			} else if (frameCounter > 36) {
				clearScreen(0);
			} else if (fighterState[playerIndex][25] != 2
					&& fighterState[opponentIndex][25] != 2) {
				frameCounter = 37;
			} else {
				drawBackground();
				graphics.setColor(16777215);
				graphics.drawRect((screenWidth - boxW) / 2 - 2, 66, boxW + 3, boxH + 3);
				graphics.setColor(16776960);
				graphics.fillRect((screenWidth - boxW) / 2, 68, boxW, boxH);
				graphics.setClip((screenWidth - boxW) / 2 + 1, 69, boxW - 2, boxH - 2);
				graphics.drawImage(fighterSprites[fighterState[playerIndex][24] == 1 ? playerIndex
						: opponentIndex][0], (screenWidth - boxW) / 2 + boxW / 2, 68,
						Graphics.HCENTER | Graphics.TOP);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(16711680);
				graphics.drawString(
						fighterState[playerIndex][24] == 1 ? fighterNames[playerIndex] + ":胜利"
								: fighterNames[opponentIndex] + ":胜利",
						screenWidth >> 1, 116, Graphics.HCENTER | Graphics.TOP);
			}
			// startRound either begins the next round or ends the match when someone has two wins.
			if (++frameCounter == 48) {
				startRound();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Kind 0 means the fighter's body rectangle is its hitbox; kind 1 means the given screen
	 * rectangle from drawMoveEffect is used.
	 */
	protected void setHitBox(int fighter, int kind, int x, int y, int w,
			int h) {  //记录攻击范围
		fighterState[fighter][14] = kind;
		fighterState[fighter][15] = x;
		fighterState[fighter][16] = y;
		fighterState[fighter][17] = w;
		fighterState[fighter][18] = h;
	}

	/**
	 * fighter is the attacker. Damage is looked up by attacker and action minus 4 (actions 4–9)
	 * and applied once per attack through column 19. The defender loses half the damage, which is
	 * added to its trail unless health hit zero. The attacker gains 1/8 of it as power and the
	 * defender 1/4, both capped at 30. Example: fighter 0, action 7 → 15: the defender loses 7
	 * health, the attacker gains 1 power and the defender 3.
	 */
	protected void applyHit(short fighter) {  //计算伤害与气
		final byte[][] hitDamage = { { 4, 8, 12, 15, 20, 30 },
				{ 6, 8, 12, 15, 20, 32 }, { 5, 9, 12, 15, 20, 32 },
				{ 5, 10, 15, 20, 20, 30 }, { 4, 8, 15, 18, 15, 28 },
				{ 5, 9, 18, 22, 18, 32 } };
		// Actions outside 4–9 deal nothing.
		if (fighterState[fighter][2] - 4 >= 0
				&& fighterState[fighter][2] - 4 < hitDamage[fighter].length) {
			if (fighterState[fighter][19] == 0) {
				if (!soundOff) {
					sound.stopAll();
					sound.playHitSound();
				}
				fighterState[fighter][19] = 1;
				fighterState[opponentOf(fighter)][11] -= hitDamage[fighter][fighterState[fighter][2] - 4] / 2;
				fighterState[opponentOf(fighter)][11] = fighterState[opponentOf(fighter)][11] <= 0 ? 0
						: fighterState[opponentOf(fighter)][11];
				fighterState[opponentOf(fighter)][21] += fighterState[opponentOf(fighter)][11] <= 0 ? 0
						: hitDamage[fighter][fighterState[fighter][2] - 4] / 2;
				fighterState[fighter][12] += hitDamage[fighter][fighterState[fighter][2] - 4] / 8;
				fighterState[fighter][12] = fighterState[fighter][12] >= maxPower ? maxPower
						: fighterState[fighter][12];
				fighterState[opponentOf(fighter)][12] += hitDamage[fighter][fighterState[fighter][2] - 4] / 4;
				fighterState[opponentOf(fighter)][12] = fighterState[opponentOf(fighter)][12] >= maxPower ? maxPower
						: fighterState[opponentOf(fighter)][12];
			}
		}
	}

	/**
	 * When time runs out, the higher health wins, a tie goes to the opponent, and phase 3 starts
	 * at once. A knockout instead starts the loser's action 12 once, slows frames to 200 ms and
	 * cancels super moves; updateFighter starts phase 3 when that animation ends. Column 24
	 * becomes 1 for the winner and 2 for the loser.
	 */
	protected void checkRoundEnd() {  //判断回合结束
		if (roundTimeLeft <= 0) {
			if (fighterState[playerIndex][11] > fighterState[opponentIndex][11]) {
				fighterState[playerIndex][24] = 1;
				fighterState[opponentIndex][24] = 2;
			} else {
				fighterState[playerIndex][24] = 2;
				fighterState[opponentIndex][24] = 1;
			}
			battlePhase = 3;
			frameCounter = 0;
		} else if (fighterState[playerIndex][11] <= 0) {
			fighterState[playerIndex][24] = 2;
			fighterState[opponentIndex][24] = 1;
			if (fighterState[playerIndex][2] != 12) {
				setFighterMove(playerIndex, 12, 0, 0, 0, 0, 0);
				frameDelay = 200;
				frameCounter = 0;
				fighterState[opponentIndex][7] = 0;
				fighterState[playerIndex][7] = 0;
			}
		} else if (fighterState[opponentIndex][11] <= 0) {
			fighterState[playerIndex][24] = 1;
			fighterState[opponentIndex][24] = 2;
			if (fighterState[opponentIndex][2] != 12) {
				setFighterMove(opponentIndex, 12, 0, 0, 0, 0, 0);
				frameDelay = 200;
				frameCounter = 0;
				fighterState[opponentIndex][7] = 0;
				fighterState[playerIndex][7] = 0;
			}
		}
	}

	/**
	 * Draws a random fighter other than the player for this stage and stores it in opponentOrder.
	 * It then rescans every stage up to this one and re-rolls any entry that repeats an earlier
	 * one or equals the player, restarting the scan after each re-roll.
	 */
	protected void pickOpponent() {  //随机选择未交手过的对手
		opponentIndex = (short) randomInt(rosterSize);
		while (opponentIndex == playerIndex) {
			opponentIndex = (short) randomInt(rosterSize);
		}
		opponentOrder[stage] = (byte) opponentIndex;
		for (short idx = 0; idx <= stage; ++idx) {
			for (short idx2 = 0; idx2 < idx; ++idx2) {
				if ((opponentOrder[idx] == opponentOrder[idx2])
						|| (opponentOrder[idx] == playerIndex)) {
					opponentIndex = (short) randomInt(rosterSize);
					opponentOrder[idx] = (byte) opponentIndex;
					// Setting idx to 0 plus the loop increment restarts the scan at 1, since entry
					// 0 has nothing earlier to compare with.
					idx = 0;
				}
			}
		}
	}

	/**
	 * Runs on the UI thread and only stores the code for handleInput. In a fight, direction keys
	 * are renamed to the digits the combo tables use: 2 becomes 9, up becomes 1, left becomes 4
	 * and right becomes 5.
	 */
	public void keyPressed(int key) {
		if (!inputEnabled) {
			return;
		}
		if (screenId == stateBattle) {
			//格斗时方向键映射为数字键
			if (key == keyNum2) {
				key = keyNum9;
			}
			if (key == keyUp) {
				key = keyNum1;
			}
			if (key == keyLeft) {
				key = keyNum4;
			}
			if (key == keyRight) {
				key = keyNum5;
			}
		}
		this.lastKey = (short) key;
		keyPending = true;
	}

	/**
	 * Any key release stops the repeat in a fight and clears the player's jump direction, so a
	 * jump steers only while the key is held.
	 */
	public void keyReleased(int key) {
		keyPending = false;
		fighterState[playerIndex][23] = 0;
	}

	/**
	 * Per-screen key handling on the game thread. Menus act on one press and clear keyPending;
	 * live fighting passes other keys to recordKey and leaves keyPending set.
	 */
	protected void handleInput() {  //按键处理
		if (transitioning) {
			return;
		}
		switch (screenId) {
		case stateMenu:
			keyPending = false;
			switch (lastKey) {
			case keySoftLeft:
			case keyFire:
				switch (menuIndex) {
				case 0:
					// The loading notice is drawn and flushed at once because the next screen
					// loads images on its first paint. drawLoading here uses the Graphics kept
					// from the last paint.
					screenId = 13;
					drawLoading();
					repaint();
					serviceRepaints();
					transitioning = true;
					screenId = stateSelect;
					modeSelect = 1;
					frameCounter = 0;
					break;
				case 1:
					screenId = 13;
					drawLoading();
					repaint();
					serviceRepaints();
					transitioning = true;
					screenId = stateSelect;
					modeSelect = 2;
					frameCounter = 0;
					break;
				case 2:
					screenId = 13;
					drawLoading();
					repaint();
					serviceRepaints();
					transitioning = true;
					screenId = stateSelect;
					modeSelect = 3;
					// setLights(0, 100) sets the display backlight to full level when auto play is
					// chosen.
					DeviceControl.setLights(0, 100);
					frameCounter = 0;
					break;
				case 3:
					screenId = 13;
					drawLoading();
					repaint();
					serviceRepaints();
					transitioning = true;
					screenId = stateHelp;
					break;
				case 4:
					difficulty = (byte) (difficulty >= 2 ? 0 : difficulty + 1);
					break;
				case 5:
					soundOff = !soundOff;
					break;
				case 6:
					screenId = 13;
					drawLoading();
					repaint();
					serviceRepaints();
					transitioning = true;
					screenId = stateContact;
					break;
				case 7:
					midlet.exitGame();
					break;
				default:
					break;
				}
				// The menu frame image is released after a choice; drawMainMenu reloads it if the
				// menu shows again.
				tempImage = null;
				System.gc();
				Thread.yield();
				break;
			case keyDown:
				menuIndex = (short) (menuIndex >= menuCount - 1 ? 0
						: menuIndex + 1);
				menuDir = 1;
				frameCounter = 0;
				break;
			case keyUp:
				menuIndex = (short) (menuIndex <= 0 ? menuCount - 1
						: menuIndex - 1);
				menuDir = -1;
				frameCounter = 0;
				break;
			default:
				break;
			}
			switch (lastKey) {
			case keySoftLeft:
			case keyFire:
			case keyDown:
			case keyUp:
				if (!soundOff) {
					sound.stopAll();
					sound.playKeySound();
				}
				break;
			default:
				break;
			}
			break;
		case stateHelp:
			keyPending = false;
			switch (lastKey) {
			case keySoftRight:
				transitioning = true;
				// A nonzero roundTimeLeft means help was opened from the pause menu during a
				// fight, so back returns there; otherwise back resets to the title.
				if (roundTimeLeft != 0) {
					screenId = 10;
					break;
				}
				resetGame();
				break;
			case keyDown:
				helpPage = (byte) (helpPage >= 8 ? 0 : helpPage + 1);
				break;
			case keyUp:
				helpPage = (byte) (helpPage <= 0 ? 8 : helpPage - 1);
				break;
			default:
				break;
			}
			break;
		case stateContact:
			keyPending = false;
			if (lastKey == keySoftRight) {
				transitioning = true;
				resetGame();
			}
			break;
		case stateSelect:
			keyPending = false;
			switch (lastKey) {
			case keySoftRight:
				transitioning = true;
				resetGame();
				break;
			case keySoftLeft:
			case keyFire:
				screenId = 13;
				drawLoading();
				repaint();
				serviceRepaints();
				// The opponent is picked before the stage intro because drawStageIntro loads that
				// opponent's sprites and stage on its first paint.
				pickOpponent();
				screenId = stateStageIntro;
				tempImage = null;
				frameCounter = 0;
				for (short idx = 0; idx < portraits.length; ++idx) {
					portraits[idx] = null;
				}
				System.gc();
				Thread.yield();
				break;
			case keyRight:
			case keyDown:
				// The previously selected fighter's sprite row is cleared before moving on,
				// freeing those images.
				for (short idx = 0; idx < fighterSprites[playerIndex].length; ++idx) {
					fighterSprites[playerIndex][idx] = null;
				}
				playerIndex = (short) (playerIndex >= rosterSize - 1 ? 0
						: playerIndex + 1);
				frameCounter = 0;
				break;
			case keyLeft:
			case keyUp:
				for (short idx = 0; idx < fighterSprites[playerIndex].length; ++idx) {
					fighterSprites[playerIndex][idx] = null;
				}
				playerIndex = (short) (playerIndex <= 0 ? rosterSize - 1
						: playerIndex - 1);
				frameCounter = 0;
				break;
			default:
				break;
			}
			// Every key on this screen plays the key sound, including keys that do nothing.
			if (!soundOff) {
				sound.stopAll();
				sound.playKeySound();
			}
			break;
		case stateBattle:
			if (battlePhase != 2) {
				return;
			}
			switch (lastKey) {
			case keySoftRight:
				keyPending = false;
				pauseStart = nowMillis();
				transitioning = true;
				screenId = 11;
				if (!soundOff) {
					sound.stopAll();
					sound.playKeySound();
				}
				break;
			case keySoftLeft:
				keyPending = false;
				pauseStart = nowMillis();
				transitioning = true;
				screenId = 10;
				break;
			default:
				// Other keys feed the combo history. keyPending stays true here, so a held key
				// repeats each frame.
				recordKey();
				break;
			}
			break;
		case 10:
			keyPending = false;
			switch (lastKey) {
			case keySoftRight:
				transitioning = true;
				// The pause length is added to battleStart so the timer resumes at the same value:
				// a 5000 ms pause moves battleStart forward 5000 ms.
				battleStart += nowMillis() - pauseStart;
				screenId = stateBattle;
				break;
			case keySoftLeft:
			case keyFire:
				switch (menuIndex) {
				case 0:
					transitioning = true;
					battleStart += nowMillis() - pauseStart;
					screenId = stateBattle;
					break;
				case 1:
					transitioning = true;
					resetGame();
					break;
				case 2:
					soundOff = !soundOff;
					break;
				case 3:
					transitioning = true;
					screenId = stateHelp;
					break;
				case 4:
					midlet.exitGame();
					break;
				default:
					break;
				}
				break;
			case keyDown:
				menuIndex = (short) (menuIndex >= 4 ? 0 : menuIndex + 1);
				break;
			case keyUp:
				menuIndex = (short) (menuIndex <= 0 ? 4 : menuIndex - 1);
				break;
			default:
				break;
			}
			switch (lastKey) {
			case keySoftRight:
			case keySoftLeft:
			case keyFire:
				if (!soundOff) {
					sound.stopAll();
					sound.playKeySound();
				}
				break;
			case keyRight:
			case keyLeft:
			case keyDown:
			case keyUp:
				if (!soundOff) {
					sound.stopAll();
					sound.playKeySound();
				}
				break;
			default:
				break;
			}
			break;
		case 11:
			keyPending = false;
			if (lastKey == keySoftRight) {
				transitioning = true;
				battleStart += nowMillis() - pauseStart;
				screenId = stateBattle;
				if (!soundOff) {
					sound.stopAll();
					sound.playKeySound();
				}
			}
			break;
		case 12:
			keyPending = false;
			switch (lastKey) {
			case keySoftRight:
				midlet.exitGame();
				break;
			case keySoftLeft:
			case keyFire:
				transitioning = true;
				resetGame();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * While jumping, keys 4 and 5 steer the jump (column 23: 2 left, 1 right) instead of being
	 * recorded. Otherwise the key and its press time are appended. The history keeps at most three
	 * entries by dropping the oldest, enough for the longest three-key combos.
	 */
	protected void recordKey() {  //连击记录
		if (fighterState[playerIndex][2] == 3) {
			//跳跃中按左右改变方向
			switch (lastKey) {
			case keyNum4:
				fighterState[playerIndex][23] = 2;
				break;
			case keyNum5:
				fighterState[playerIndex][23] = 1;
				break;
			default:
				break;
			}
		} else {
			// Key and time are stored as strings and appended to both vectors, keeping their
			// indexes paired.
			keyHistory.addElement(intToString(lastKey));
			keyTimes.addElement(longToString(nowMillis()));
		}
		if (keyHistory.size() > 3) {
			keyHistory.removeElementAt(0);
			keyTimes.removeElementAt(0);
		}
	}

	/**
	 * Picks an action code for a computer fighter from its own health band, the opponent's current
	 * action and their distance, then applies it only if the fighter is idle. Codes are action
	 * numbers: 1 and 2 walk left and right, 3 jumps, 4–8 attack, 9 is the move resolveCollisions
	 * treats as a block, and 10 or more asks for a super move.
	 */
	protected void chooseAiAction(short fighter) {  //电脑选择动作
		// reach grows with round, stage and difficulty, widening the close zone, while roll
		// shrinks, raising every 1-in-roll chance. Round 1, stage 0, difficulty 1 gives reach 42,
		// roll 8 and level 2.
		short reach = (short) (12 + roundIndex * 20 + stage * 10 + difficulty * 10);
		short roll = (short) (12 - roundIndex - difficulty * 3 - stage / 3);
		short level = (short) (1 + difficulty);
		short choice = 0;
		// health / 20 gives the bands: 0–1 is below 40, 2–3 is 40–79, and 4–5 is 80–100.
		switch (fighterState[fighter][11] / 20) {
		case 0:
		case 1:
			switch (fighterState[opponentOf(fighter)][2]) {
			case 0:
				// Close zone: x distance at most both widths plus reach. Far zone: at least both
				// widths plus 8×reach. Anything between is the middle zone.
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					// Each randomInt(roll) == 1 is a 1-in-roll chance. The chain tries a light
					// attack, then a stronger one, then a retreat, and otherwise stands.
					// Throughout, (column 6 == 0 ? 2 : 1) steps toward the opponent and the
					// reverse steps away.
					choice = (short) (randomInt(roll) == 1 ? 5 + randomInt(level) :
							randomInt(roll) == 1 ? 6 + randomInt(level * 2) :
									randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 1 : 2) : 0);
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					// Far away, the fighter usually fires action 6 and sometimes walks in.
					choice = (short) (randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 2 : 1) : 6);
				} else {
					choice = (short) (randomInt(roll) == 1 ? 0 : (fighterState[fighter][6] == 0 ? 2 : 1));
				}
				break;
			case 1:
			case 2:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll * 2) == 1 ? 3 :
							randomInt(roll) == 1 ? 6 + randomInt(level) :
									randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 2 : 1) : 0);
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? 6 + randomInt(level)
							: (fighterState[opponentOf(fighter)][2] == 2 ? 2 : 1));
				} else {
					choice = (short) (randomInt(roll) == 1 ? randomInt(2 * level) + 5 : 0);
				}
				break;
			case 3:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll) == 1 ? 6 + randomInt(level) : 0);
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 2 : 1)
							: randomInt(roll) == 1 ? 6 : 0);
				} else {
					choice = (short) (randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 1 : 2)
							: (fighterState[fighter][6] == 0 ? 2 : 1));
				}
				break;
			case 4:
			case 5:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll) == 1 ? 6 + randomInt(level + 1)
							: (fighterState[fighter][6] == 0 ? 1 : 2));
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? 7 + randomInt(level)
							: (fighterState[fighter][6] == 0 ? 1 : 2));
				} else {
					choice = (short) (randomInt(roll) == 1 ? 6 + randomInt(level * 2)
							: (fighterState[fighter][6] == 0 ? 2 : 1));
				}
				break;
			case 6:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll) == 1 ? 7 + randomInt(level * 2) :
							randomInt(roll / 2) == 1 ? 3 : 0);
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? 8 + randomInt(level) : 0);
				} else {
					choice = (short) (randomInt(2) == 1 ? 3 : 9);
				}
				break;
			case 7:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll) == 1 ? 7 + randomInt(level * 2) :
							randomInt(roll / 2) == 1 ? 3 : 9);
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? 8 + randomInt(level) : 0);
				} else {
					choice = (short) (randomInt(2) == 1 ? 3 : 9);
				}
				break;
			case 8:
				choice = (short) (randomInt(3 * roll) == 1 ? 10 : 9);
				break;
			case 9:
			case 10:
			case 11:
				choice = (short) (randomInt(2) == 1 ? (fighterState[fighter][6] == 0 ? 1 : 2) : 0);
				break;
			default:
				break;
			}
			break;
		case 2:
		case 3:
			switch (fighterState[opponentOf(fighter)][2]) {
			case 0:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll * 2) == 1 ? 5 + randomInt(level) :
							randomInt(roll) == 1 ? 6 + randomInt(level + 1) :
									randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 1 : 2) : 0);
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 2 : 1)
							: randomInt(roll) == 1 ? 6 : 0);
				} else {
					choice = (short) (randomInt(roll) == 1 ? 6 : (fighterState[fighter][6] == 0 ? 2 : 1));
				}
				break;
			case 1:
			case 2:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll * 2) == 1 ? 3 :
							randomInt(roll) == 1 ? 6 + randomInt(level) :
									randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 2 : 1) : 0);
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? 0
							: (fighterState[opponentOf(fighter)][2] == 2 ? 2 : 1));
				} else {
					choice = (short) (randomInt(roll) == 1 ? randomInt(2 * level) + 5 : 0);
				}
				break;
			case 3:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll) == 1 ? (randomInt(roll) == 1 ? 6 + randomInt(level)
							: (fighterState[fighter][6] == 0 ? 1 : 2)) : 0);
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 1 : 2) : 0);
				} else {
					choice = (short) (randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 1 : 2)
							: (fighterState[fighter][6] == 0 ? 2 : 1));
				}
				break;
			case 4:
			case 5:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll) == 1 ? 6 + randomInt(level) :
							randomInt(roll) == 1 ? 3 : (fighterState[fighter][6] == 0 ? 1 : 2));
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? 6 : randomInt(roll) == 1 ? 9
							: (fighterState[fighter][6] == 0 ? 2 : 1));
				} else {
					choice = (short) (randomInt(roll) == 1 ? 6 + randomInt(level + 1) :
							randomInt(4 * roll) == 1 ? 11 : 9);
				}
				break;
			case 6:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll) == 1 ? 6 + randomInt(level * 2)
							: (fighterState[fighter][6] == 0 ? 3 : 0));
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? 9 : randomInt(roll) == 1 ? 3 : 0);
				} else {
					choice = (short) (randomInt(roll) == 1 ? 3 : 9);
				}
				break;
			case 7:
			case 8:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll) == 1 ? 6 + randomInt(level + 1) :
							(fighterState[fighter][6] == 0 ? 3 : 9));
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? 9 : randomInt(roll) == 1 ? 3 : 0);
				} else {
					choice = (short) (randomInt(roll) == 1 ? 3 : 9);
				}
				break;
			case 9:
				choice = (short) (randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 2 : 1) : 6);
				break;
			case 10:
			case 11:
				choice = (short) (randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 1 : 2) : 0);
				break;
			default:
				break;
			}
			break;
		case 4:
		case 5:
			switch (fighterState[opponentOf(fighter)][2]) {
			case 0:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll * 2) == 1 ? 5 + randomInt(level) :
							randomInt(roll) == 1 ? 5 + randomInt(level) :
									randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 2 : 1) : 0);
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 2 : 1) : 0);
				} else {
					choice = (short) (randomInt(roll) == 1 ? 0 : (fighterState[fighter][6] == 0 ? 2 : 1));
				}
				break;
			case 1:
			case 2:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll * 2) == 1 ? 3 :
							randomInt(roll) == 1 ? 6 + randomInt(level) :
									randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 2 : 1) : 0);
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? 0
							: (fighterState[opponentOf(fighter)][2] == 2 ? 2 : 1));
				} else {
					choice = (short) (randomInt(roll) == 1 ? randomInt(2 * level) + 5 : 0);
				}
				break;
			case 3:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll) == 1 ? 6 + randomInt(level) : 0);
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 2 : 1)
							: randomInt(roll) == 1 ? 6 : 0);
				} else {
					choice = (short) (randomInt(roll) == 1 ? (fighterState[fighter][6] == 0 ? 1 : 2)
							: (fighterState[fighter][6] == 0 ? 2 : 1));
				}
				break;
			case 4:
			case 5:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll / 2) == 1 ? 4 + randomInt(2 * level) :
							randomInt(roll) == 1 ? 6 + randomInt(level) : 0);
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? 0
							: (fighterState[opponentOf(fighter)][6] == 0 ? 2 : 1));
				} else {
					choice = (short) (randomInt(roll) == 1 ? 6
							: (fighterState[opponentOf(fighter)][6] == 0 ? 1 : 2));
				}
				break;
			case 6:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll) == 1 ? 7 + randomInt(level) :
							randomInt(roll) == 1 ? 3 : 0);
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? 6 + randomInt(level) : 0);
				} else {
					choice = (short) (randomInt(2) == 1 ? 3 : (randomInt(2) == 1 ? 6 : 9));
				}
				break;
			case 7:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll) == 1 ? 6 + randomInt(level + 1) :
							randomInt(roll) == 1 ? 3 : 9);
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? 8 + randomInt(level) : 0);
				} else {
					choice = (short) (randomInt(2) == 1 ? 3 : (randomInt(level) == 1 ? 6 : 9));
				}
				break;
			case 8:
				if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
					choice = (short) (randomInt(roll) == 1 ? 6 + randomInt(level + 1) :
							randomInt(roll) == 1 ? 3 : 9);
				} else if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						>= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + 8 * reach) {
					choice = (short) (randomInt(roll) == 1 ? 8 + randomInt(level) : 9);
				} else {
					choice = (short) (randomInt(2) == 1 ? 3 : (randomInt(level) == 1 ? 6 : 9));
				}
				break;
			case 9:
			case 10:
			case 11:
				choice = (short) (randomInt(2) == 1 ? (fighterState[fighter][6] == 0 ? 1 : 2) : 0);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		//被逼到场景边缘时反击
		if (fighterState[fighter][11] > 0
				&& absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0])
						<= fighterState[opponentOf(fighter)][4] + fighterState[fighter][4] + reach) {
			// Cornered, meaning facing right within 10 pixels of the screen's left edge or facing
			// left within 10 pixels of the world's right end (694), the fighter attacks or jumps
			// instead of its earlier choice.
			switch (fighterState[fighter][6]) {
			case 0:
				if (fighterState[fighter][0] + cameraX <= 10) {
					choice = (short) (randomInt(3) == 1 ? 6 + randomInt(2)
							: randomInt(3) == 1 ? 3 : 4 + randomInt(2));
				}
				break;
			case facingLeft:
				if (fighterState[fighter][0] >= 694) {
					choice = (short) (randomInt(3) == 1 ? 6 + randomInt(2)
							: randomInt(3) == 1 ? 3 : 4 + randomInt(2));
				}
				break;
			default:
				break;
			}
		}
		// More than a screen width apart, the fighter always walks toward the opponent.
		if (absValue(fighterState[opponentOf(fighter)][0] - fighterState[fighter][0]) >= screenWidth) {
			choice = (short) (fighterState[fighter][6] == 0 ? 2 : 1);
		}
		// Nothing starts while the opponent's super move runs.
		if (fighterState[opponentOf(fighter)][7] == 1) {
			return;
		}
		if (choice == 3) {
			// A jump gets a random direction of 1–3 if none is set: 1 right, 2 left, 3 straight
			// up.
			fighterState[fighter][23] = (fighterState[fighter][23] == 0 ? 1 + randomInt(3)
					: fighterState[fighter][23]);
		}
		// Only an idle fighter starts something new; otherwise the choice is dropped.
		if (fighterState[fighter][2] == 0) {
			if (choice >= 10) {
				// Full power spends all 30 points and starts the super chain run by updateFighter;
				// otherwise the super choice falls back to action 7.
				if (fighterState[fighter][12] == maxPower) {
					fighterState[fighter][7] = 1;
					fighterState[fighter][8] = 0;
					fighterState[fighter][9] = fighterState[fighter][0];
					fighterState[fighter][19] = 1;
					fighterState[fighter][12] -= maxPower;
				} else {
					fighterState[fighter][2] = 7;
				}
			} else if (choice == 8) {
				// Action 8 costs 10 power; with less, the fighter uses action 6 instead.
				if (fighterState[fighter][12] >= 10) {
					fighterState[fighter][2] = 8;
					fighterState[fighter][12] -= 10;
				} else {
					fighterState[fighter][2] = 6;
				}
			} else if (choice == 1) {
				// Choice 1 normally walks left, but a right-facing fighter whose opponent is in
				// actions 4–9 walks right instead; choice 2 mirrors this for a left-facing
				// fighter.
				fighterState[fighter][2] = (fighterState[fighter][6] == 0 ? (fighterState[opponentOf(fighter)][2] > 3
						&& fighterState[opponentOf(fighter)][2] < 10 ? 2 : 1) : 1);
			} else if (choice == 2) {
				fighterState[fighter][2] = (fighterState[fighter][6] == facingLeft ? (fighterState[opponentOf(fighter)][2] > 3
						&& fighterState[opponentOf(fighter)][2] < 10 ? 1 : 2) : 2);
			} else {
				fighterState[fighter][2] = choice;
				if (choice > 3 && choice < 10) {
					// Attack start time in ms since fighting began, which resolveCollisions
					// compares to decide which attack came first.
					fighterState[fighter][13] = (int) (nowMillis() - battleStart);
					if (!soundOff && choice > 3 && choice < 9) {
						sound.playAttackSound();
					}
				} else {
					fighterState[fighter][13] = 500000;
				}
			}
			fighterState[fighter][3] = 0;
			fighterState[fighter][22] = 1;
			fighterState[fighter][19] = 0;
		}
	}

	/**
	 * Tests rectangles for the four pairings of hitbox kinds (body or effect on each side) and
	 * settles hits, trades, blocks and pushes. Body rectangles are built in screen space from x,
	 * facing and size, and effect rectangles come from columns 15–18. Between two attacks the
	 * earlier start time in column 13 wins; non-attacks hold 500000, so any attack beats them.
	 */
	protected void resolveCollisions() {  //碰撞判定
		switch (fighterState[playerIndex][14]) {
		case 0:
			switch (fighterState[opponentIndex][14]) {
			case 0:
				// Both sides use their bodies.
				if (rectsOverlap(
						(short) (cameraX + (fighterState[playerIndex][6] == 0 ? fighterState[playerIndex][0]
								: fighterState[playerIndex][0] - fighterState[playerIndex][4])),
						(short) (fighterState[playerIndex][1] - fighterState[playerIndex][5]),
						(short) fighterState[playerIndex][4],
						(short) fighterState[playerIndex][5],
						(short) (cameraX + (fighterState[opponentIndex][6] == 0 ? fighterState[opponentIndex][0]
								: fighterState[opponentIndex][0] - fighterState[opponentIndex][4])),
						(short) (fighterState[opponentIndex][1] - fighterState[opponentIndex][5]),
						(short) fighterState[opponentIndex][4],
						(short) fighterState[opponentIndex][5])) {
					// The player started first.
					if (fighterState[playerIndex][13] < fighterState[opponentIndex][13]) {
						if (fighterState[playerIndex][2] >= 4 && fighterState[playerIndex][2] < 9) {
							if (fighterState[opponentIndex][2] < 9) {
								// The player hits alone when its action number is at least the
								// opponent's; otherwise both hit and both recoil.
								if (fighterState[playerIndex][2] >= fighterState[opponentIndex][2]) {
									applyHit(playerIndex);
									// The defender reels with action 10, or falls with action 11
									// when hit by action 6 or higher or while airborne. The
									// attacker keeps its action and frame but gets mark 1 and its
									// move effect turned off.
									setFighterMove(opponentIndex,
											fighterState[playerIndex][2] < 6 ? (fighterState[opponentIndex][1] < groundY ? 11 : 10) : 11,
											0, 0, fighterState[playerIndex][7] == 1 ? 1 : 0, 0, 0);
									setFighterMove(playerIndex, fighterState[playerIndex][2],
											fighterState[playerIndex][3], 0,
											fighterState[playerIndex][7] == 1 ? 1 : 0, 1, 0);
								} else {
									applyHit(playerIndex);
									applyHit(opponentIndex);
									setFighterMove(opponentIndex,
											fighterState[opponentIndex][1] < groundY ? 11 : 10,
											0, 0, fighterState[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
									setFighterMove(playerIndex,
											fighterState[playerIndex][1] < groundY ? 11 : 10,
											0, 0, fighterState[playerIndex][7] == 1 ? 1 : 0, 1, 0);
								}
							} else if (fighterState[opponentIndex][2] == 9) {
								// The opponent blocks with action 9: the attacker drops to idle
								// with mark 2 and the blocker slides back 5 pixels.
								setFighterMove(playerIndex, 0, 0, 0, 0, 2, 0);
								fighterState[opponentIndex][0] += fighterState[opponentIndex][6] == 0 ? -5 : 5;
							}
						} else if (fighterState[playerIndex][2] == 9) {
							setFighterMove(opponentIndex, 0, 0, 0, 0, 2, 0);
							fighterState[playerIndex][0] += fighterState[playerIndex][6] == 0 ? -5 : 5;
						} else if (fighterState[playerIndex][2] >= 0 && fighterState[playerIndex][2] < 4
								&& fighterState[opponentIndex][2] >= 4 && fighterState[opponentIndex][2] < 9) {
							if (fighterState[opponentIndex][2] >= fighterState[playerIndex][2]) {
								applyHit(opponentIndex);
								setFighterMove(playerIndex,
										fighterState[opponentIndex][2] < 6 ? (fighterState[playerIndex][1] < groundY ? 11 : 10) : 11,
										0, 0, fighterState[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
								setFighterMove(opponentIndex, fighterState[opponentIndex][2],
										fighterState[opponentIndex][3], 0,
										fighterState[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
							} else {
								applyHit(playerIndex);
								applyHit(opponentIndex);
								setFighterMove(opponentIndex,
										fighterState[opponentIndex][1] < groundY ? 11 : 10,
										0, 1, fighterState[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
								setFighterMove(playerIndex,
										fighterState[playerIndex][1] < groundY ? 11 : 10,
										0, 1, fighterState[playerIndex][7] == 1 ? 1 : 0, 1, 0);
							}
						}
					} else if (fighterState[opponentIndex][13] < fighterState[playerIndex][13]) {
						if (fighterState[opponentIndex][2] >= 4 && fighterState[opponentIndex][2] < 9) {
							if (fighterState[playerIndex][2] < 9) {
								if (fighterState[opponentIndex][2] >= fighterState[playerIndex][2]) {
									applyHit(opponentIndex);
									setFighterMove(playerIndex,
											fighterState[opponentIndex][2] < 6 ? (fighterState[playerIndex][1] < groundY ? 11 : 10) : 11,
											0, 0, fighterState[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
									setFighterMove(opponentIndex, fighterState[opponentIndex][2],
											fighterState[opponentIndex][3], 0,
											fighterState[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
								} else {
									applyHit(playerIndex);
									applyHit(opponentIndex);
									setFighterMove(opponentIndex,
											fighterState[opponentIndex][1] < groundY ? 11 : 10,
											0, 0, fighterState[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
									setFighterMove(playerIndex,
											fighterState[playerIndex][1] < groundY ? 11 : 10,
											0, 0, fighterState[playerIndex][7] == 1 ? 1 : 0, 1, 0);
								}
							} else if (fighterState[playerIndex][2] == 9) {
								setFighterMove(opponentIndex, 0, 0, 0, 0, 2, 0);
								fighterState[playerIndex][0] += fighterState[playerIndex][6] == 0 ? -5 : 5;
							}
						} else if (fighterState[opponentIndex][2] == 9) {
							setFighterMove(playerIndex, 0, 0, 0, 0, 2, 0);
							fighterState[opponentIndex][0] += fighterState[opponentIndex][6] == 0 ? -5 : 5;
						} else if (fighterState[opponentIndex][2] >= 0 && fighterState[opponentIndex][2] < 4
								&& fighterState[playerIndex][2] >= 4 && fighterState[playerIndex][2] < 9) {
							applyHit(playerIndex);
							setFighterMove(opponentIndex,
									fighterState[playerIndex][2] < 6 ? (fighterState[opponentIndex][1] < groundY ? 11 : 10) : 11,
									0, 0, fighterState[playerIndex][7] == 1 ? 1 : 0, 0, 0);
							setFighterMove(playerIndex, fighterState[playerIndex][2],
									fighterState[playerIndex][3], 0,
									fighterState[playerIndex][7] == 1 ? 1 : 0, 1, 0);
						}
					} else if (fighterState[opponentIndex][13] == fighterState[playerIndex][13]) {
						// Equal start times: an attack beats a non-attack, two attacks trade, and
						// two non-attacks push each other 5 pixels apart.
						if (fighterState[playerIndex][2] >= 4 && fighterState[playerIndex][2] < 9) {
							if (fighterState[opponentIndex][2] < 4) {
								applyHit(playerIndex);
								setFighterMove(opponentIndex,
										fighterState[playerIndex][2] < 6 ? (fighterState[opponentIndex][1] < groundY ? 11 : 10) : 11,
										0, 0, fighterState[playerIndex][7] == 1 ? 1 : 0, 0, 0);
								setFighterMove(playerIndex, fighterState[playerIndex][2],
										fighterState[playerIndex][3], 0,
										fighterState[playerIndex][7] == 1 ? 1 : 0, 1, 0);
							} else if (fighterState[opponentIndex][2] >= 4 && fighterState[opponentIndex][2] < 9) {
								applyHit(playerIndex);
								applyHit(opponentIndex);
								setFighterMove(opponentIndex,
										fighterState[opponentIndex][1] < groundY ? 11 : 10,
										0, 0, fighterState[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
								setFighterMove(playerIndex,
										fighterState[playerIndex][1] < groundY ? 11 : 10,
										0, 0, fighterState[playerIndex][7] == 1 ? 1 : 0, 1, 0);
							}
						} else if (fighterState[playerIndex][2] < 4) {
							if (fighterState[opponentIndex][2] < 4) {
								fighterState[opponentIndex][0] += fighterState[opponentIndex][6] == 0 ? -5 : 5;
								fighterState[playerIndex][0] += fighterState[playerIndex][6] == 0 ? -5 : 5;
							} else if (fighterState[opponentIndex][2] >= 4 && fighterState[opponentIndex][2] < 9) {
								applyHit(opponentIndex);
								setFighterMove(playerIndex,
										fighterState[opponentIndex][2] < 6 ? (fighterState[playerIndex][1] < groundY ? 11 : 10) : 11,
										0, 0, fighterState[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
								setFighterMove(opponentIndex, fighterState[opponentIndex][2],
										fighterState[opponentIndex][3], 0,
										fighterState[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
							}
						}
					}
				}
				break;
			// The player's body against the opponent's effect: the effect hits whatever the player
			// is doing, except that action 9 blocks it and a fighter already in action 10 or above
			// is not hit again.
			case 1:
				if (rectsOverlap(
						(short) (cameraX + (fighterState[playerIndex][6] == 0 ? fighterState[playerIndex][0]
								: fighterState[playerIndex][0] - fighterState[playerIndex][4])),
						(short) (fighterState[playerIndex][1] - fighterState[playerIndex][5]),
						(short) fighterState[playerIndex][4],
						(short) fighterState[playerIndex][5],
						(short) fighterState[opponentIndex][15],
						(short) fighterState[opponentIndex][16],
						(short) fighterState[opponentIndex][17],
						(short) fighterState[opponentIndex][18])) {
					if (fighterState[playerIndex][13] <= fighterState[opponentIndex][13]) {
						if (fighterState[playerIndex][2] > 3 && fighterState[playerIndex][2] < 9) {
							applyHit(opponentIndex);
							setFighterMove(playerIndex, 11, 0, 0,
									fighterState[playerIndex][7] == 1 ? 1 : 0, 0, 0);
							setFighterMove(opponentIndex, fighterState[opponentIndex][2],
									fighterState[opponentIndex][3], 1,
									fighterState[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
						} else if (fighterState[playerIndex][2] == 9) {
							setFighterMove(opponentIndex, fighterState[opponentIndex][2],
									fighterState[opponentIndex][3], 1,
									fighterState[opponentIndex][7] == 1 ? 1 : 0, 2, 0);
							fighterState[playerIndex][0] += fighterState[playerIndex][6] == 0 ? -5 : 5;
						} else if (fighterState[playerIndex][2] >= 0 && fighterState[playerIndex][2] < 4) {
							applyHit(opponentIndex);
							setFighterMove(playerIndex, 11, 0, 0,
									fighterState[playerIndex][7] == 1 ? 1 : 0, 0, 0);
							setFighterMove(opponentIndex, fighterState[opponentIndex][2],
									fighterState[opponentIndex][3], 1,
									fighterState[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
						}
					} else if (fighterState[playerIndex][13] > fighterState[opponentIndex][13]) {
						if (fighterState[playerIndex][2] < 9) {
							applyHit(opponentIndex);
							setFighterMove(playerIndex, 11, 0, 0,
									fighterState[playerIndex][7] == 1 ? 1 : 0, 0, 0);
							setFighterMove(opponentIndex, fighterState[opponentIndex][2],
									fighterState[opponentIndex][3], 1,
									fighterState[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
						} else if (fighterState[playerIndex][2] == 9) {
							setFighterMove(opponentIndex, fighterState[opponentIndex][2],
									fighterState[opponentIndex][3], 0,
									fighterState[opponentIndex][7] == 1 ? 1 : 0, 2, 0);
							fighterState[playerIndex][0] += fighterState[playerIndex][6] == 0 ? -5 : 5;
						}
					}
				} else if (rectsOverlap(
						(short) (cameraX + (fighterState[playerIndex][6] == 0 ? fighterState[playerIndex][0]
								: fighterState[playerIndex][0] - fighterState[playerIndex][4])),
						(short) (fighterState[playerIndex][1] - fighterState[playerIndex][5]),
						(short) fighterState[playerIndex][4],
						(short) fighterState[playerIndex][5],
						(short) (cameraX + (fighterState[opponentIndex][6] == 0 ? fighterState[opponentIndex][0]
								: fighterState[opponentIndex][0] - fighterState[opponentIndex][4])),
						(short) (fighterState[opponentIndex][1] - fighterState[opponentIndex][5]),
						(short) fighterState[opponentIndex][4],
						(short) fighterState[opponentIndex][5])) {
					// The effect missed but the bodies touch: a player attack still lands, and
					// movement pushes both apart.
					if (fighterState[playerIndex][2] > 3 && fighterState[playerIndex][2] < 9) {
						applyHit(playerIndex);
						setFighterMove(opponentIndex, 11, 0, 0,
								fighterState[playerIndex][7] == 1 ? 1 : 0, 0, 0);
						setFighterMove(playerIndex, fighterState[playerIndex][2],
								fighterState[playerIndex][3], 1,
								fighterState[playerIndex][7] == 1 ? 1 : 0, 1, 0);
					} else if (fighterState[playerIndex][2] != 9
							&& fighterState[playerIndex][2] >= 0
							&& fighterState[playerIndex][2] < 4) {
						fighterState[opponentIndex][0] += fighterState[opponentIndex][6] == 0 ? -5 : 5;
						fighterState[playerIndex][0] += fighterState[playerIndex][6] == 0 ? -5 : 5;
					}
				}
				break;
			default:
				break;
			}
			break;
		// The player's effect against the opponent's body mirrors the case above with the roles
		// swapped.
		case 1:
			switch (fighterState[opponentIndex][14]) {
			case 0:
				if (rectsOverlap(
						(short) fighterState[playerIndex][15],
						(short) fighterState[playerIndex][16],
						(short) fighterState[playerIndex][17],
						(short) fighterState[playerIndex][18],
						(short) (cameraX + (fighterState[opponentIndex][6] == 0 ? fighterState[opponentIndex][0]
								: fighterState[opponentIndex][0] - fighterState[opponentIndex][4])),
						(short) (fighterState[opponentIndex][1] - fighterState[opponentIndex][5]),
						(short) fighterState[opponentIndex][4],
						(short) fighterState[opponentIndex][5])) {
					if (fighterState[opponentIndex][13] <= fighterState[playerIndex][13]) {
						if (fighterState[opponentIndex][2] < 9) {
							applyHit(playerIndex);
							setFighterMove(opponentIndex, 11, 0, 0,
									fighterState[playerIndex][7] == 1 ? 1 : 0, 0, 0);
							setFighterMove(playerIndex, fighterState[playerIndex][2],
									fighterState[playerIndex][3], 1,
									fighterState[playerIndex][7] == 1 ? 1 : 0, 1, 0);
						} else if (fighterState[opponentIndex][2] == 9) {
							setFighterMove(playerIndex, fighterState[playerIndex][2],
									fighterState[playerIndex][3], 1,
									fighterState[playerIndex][7] == 1 ? 1 : 0, 2, 0);
							fighterState[opponentIndex][0] += fighterState[opponentIndex][6] == 0 ? -5 : 5;
						}
					} else if (fighterState[playerIndex][13] < fighterState[opponentIndex][13]) {
						if (fighterState[opponentIndex][2] < 9) {
							applyHit(playerIndex);
							setFighterMove(opponentIndex, 11, 0, 0,
									fighterState[playerIndex][7] == 1 ? 1 : 0, 0, 0);
							setFighterMove(playerIndex, fighterState[playerIndex][2],
									fighterState[playerIndex][3], 1,
									fighterState[playerIndex][7] == 1 ? 1 : 0, 1, 0);
						} else if (fighterState[opponentIndex][2] == 9) {
							setFighterMove(playerIndex, fighterState[playerIndex][2],
									fighterState[playerIndex][3], 1,
									fighterState[playerIndex][7] == 1 ? 1 : 0, 2, 0);
							fighterState[opponentIndex][0] += fighterState[opponentIndex][6] == 0 ? -5 : 5;
						}
					}
				} else if (rectsOverlap(
						(short) (cameraX + (fighterState[playerIndex][6] == 0 ? fighterState[playerIndex][0]
								: fighterState[playerIndex][0] - fighterState[playerIndex][4])),
						(short) (fighterState[playerIndex][1] - fighterState[playerIndex][5]),
						(short) fighterState[playerIndex][4],
						(short) fighterState[playerIndex][5],
						(short) (cameraX + (fighterState[opponentIndex][6] == 0 ? fighterState[opponentIndex][0]
								: fighterState[opponentIndex][0] - fighterState[opponentIndex][4])),
						(short) (fighterState[opponentIndex][1] - fighterState[opponentIndex][5]),
						(short) fighterState[opponentIndex][4],
						(short) fighterState[opponentIndex][5])) {
					if (fighterState[opponentIndex][2] > 3 && fighterState[opponentIndex][2] < 9) {
						applyHit(opponentIndex);
						setFighterMove(playerIndex, 11, 0, 0,
								fighterState[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
						setFighterMove(opponentIndex, fighterState[opponentIndex][2],
								fighterState[opponentIndex][3], 1,
								fighterState[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
					} else if (fighterState[opponentIndex][2] != 9
							&& fighterState[opponentIndex][2] >= 0
							&& fighterState[opponentIndex][2] < 4) {
						fighterState[playerIndex][0] += fighterState[playerIndex][6] == 0 ? -5 : 5;
					}
				}
				break;
			// Two effects that touch are both turned off, each marked, and both fighters pushed
			// back; otherwise each effect is tested against the other body, then the bodies are
			// tested against each other.
			case 1:
				if (rectsOverlap(
						(short) fighterState[playerIndex][15],
						(short) fighterState[playerIndex][16],
						(short) fighterState[playerIndex][17],
						(short) fighterState[playerIndex][18],
						(short) fighterState[opponentIndex][15],
						(short) fighterState[opponentIndex][16],
						(short) fighterState[opponentIndex][17],
						(short) fighterState[opponentIndex][18])) {
					setFighterMove(opponentIndex, fighterState[opponentIndex][2],
							fighterState[opponentIndex][3], 1, 0, 1, 0);
					setFighterMove(playerIndex, fighterState[playerIndex][2],
							fighterState[playerIndex][3], 1, 0, 1, 0);
					fighterState[opponentIndex][0] += fighterState[opponentIndex][6] == 0 ? -5 : 5;
					fighterState[playerIndex][0] += fighterState[playerIndex][6] == 0 ? -5 : 5;
				} else if (rectsOverlap(
						(short) fighterState[playerIndex][15],
						(short) fighterState[playerIndex][16],
						(short) fighterState[playerIndex][17],
						(short) fighterState[playerIndex][18],
						(short) (cameraX + (fighterState[opponentIndex][6] == 0 ? fighterState[opponentIndex][0]
								: fighterState[opponentIndex][0] - fighterState[opponentIndex][4])),
						(short) (fighterState[opponentIndex][1] - fighterState[opponentIndex][5]),
						(short) fighterState[opponentIndex][4],
						(short) fighterState[opponentIndex][5])) {
					applyHit(playerIndex);
					setFighterMove(opponentIndex, 11, 0, 0,
							fighterState[playerIndex][7] == 1 ? 1 : 0, 0, 0);
					setFighterMove(playerIndex, fighterState[playerIndex][2],
							fighterState[playerIndex][3], 1,
							fighterState[playerIndex][7] == 1 ? 1 : 0, 1, 0);
				} else if (rectsOverlap(
						(short) (cameraX + (fighterState[playerIndex][6] == 0 ? fighterState[playerIndex][0]
								: fighterState[playerIndex][0] - fighterState[playerIndex][4])),
						(short) (fighterState[playerIndex][1] - fighterState[playerIndex][5]),
						(short) fighterState[playerIndex][4],
						(short) fighterState[playerIndex][5],
						(short) fighterState[opponentIndex][15],
						(short) fighterState[opponentIndex][16],
						(short) fighterState[opponentIndex][17],
						(short) fighterState[opponentIndex][18])) {
					applyHit(opponentIndex);
					setFighterMove(playerIndex, 11, 0, 0,
							fighterState[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
					setFighterMove(opponentIndex, fighterState[opponentIndex][2],
							fighterState[opponentIndex][3], 1,
							fighterState[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
				} else if (rectsOverlap(
						(short) (cameraX + (fighterState[playerIndex][6] == 0 ? fighterState[playerIndex][0]
								: fighterState[playerIndex][0] - fighterState[playerIndex][4])),
						(short) (fighterState[playerIndex][1] - fighterState[playerIndex][5]),
						(short) fighterState[playerIndex][4],
						(short) fighterState[playerIndex][5],
						(short) (cameraX + (fighterState[opponentIndex][6] == 0 ? fighterState[opponentIndex][0]
								: fighterState[opponentIndex][0] - fighterState[opponentIndex][4])),
						(short) (fighterState[opponentIndex][1] - fighterState[opponentIndex][5]),
						(short) fighterState[opponentIndex][4],
						(short) fighterState[opponentIndex][5])) {
					fighterState[opponentIndex][0] += fighterState[opponentIndex][6] == 0 ? -5 : 5;
					fighterState[playerIndex][0] += fighterState[playerIndex][6] == 0 ? -5 : 5;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets a fighter's action, frame, hitbox kind, dealt flag, impact mark and move-effect switch
	 * in one call, then pushes both fighters. The collision code calls it once for each side, so
	 * every settled contact moves each fighter back 6 pixels.
	 */
	protected void setFighterMove(short fighter, int action, int frame,
			int kind, int damageDealt, int effect, int moveEffectOn) {  //切换动作并将两人各推开一点
		fighterState[fighter][2] = action;
		fighterState[fighter][3] = frame;
		fighterState[fighter][14] = kind;
		fighterState[fighter][19] = damageDealt;
		fighterState[fighter][20] = effect;
		fighterState[fighter][22] = moveEffectOn;
		// Facing right moves left by 3 and facing left moves right by 3, so each fighter moves
		// away from the other.
		fighterState[fighter][0] += fighterState[fighter][6] == 0 ? -3 : 3;
		fighterState[opponentOf(fighter)][0] += fighterState[opponentOf(fighter)][6] == 0 ? -3
				: 3;
	}

	/**
	 * The comparisons are inclusive, so touching edges count: x 0 with width 10 overlaps x 10. The
	 * parameters are shorts, so callers cast their int values.
	 */
	protected boolean rectsOverlap(short x1, short y1, short w1, short h1,
			short x2, short y2, short w2, short h2) {
		return ((x1 + w1) >= x2) && (x1 <= (x2 + w2)) && ((y1 + h1) >= y2)
				&& (y1 <= (y2 + h2));
	}

	/**
	 * Called from the constructor; run starts looping immediately.
	 */
	protected void startThread() {
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Returns to the title fade-in (not the logo), resetting menu, stage and round and rebuilding
	 * every per-fight array empty. Keys are ignored until it finishes. opponentOrder is filled
	 * with -1 so no fighter index matches it.
	 */
	protected void resetGame() {  //回到初始状态
		inputEnabled = false;
		stopped = false;
		this.frameDelay = 80;
		groundY = 159;
		stage = 0;
		roundIndex = 0;
		for (short idx = 0; idx < layerImages.length; ++idx) {
			layerImages[idx] = null;
		}
		layerImages = new Image[12];
		cameraX = -88;
		menuIndex = 0;
		menuDir = 1;
		menuCount = 8;
		transitioning = false;
		pendingRedraw = false;
		screenId = stateFadeIn;
		modeSelect = 1;
		battlePhase = 0;
		lastKey = 0;
		keyPending = false;
		matched = false;
		frameStart = 0L;
		for (short idx = 0; idx < fighterSprites.length; ++idx) {
			fighterSprites[idx] = null;
		}
		fighterSprites = new Image[rosterSize][21];
		for (short idx = 0; idx < fighterState.length; ++idx) {
			fighterState[idx] = null;
		}
		fighterState = new int[rosterSize][26];
		playerIndex = 0;
		opponentIndex = 5;
		for (short idx = 0; idx < frameIndices.length; ++idx) {
			frameIndices[idx] = null;
		}
		frameIndices = new byte[rosterSize][][];
		for (short idx = 0; idx < frameOffsets.length; ++idx) {
			frameOffsets[idx] = null;
		}
		frameOffsets = new byte[rosterSize][][][];
		idleTicks = 0L;
		frameCounter = 0;
		roundTimeLeft = 0;
		helpPage = 0;
		for (short idx = 0; idx < opponentOrder.length; ++idx) {
			opponentOrder[idx] = -1;
		}
		battleStart = 0L;
		pauseStart = 0L;
		extraCounter = 0;
		tempImage = null;
		for (short idx = 0; idx < digitImages.length; ++idx) {
			digitImages[idx] = null;
		}
		digitImages = new Image[10];
		for (short idx = 0; idx < overlayImages.length; ++idx) {
			overlayImages[idx] = null;
		}
		overlayImages = new Image[8];
		for (short idx = 0; idx < portraits.length; ++idx) {
			portraits[idx] = null;
		}
		portraits = new Image[rosterSize];
		inputEnabled = true;
	}

	/**
	 * Releases all fight images and tables, then loads what the coming fight needs: both fighters'
	 * sheets (sets 0–5 by roster index), the stage scenery (set 6 plus opponentIndex), portraits
	 * (14), digits (15) and overlays (18). It rebuilds the state table and key history and calls
	 * startRound, so the fight begins at round 1. Keys are ignored while it runs.
	 */
	protected void loadFighterAssets() {  //载入本关的角色与场景资源
		inputEnabled = false;
		for (short idx = 0; idx < layerImages.length; ++idx) {
			layerImages[idx] = null;
		}
		for (short idx = 0; idx < fighterSprites.length; ++idx) {
			fighterSprites[idx] = null;
		}
		for (short idx = 0; idx < fighterState.length; ++idx) {
			fighterState[idx] = null;
		}
		for (short idx = 0; idx < frameIndices.length; ++idx) {
			frameIndices[idx] = null;
		}
		for (short idx = 0; idx < frameOffsets.length; ++idx) {
			frameOffsets[idx] = null;
		}
		for (short idx = 0; idx < portraits.length; ++idx) {
			portraits[idx] = null;
		}
		for (short idx = 0; idx < digitImages.length; ++idx) {
			digitImages[idx] = null;
		}
		for (short idx = 0; idx < overlayImages.length; ++idx) {
			overlayImages[idx] = null;
		}
		tempImage = null;
		fighterSprites = new Image[rosterSize][100];
		fighterSprites[opponentIndex] = loadImageSet(opponentIndex, (byte) 1);
		fighterSprites[playerIndex] = loadImageSet(playerIndex, (byte) 1);
		layerImages = new Image[100];
		layerImages = loadImageSet(6 + opponentIndex, (byte) 1);
		portraits = new Image[rosterSize];
		portraits = loadImageSet(14, (byte) 1);
		digitImages = loadImageSet(15, (byte) 1);
		overlayImages = loadImageSet(18, (byte) 1);
		frameIndices = new byte[rosterSize][][];
		frameOffsets = new byte[rosterSize][][][];
		loadFrameTables();
		fighterState = new int[rosterSize][26];
		for (short idx = 0; idx < rosterSize; ++idx) {
			for (short idx2 = 0; idx2 < fighterState[idx].length; ++idx2) {
				fighterState[idx][idx2] = 0;
			}
		}
		// The key vectors are created here, so recordKey and matchCombo need a fight to have been
		// loaded first.
		this.keyHistory = new Vector(5);
		this.keyTimes = new Vector(5);
		roundIndex = 0;
		frameCounter = 0;
		keyPending = false;
		startRound();
		inputEnabled = true;
	}

	/**
	 * Resets positions, facing, health and results for a new round and advances roundIndex. With
	 * cameraX -264, the player's left edge at 276 shows at screen x 12 and the opponent's right
	 * edge at 428 shows at 164. Rounds won (column 25) are kept, and they decide whether the match
	 * is over.
	 */
	protected void startRound() {  //开始新回合
		frameCounter = 0;
		battlePhase = 0;
		roundTimeLeft = 0;
		++roundIndex;
		cameraX = -264;
		fighterState[playerIndex][0] = 276;
		fighterState[playerIndex][1] = groundY;
		fighterState[playerIndex][2] = 0;
		fighterState[playerIndex][3] = 0;
		fighterState[playerIndex][6] = 0;
		fighterState[playerIndex][11] = fullHealth;
		fighterState[playerIndex][24] = 0;
		fighterState[opponentIndex][0] = 428;
		fighterState[opponentIndex][1] = groundY;
		fighterState[opponentIndex][2] = 0;
		fighterState[opponentIndex][3] = 0;
		fighterState[opponentIndex][6] = facingLeft;
		fighterState[opponentIndex][11] = fullHealth;
		fighterState[opponentIndex][24] = 0;
		// Two player wins move to the next stage, or to the final screen once stage reaches 5; two
		// opponent wins reset to the title.
		if (fighterState[playerIndex][25] >= 2) {
			++stage;
			if (stage >= 5) {
				screenId = 12;
			} else {
				pickOpponent();
				screenId = stateStageIntro;
				transitioning = true;
			}
		} else if (fighterState[opponentIndex][25] >= 2) {
			resetGame();
		}
	}

	/**
	 * Holds, for each fighter, 13 actions: 0 idle, 1–2 walk, 3 jump, 4–8 attacks, 9 block, 10–11
	 * hit reactions, 12 knockout. Only the player's and the opponent's rows are copied into
	 * frameIndices and frameOffsets.
	 */
	protected void loadFrameTables() {  //动作帧序列与位移表
		byte[][][] frameTable = {
				{ { 0, 1, 0 }, { 2, 3 }, { 3, 2 }, { 0, 7, 7, 7, 7, 7, 7, 7, 7 },
						{ 9, 9, 9 }, { 8, 8, 8 }, { 10, 10, 10, 10, 10, 10 },
						{ 11, 11, 11, 11, 11 }, { 0, 5, 6, 5, 6, 5, 6 },
						{ 4, 4, 4 }, { 4, 4, 4 },
						{ 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12 },
						{ 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12 } },
				{ { 0, 1, 0 }, { 2, 3 }, { 3, 2 }, { 0, 4, 4, 4, 4, 4, 4, 4, 4 },
						{ 5, 5, 5 }, { 12, 12, 12 }, { 6, 6, 6, 6, 6, 6, 6, 6 },
						{ 0, 0, 0, 0, 0, 0, 0 }, { 6, 6, 6, 10, 10, 10, 6, 6, 6 },
						{ 11, 11, 11 }, { 11, 11, 11 },
						{ 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 },
						{ 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 } },
				{ { 0, 0, 0 }, { 1, 2 }, { 1, 2 }, { 0, 4, 4, 4, 4, 4, 4, 4, 4 },
						{ 9, 9, 9 }, { 3, 5, 5 },
						{ 16, 16, 13, 13, 13, 12, 12 },
						{ 10, 6, 10, 7, 7, 7, 7, 7 }, { 6, 6, 6, 6, 6, 6, 6 },
						{ 11, 11, 11 }, { 11, 11, 11 },
						{ 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 },
						{ 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 } },
				{ { 0, 1, 0 }, { 1, 2 }, { 1, 2 },
						{ 0, 10, 10, 10, 10, 10, 10, 10, 10 }, { 3, 3, 3 },
						{ 12, 12, 12 }, { 3, 11, 11, 6, 6, 6, 6, 11 },
						{ 7, 7, 7, 7, 7, 7, 7, 7 }, { 11, 11, 3, 3, 3, 3, 3 },
						{ 5, 5, 5 }, { 5, 5, 5 },
						{ 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 },
						{ 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14 } },
				{ { 0, 1, 0 }, { 2, 1 }, { 2, 1 }, { 0, 14, 14, 14, 14, 14, 14, 14, 14 },
						{ 13, 13, 13 }, { 9, 9, 9 }, { 0, 5, 5, 5, 5, 5 },
						{ 0, 5, 5, 5, 5, 5, 5 }, { 0, 5, 5, 5, 5 },
						{ 10, 10, 10 }, { 10, 10, 10 },
						{ 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12 },
						{ 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12 } },
				{ { 0, 1, 0 }, { 2, 3 }, { 2, 3 }, { 0, 6, 6, 6, 6, 6, 6, 6, 6 },
						{ 5, 5, 5 }, { 17, 17, 17 },
						{ 0, 8, 8, 8, 8, 8, 8, 8 }, { 0, 0, 4, 4, 4, 4, 4, 4 },
						{ 10, 10, 11, 11, 14, 14, 14 }, { 7, 7, 7 }, { 7, 7, 7 },
						{ 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16 },
						{ 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16 } } };
		byte[][][][] offsetTable = {
				{
						{ { 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { -4, 0 }, { -5, 0 } },
						{ { 4, 0 }, { 5, 0 } },
						{ { 0, 0 }, { 0, -20 }, { 0, -12 }, { 0, -8 }, { 0, -8 },
								{ 0, 0 }, { 0, 12 }, { 0, 16 }, { 0, 20 } },
						{ { 6, 0 }, { 0, 0 }, { -6, 0 } },
						{ { 6, 0 }, { 0, 0 }, { -6, 0 } },
						{ { 6, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { -6, 0 } },
						{ { 18, 0 }, { 12, 0 }, { 6, 0 }, { 3, 0 }, { 0, 0 } },
						{ { 0, -4 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 20, 0 }, { 16, 0 }, { 0, 4 } },
						{ { -4, 0 }, { 2, 0 }, { -2, 0 } },
						{ { -6, 0 }, { 3, 0 }, { -3, 0 } },
						{ { -5, -12 }, { -8, -8 }, { -8, -4 }, { -5, 12 }, { -5, 12 },
								{ -2, -4 }, { 0, 4 }, { 0, -2 }, { 0, 2 }, { 0, 0 },
								{ 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { -5, -24 }, { -8, -16 }, { -8, -8 }, { -5, 24 }, { -5, 24 },
								{ -2, 0 }, { 0, -8 }, { 0, 8 }, { 0, -4 }, { 0, 4 },
								{ 0, 0 }, { 0, 0 }, { 0, 0 } } },
				{
						{ { 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { -2, 0 }, { -3, 0 } },
						{ { 2, 0 }, { 3, 0 } },
						{ { 0, 0 }, { 0, -20 }, { 0, -12 }, { 0, -8 }, { 0, -8 },
								{ 0, 0 }, { 0, 12 }, { 0, 16 }, { 0, 20 } },
						{ { 6, 0 }, { 0, 0 }, { -6, 0 } },
						{ { 6, 0 }, { 0, 0 }, { -6, 0 } },
						{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
								{ 0, 0 }, { 0, 0 } },
						{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
								{ 0, 0 } },
						{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
								{ 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { -4, 0 }, { 2, 0 }, { -2, 0 } },
						{ { -6, 0 }, { 3, 0 }, { -3, 0 } },
						{ { -5, -12 }, { -8, -8 }, { -8, -4 }, { -5, 12 }, { -5, 12 },
								{ -2, -4 }, { 0, 4 }, { 0, -2 }, { 0, 2 }, { 0, 0 },
								{ 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { -5, -24 }, { -8, -16 }, { -8, -8 }, { -5, 24 }, { -5, 24 },
								{ -2, 0 }, { 0, -8 }, { 0, 8 }, { 0, -4 }, { 0, 4 },
								{ 0, 0 }, { 0, 0 }, { 0, 0 } } },
				{
						{ { 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { -4, 0 }, { -5, 0 } },
						{ { 4, 0 }, { 5, 0 } },
						{ { 0, 0 }, { 0, -20 }, { 0, -12 }, { 0, -8 }, { 0, -8 },
								{ 0, 0 }, { 0, 12 }, { 0, 16 }, { 0, 20 } },
						{ { 2, 0 }, { -2, 0 }, { 0, 0 } },
						{ { 2, 0 }, { -2, 0 }, { 0, 0 } },
						{ { 16, -4 }, { 8, -10 }, { 6, -16 }, { 2, 0 }, { 0, 0 },
								{ 0, 12 }, { 0, 18 } },
						{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
								{ 0, 0 }, { 0, 0 } },
						{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
								{ 0, 0 } },
						{ { -6, 0 }, { 3, 0 }, { -3, 0 } },
						{ { -6, 0 }, { 3, 0 }, { -3, 0 } },
						{ { -5, -12 }, { -8, -8 }, { -8, -4 }, { -5, 12 }, { -5, 12 },
								{ -2, -4 }, { 0, 4 }, { 0, -2 }, { 0, 2 }, { 0, 0 },
								{ 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { -5, -24 }, { -8, -16 }, { -8, -8 }, { -5, 24 }, { -5, 24 },
								{ -2, 0 }, { 0, -8 }, { 0, 8 }, { 0, -4 }, { 0, 4 },
								{ 0, 0 }, { 0, 0 }, { 0, 0 } } },
				{
						{ { 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { -2, 0 }, { -3, 0 } },
						{ { 2, 0 }, { 3, 0 } },
						{ { 0, 0 }, { 0, -20 }, { 0, -12 }, { 0, -8 }, { 0, -8 },
								{ 0, 0 }, { 0, 12 }, { 0, 16 }, { 0, 20 } },
						{ { 2, 0 }, { -2, 0 }, { 0, 0 } },
						{ { 2, 0 }, { -2, 0 }, { 0, 0 } },
						{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 16, 0 }, { 16, 0 },
								{ 8, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
								{ 0, 0 }, { 0, 0 } },
						{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
								{ 0, 0 } },
						{ { -6, 0 }, { 3, 0 }, { -3, 0 } },
						{ { -6, 0 }, { 3, 0 }, { -3, 0 } },
						{ { -5, -12 }, { -8, -8 }, { -8, -4 }, { -5, 12 }, { -5, 12 },
								{ -2, -4 }, { 0, 4 }, { 0, -2 }, { 0, 2 }, { 0, 0 },
								{ 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { -5, -24 }, { -8, -16 }, { -8, -8 }, { -5, 24 }, { -5, 24 },
								{ -2, 0 }, { 0, -8 }, { 0, 8 }, { 0, -4 }, { 0, 4 },
								{ 0, 0 }, { 0, 0 }, { 0, 0 } } },
				{
						{ { 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { -5, 0 }, { -6, 0 } },
						{ { 5, 0 }, { 6, 0 } },
						{ { 0, 0 }, { 0, -20 }, { 0, -12 }, { 0, -8 }, { 0, -8 },
								{ 0, 0 }, { 0, 12 }, { 0, 16 }, { 0, 20 } },
						{ { 6, 0 }, { 0, 0 }, { -6, 0 } },
						{ { 6, 0 }, { 0, 0 }, { -6, 0 } },
						{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
								{ 0, 0 } },
						{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { -4, 0 }, { 2, 0 }, { -2, 0 } },
						{ { -6, 0 }, { 3, 0 }, { -3, 0 } },
						{ { -5, -12 }, { -8, -8 }, { -8, -4 }, { -5, 12 }, { -5, 12 },
								{ -2, -4 }, { 0, 4 }, { 0, -2 }, { 0, 2 }, { 0, 0 },
								{ 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { -5, -24 }, { -8, -16 }, { -8, -8 }, { -5, 24 }, { -5, 24 },
								{ -2, 0 }, { 0, -8 }, { 0, 8 }, { 0, -4 }, { 0, 4 },
								{ 0, 0 }, { 0, 0 }, { 0, 0 } } },
				{
						{ { 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { -3, 0 }, { -4, 0 } },
						{ { 3, 0 }, { 4, 0 } },
						{ { 0, 0 }, { 0, -20 }, { 0, -12 }, { 0, -8 }, { 0, -8 },
								{ 0, 0 }, { 0, 12 }, { 0, 16 }, { 0, 20 } },
						{ { 6, 0 }, { -6, 0 }, { 0, 0 } },
						{ { 2, 0 }, { -2, 0 }, { 0, 0 } },
						{ { 4, 0 }, { 4, 0 }, { 8, 0 }, { 12, 0 }, { 12, 0 }, { 6, 0 },
								{ 6, 0 }, { 0, 0 } },
						{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
								{ 0, 0 }, { 0, 0 } },
						{ { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
								{ 0, 0 } },
						{ { -6, 0 }, { 3, 0 }, { -3, 0 } },
						{ { -6, 0 }, { 3, 0 }, { -3, 0 } },
						{ { -5, -12 }, { -8, -8 }, { -8, -4 }, { -5, 12 }, { -5, 12 },
								{ -2, -4 }, { 0, 4 }, { 0, -2 }, { 0, 2 }, { 0, 0 },
								{ 0, 0 }, { 0, 0 }, { 0, 0 } },
						{ { -5, -24 }, { -8, -16 }, { -8, -8 }, { -5, 24 }, { -5, 24 },
								{ -2, 0 }, { 0, -8 }, { 0, 8 }, { 0, -4 }, { 0, 4 },
								{ 0, 0 }, { 0, 0 }, { 0, 0 } } } };
		// The tables are built fresh on each call, so updateFighter's writes to idle's first step
		// do not carry into the next fight.
		frameIndices[playerIndex] = frameTable[playerIndex];
		frameIndices[opponentIndex] = frameTable[opponentIndex];
		frameOffsets[playerIndex] = offsetTable[playerIndex];
		frameOffsets[opponentIndex] = offsetTable[opponentIndex];
	}

	/**
	 * Scans the key history for every combo, highest index first, at every start position. A match
	 * makes an idle player begin the move and empties the history even when the player was busy.
	 * If nothing matched, keys older than one second are dropped.
	 */
	protected void matchCombo() {  //匹配玩家按键组合
		if (fighterState[opponentIndex][7] == 1) {
			return;
		}
		// Combo n (counting from 1) is combos[n-1]: 1 '4', 2 '5', 3 '1', 4 '3', 5 '6', 6 '9 3', 7
		// '9 6', 8 '9 9 3', 9 '9 9 6'; the same table serves every fighter.
		short[][][] combos = {
				{ { '4' }, { '5' }, { '1' }, { '3' }, { '6' }, { '9', '3' },
						{ '9', '6' }, { '9', '9', '3' }, { '9', '9', '6' } },
				{ { '4' }, { '5' }, { '1' }, { '3' }, { '6' }, { '9', '3' },
						{ '9', '6' }, { '9', '9', '3' }, { '9', '9', '6' } },
				{ { '4' }, { '5' }, { '1' }, { '3' }, { '6' }, { '9', '3' },
						{ '9', '6' }, { '9', '9', '3' }, { '9', '9', '6' } },
				{ { '4' }, { '5' }, { '1' }, { '3' }, { '6' }, { '9', '3' },
						{ '9', '6' }, { '9', '9', '3' }, { '9', '9', '6' } },
				{ { '4' }, { '5' }, { '1' }, { '3' }, { '6' }, { '9', '3' },
						{ '9', '6' }, { '9', '9', '3' }, { '9', '9', '6' } },
				{ { '4' }, { '5' }, { '1' }, { '3' }, { '6' }, { '9', '3' },
						{ '9', '6' }, { '9', '9', '3' }, { '9', '9', '6' } } };
		// Trying 9 down to 1 means '9 9 6' wins over its tails '9 6' and '6' when the history
		// holds all three keys.
		for (short combo = (short) combos[playerIndex].length; combo >= 1; --combo) {
			// A combo longer than the history gives a negative bound, so the window loop is
			// skipped.
			for (short start = 0; start <= keyHistory.size()
					- combos[playerIndex][combo - 1].length; ++start) {
				for (short k = 0; k < combos[playerIndex][combo - 1].length; ++k) {
					if (combos[playerIndex][combo - 1][k] != stringToInt((String) keyHistory
							.elementAt(start + k))) {
						matched = false;
						break;
					}
					matched = true;
				}
				if (!matched) {
					continue;
				}
				// Only an idle player starts a move.
				if (fighterState[playerIndex][2] == 0) {
					if (combo == combos[playerIndex].length) {
						//超必杀：气满时发动
						if (fighterState[playerIndex][12] == maxPower) {
							fighterState[playerIndex][7] = 1;
							fighterState[playerIndex][8] = 0;
							fighterState[playerIndex][9] = fighterState[playerIndex][0];
							fighterState[playerIndex][19] = 1;
							fighterState[playerIndex][12] = 0;
						} else {
							fighterState[playerIndex][2] = 7;
						}
					} else {
						if (combo == 8) {
							if (fighterState[playerIndex][12] >= 10) {
								fighterState[playerIndex][2] = 8;
								fighterState[playerIndex][12] -= 10;
							} else {
								fighterState[playerIndex][2] = 6;
							}
						} else if (combo == 1) {
							// Key 4 walks left, but a right-facing player whose opponent is in any
							// action above 2 blocks with action 9 instead; key 5 mirrors this when
							// facing left.
							fighterState[playerIndex][2] = fighterState[playerIndex][6] == 0 ? (fighterState[opponentIndex][2] > 2 ? 9
									: 1) : 1;
						} else if (combo == 2) {
							fighterState[playerIndex][2] = fighterState[playerIndex][6] == facingLeft ? (fighterState[opponentIndex][2] > 2 ? 9
									: 2) : 2;
						} else if (fighterState[opponentIndex][7] != 1) {
							fighterState[playerIndex][2] = combo;
						}
						// Combos 4–9 record an attack start time, while walks and jumps get
						// 500000.
						if (combo > 3 && combo < 10) {
							fighterState[playerIndex][13] = (int) (nowMillis() - battleStart);
						} else {
							fighterState[playerIndex][13] = 500000;
						}
						if (!soundOff && combo > 3 && combo < 9) {
							sound.playAttackSound();
						}
					}
					fighterState[playerIndex][3] = 0;
					fighterState[playerIndex][22] = 1;
					fighterState[playerIndex][19] = 0;
				}
				// Emptying both vectors also ends the window loops, since their bounds drop below
				// zero.
				keyHistory.removeAllElements();
				keyTimes.removeAllElements();
			}
		}
		if (!matched) {
			//丢弃超过一秒的按键
			for (short idx = 0; idx < keyTimes.size(); ++idx) {
				// Press times are stored as strings and parsed back for the age test.
				if (nowMillis() - stringToLong((String) keyTimes.elementAt(idx)) > oneSecondMs) {
					keyHistory.removeElementAt(idx);
					keyTimes.removeElementAt(idx);
				}
			}
		}
	}

	/**
	 * Any index other than playerIndex maps to the player.
	 */
	protected short opponentOf(short fighter) {
		return fighter == playerIndex ? opponentIndex : playerIndex;
	}

	protected long nowMillis() {
		return System.currentTimeMillis();
	}

	protected int absValue(int v) {
		return v < 0 ? -v : v;
	}

	/**
	 * numerator - (numerator / period) * period, which equals % because Java division truncates: 7
	 * and 4 give 3.
	 */
	protected int modulo(int numerator, int period) {
		return numerator - numerator / period * period;
	}

	/**
	 * These four helpers convert keys and times to and from the strings stored in the key vectors.
	 */
	protected String intToString(int value) {
		return Integer.toString(value);
	}

	protected String longToString(long value) {
		return Long.toString(value);
	}

	protected int stringToInt(String str) {
		return Integer.parseInt(str);
	}

	protected long stringToLong(String str) {
		return Long.parseLong(str);
	}

	/**
	 * Clearing the sign bit keeps the result in 0..limit-1, so randomInt(2) is 0 or 1; a limit of
	 * 0 makes % throw ArithmeticException.
	 */
	protected int randomInt(int limit) {
		return (random.nextInt() & 0x7fffffff) % limit;
	}

	/**
	 * Prints the error and returns null when the image cannot be created.
	 */
	protected Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception ex) {
			System.out.println("The error code is 11.\n " + ex.toString());
			return null;
		}
	}

	/**
	 * Reads resource "/id.png" one byte at a time for byteSizes[id] bytes, then cuts the buffer
	 * into consecutive images whose lengths come from frameSizes[id]; mode 0 makes only the first.
	 * Set 15's ten sizes add up to 2072, its byte size, and its second image starts at offset 208.
	 */
	protected Image[] loadImageSet(int id, byte mode) {  //从资源读出多张图像(每字节减5还原)
		int[] byteSizes = { 6783, 7480, 9055, 6381, 6947, 8022, 1997, 1492,
				1251, 1656, 1372, 1338, 4002, 310, 2737, 2072, 902, 204, 1592,
				869 };
		int[][] frameSizes = {
				{ 449, 446, 453, 454, 369, 638, 684, 478, 559, 529, 557, 550,
						422, 195 },
				{ 548, 547, 571, 550, 529, 614, 636, 607, 465, 146, 606, 490,
						669, 261, 241 },
				{ 547, 549, 552, 521, 519, 659, 536, 592, 253, 537, 540, 501,
						459, 519, 485, 313, 485, 238, 250 },
				{ 437, 431, 428, 469, 245, 369, 511, 402, 276, 255, 425, 477,
						476, 233, 356, 297, 294 },
				{ 538, 531, 531, 308, 307, 584, 357, 356, 394, 610, 476, 356,
						525, 542, 532 },
				{ 475, 478, 459, 480, 497, 548, 491, 435, 661, 274, 461, 475,
						263, 260, 467, 270, 419, 609 },
				{ 302, 253, 479, 373, 192, 398 },
				{ 408, 311, 329, 235, 209 }, { 308, 191, 199, 369, 184 },
				{ 244, 239, 245, 298, 257, 187, 186 },
				{ 230, 310, 232, 155, 258, 187 },
				{ 232, 286, 345, 258, 217 }, { 4002 }, { 310 },
				{ 452, 479, 443, 424, 460, 479 },
				{ 208, 204, 211, 209, 208, 209, 208, 207, 202, 206 }, { 902 },
				{ 204 }, { 153, 153, 153, 153, 153, 153, 153, 521 },
				{ 476, 393 } };
		int count = mode == 0 ? 1 : frameSizes[id].length;
		Image[] images = new Image[count];
		int offset = 0;
		byte[] data = new byte[byteSizes[id]];
		try {
			InputStream stream = this.getClass().getResourceAsStream(
					"/" + id + ".png");
			for (int idx = 0; idx < byteSizes[id]; ++idx) {
				data[idx] = (byte) (stream.read() - 5);
			}
			for (int idx = 0; idx < count; ++idx) {
				images[idx] = Image.createImage(data, offset,
						frameSizes[id][idx]);
				offset += frameSizes[id][idx];
			}
			stream.close();
			data = null;
			stream = null;
			System.gc();
			Thread.yield();
		} catch (Exception ex) {
			System.out.println("createImage1:" + id + ".png");
			ex.printStackTrace();
		}
		return images;
	}

	/**
	 * Reads the whole resource like loadImageSet but decodes only its first image,
	 * frameSizes[id][0] bytes from offset 0; returns null on failure.
	 */
	protected Image loadFirstImage(int id) {  //只读出资源中的第一张图像
		Image image = null;
		int[] byteSizes = { 6783, 7480, 9055, 6381, 6947, 8022, 1997, 1492,
				1251, 1656, 1372, 1338, 4002, 310, 2737, 2072, 902, 204, 1592,
				869 };
		int[][] frameSizes = {
				{ 449, 446, 453, 454, 369, 638, 684, 478, 559, 529, 557, 550,
						422, 195 },
				{ 548, 547, 571, 550, 529, 614, 636, 607, 465, 146, 606, 490,
						669, 261, 241 },
				{ 547, 549, 552, 521, 519, 659, 536, 592, 253, 537, 540, 501,
						459, 519, 485, 313, 485, 238, 250 },
				{ 437, 431, 428, 469, 245, 369, 511, 402, 276, 255, 425, 477,
						476, 233, 356, 297, 294 },
				{ 538, 531, 531, 308, 307, 584, 357, 356, 394, 610, 476, 356,
						525, 542, 532 },
				{ 475, 478, 459, 480, 497, 548, 491, 435, 661, 274, 461, 475,
						263, 260, 467, 270, 419, 609 },
				{ 302, 253, 479, 373, 192, 398 },
				{ 408, 311, 329, 235, 209 }, { 308, 191, 199, 369, 184 },
				{ 244, 239, 245, 298, 257, 187, 186 },
				{ 230, 310, 232, 155, 258, 187 },
				{ 232, 286, 345, 258, 217 }, { 4002 }, { 310 },
				{ 452, 479, 443, 424, 460, 479 },
				{ 208, 204, 211, 209, 208, 209, 208, 207, 202, 206 }, { 902 },
				{ 204 }, { 153, 153, 153, 153, 153, 153, 153, 521 },
				{ 476, 393 } };
		byte[] data = new byte[byteSizes[id]];
		try {
			InputStream stream = this.getClass().getResourceAsStream(
					"/" + id + ".png");
			for (int idx = 0; idx < byteSizes[id]; ++idx) {
				data[idx] = (byte) (stream.read() - 5);
			}
			image = Image.createImage(data, 0, frameSizes[id][0]);
			stream.close();
			data = null;
			stream = null;
			System.gc();
			Thread.yield();
		} catch (Exception ex) {
			System.out.println("createImage2:" + id + ".png");
			ex.printStackTrace();
		}
		return image;
	}

	/**
	 * Reads resource "/10" followed by id (id 3 gives "/103") with the same minus-5 step and
	 * decodes the whole buffer as one image. Entries 0 and 1 of byteSizes are zero, so only ids
	 * 2–5 read any bytes.
	 */
	protected Image loadWipeImage(int id) {
		Image image = null;
		int[] byteSizes = { 0, 0, 1434, 725, 347, 386 };
		byte[] data = new byte[byteSizes[id]];
		try {
			InputStream stream = this.getClass().getResourceAsStream(
					"/10" + id);
			for (int idx = 0; idx < byteSizes[id]; ++idx) {
				data[idx] = (byte) (stream.read() - 5);
			}
			image = Image.createImage(data, 0, byteSizes[id]);
			stream.close();
			data = null;
			stream = null;
			System.gc();
			Thread.yield();
		} catch (Exception ex) {
			System.out.println("createImage:" + id);
			ex.printStackTrace();
		}
		return image;
	}
}
