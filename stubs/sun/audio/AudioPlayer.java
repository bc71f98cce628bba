/*
 * Stand-in for the sun.audio player the JDK no longer has: plays an AudioStream on a
 * javax.sound.sampled Clip, without waiting for it to end. On a machine with no sound device
 * (no Clip to be had) it stands in for the device: a thread reads the decoded sound through
 * at its frame rate, as a line would play it.
 */
package sun.audio;

import java.io.InputStream;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class AudioPlayer {
	public static final AudioPlayer player = new AudioPlayer();
	/** Frames of the last sound started; the line it went to. */
	public long lastFrames;
	public Object lastLine;

	public void start(InputStream in) {
		AudioInputStream audio = ((AudioStream)in).audio;
		Clip clip = null;
		try {
			clip = AudioSystem.getClip();
		} catch (Exception noDevice) {
			final AudioInputStream a = audio;
			Thread t = new Thread(() -> drain(a));
			t.setDaemon(true);
			lastLine = t;
			t.start();
			return;
		}
		try {
			clip.open(audio);
			clip.start();
			lastLine = clip;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	void drain(AudioInputStream a) {
		try {
			int fs = Math.max(a.getFormat().getFrameSize(), 1);
			byte[] buf = new byte[fs * 1024];
			long frames = 0;
			int n;
			while ((n = a.read(buf)) > 0) {
				frames += n / fs;
				Thread.sleep((long)(1000 * (n / fs) / Math.max(a.getFormat().getFrameRate(), 1)));
			}
			lastFrames = frames;
		} catch (Exception e) {
			lastFrames = -1;
		}
	}
}
