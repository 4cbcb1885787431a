package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

/**
 * Stand-in for the host's media Manager, put before MicroEmulator on the class path: MicroEmulator
 * plays sampled and MIDI audio but has no capture devices, so this one plays the same way and
 * adds a camera and a microphone ("capture://" players, see CapturePlayer).
 */
public final class Manager {
	public static final String TONE_DEVICE_LOCATOR = "device://tone";
	private static final PCTone pcTone = new PCTone();

	public static String[] getSupportedContentTypes(String protocol) {
		return "capture".equals(protocol) ? new String[] {"audio/x-wav", "image/png"} : new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		return new String[0];
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator != null && locator.startsWith("capture://")) {
			return new CapturePlayer(locator);
		}
		throw new MediaException("no player for " + locator);
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if ("audio/x-wav".equals(type) || "audio/basic".equals(type) || "audio/mpeg".equals(type)) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if ("audio/midi".equals(type)) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		// Other types give null here, unlike JSR-135, which throws MediaException.
		return null;
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		pcTone.play(note, duration, volume);
	}
}
