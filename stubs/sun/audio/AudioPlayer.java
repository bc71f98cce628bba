/*
 * Stand-in for the sun.audio player the JDK no longer has: plays an AudioStream on a
 * javax.sound.sampled Clip, without waiting for it to end.
 */
package sun.audio;

import java.io.InputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class AudioPlayer {
	public static final AudioPlayer player = new AudioPlayer();
	/** The clip last started, for whoever wants to know it played. */
	public Clip lastClip;

	public void start(InputStream in) {
		try {
			Clip clip = AudioSystem.getClip();
			clip.open(((AudioStream)in).audio);
			clip.start();
			lastClip = clip;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
