// Stand-in for the phone's Nokia UI API, which no registry serves. These machines have no
// backlight: the level asked for is only kept.
package com.nokia.mid.ui;

public class DeviceControl {
	public static int lightLevel = 0; //背光亮度

	public static void setLights(int light, int level) {
		lightLevel = level;
	}
}
