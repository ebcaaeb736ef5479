// Stand-in for the phone's Nokia UI API, which no registry serves: drawing with a mirror and a colour.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	int FLIP_HORIZONTAL = 8192;

	/**
	 * Draws img at the anchor given, mirrored left to right for FLIP_HORIZONTAL, unchanged for 0.
	 */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);

	/**
	 * Sets the drawing colour from the RGB part; MIDP's Graphics has no alpha.
	 */
	void setARGBColor(int argbColor);
}
