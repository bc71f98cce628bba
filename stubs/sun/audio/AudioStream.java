/*
 * Stand-in for the sun.audio classes the JDK no longer has: an audio stream the client
 * plays, read with javax.sound.sampled.
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class AudioStream extends FilterInputStream {
	AudioInputStream audio;

	public AudioStream(InputStream in) throws IOException {
		super(in);
		try {
			audio = AudioSystem.getAudioInputStream(in.markSupported() ? in : new BufferedInputStream(in));
		} catch (javax.sound.sampled.UnsupportedAudioFileException e) {
			throw new IOException(e.getMessage());
		}
	}
}
