// Stand-in for the phone's Nokia sound API, which no registry serves. A WAV clip (type 5) plays
// through javax.sound.sampled where the machine has an audio output; where it has none, nothing
// sounds and nothing fails, and the state still follows the clip's length.
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class Sound {
	private Clip clip = null;
	private long lengthMs = 0L; //一遍的时长
	private long endTime = 0L; //播放结束时间

	public Sound(byte[] data, int type) throws Exception {
		AudioInputStream stream = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
		lengthMs = (long) (stream.getFrameLength() * 1000 / stream.getFormat().getFrameRate());
		try {
			clip = AudioSystem.getClip();
			clip.open(stream);
		} catch (Exception ex) {
			clip = null; //没有声音输出
		}
	}

	/**
	 * Plays the clip loops times.
	 */
	public void play(int loops) {
		endTime = System.currentTimeMillis() + lengthMs * loops;
		if (clip != null) {
			clip.setFramePosition(0);
			clip.loop(loops - 1);
		}
	}

	public void stop() {
		endTime = 0L;
		if (clip != null) {
			clip.stop();
		}
	}

	/**
	 * 0 while playing, 1 when stopped.
	 */
	public int getState() {
		return System.currentTimeMillis() < endTime ? 0 : 1;
	}
}
