// Stand-in for the phone's Nokia UI API, which no registry serves: DirectGraphics over a MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(final Graphics graphics) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
						manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
						x, y, anchor);
			}

			public void setARGBColor(int argbColor) {
				graphics.setColor(argbColor & 0xFFFFFF);
			}
		};
	}
}
