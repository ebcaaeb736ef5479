import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//功能：游戏启动类

public class FighterMIDlet extends MIDlet {
	protected FighterCanvas canvas = null; //游戏画布

	/**
	 * The one canvas is created on the first start; a later start shows it again.
	 */
	protected void startApp() {
		if (canvas == null) {
			canvas = new FighterCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	/**
	 * Ends the game loop: run() checks stopped before each frame.
	 */
	protected void destroyApp(boolean unconditional) {
		canvas.stopped = true;
	}

	public void exitGame() {  //退出游戏
		destroyApp(true);
		notifyDestroyed();
	}
}
