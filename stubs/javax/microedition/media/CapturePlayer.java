package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

/**
 * Stand-in for a phone's camera and microphone (see Manager). A "capture://video" player takes
 * snapshots: generated pictures, PNG, with the time they were taken. A "capture://audio" player
 * records: a generated tone (WAV, 8 kHz, 8 bit) as long as the recording ran, written to the
 * record stream on commit.
 */
public class CapturePlayer implements Player, VideoControl, RecordControl {
	private final boolean video;
	private int state = UNREALIZED;
	private final Vector listeners = new Vector();
	private OutputStream stream;
	private long recordStart = -1;
	private long recorded = 0;

	CapturePlayer(String locator) {
		video = locator.startsWith("capture://video") || locator.startsWith("capture://image");
	}

	public void realize() {
		if (state < REALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() {
		realize();
		if (state < PREFETCHED) {
			state = PREFETCHED;
		}
	}

	public void start() {
		prefetch();
		state = STARTED;
	}

	public void stop() {
		if (state == STARTED) {
			state = PREFETCHED;
		}
	}

	public void deallocate() {
		stop();
		if (state > REALIZED) {
			state = REALIZED;
		}
	}

	public void close() {
		state = CLOSED;
	}

	/**
	 * The time asked for is ignored and 0 returned, unlike JSR-135, which returns the time
	 * actually set.
	 */
	public long setMediaTime(long time) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return video ? "image/png" : "audio/x-wav";
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	public Control getControl(String type) {
		if (type.endsWith("VideoControl")) {
			return video ? this : null;
		}
		if (type.endsWith("RecordControl")) {
			return video ? null : this;
		}
		return null;
	}

	// The camera.

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setVisible(boolean visible) {
	}

	/**
	 * imageType is ignored and a PNG is always made, unlike JSR-135, which throws MediaException
	 * for an unsupported format.
	 */
	public byte[] getSnapshot(String imageType) throws MediaException {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		for (int y = 0; y < 120; y++) {
			g.setColor(new Color(40, 80 + y, 160 - y));
			g.drawLine(0, y, 159, y);
		}
		g.setColor(Color.WHITE);
		g.drawString(new SimpleDateFormat("HH:mm:ss").format(new Date()), 50, 64);
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
	}

	// The microphone.

	public void setRecordStream(OutputStream stream) {
		this.stream = stream;
	}

	public void startRecord() {
		recordStart = System.currentTimeMillis();
	}

	public void stopRecord() {
		if (recordStart >= 0) {
			recorded += System.currentTimeMillis() - recordStart;
			recordStart = -1;
		}
	}

	/** Writes the recording: a 440 Hz tone of the recorded length, at least a tenth of a second. */
	public void commit() throws IOException {
		stopRecord();
		int samples = (int) Math.max(800, Math.min(recorded, 300000) * 8);
		ByteArrayOutputStream wav = new ByteArrayOutputStream();
		wav.write("RIFF".getBytes("US-ASCII"));
		writeInt(wav, 36 + samples);
		wav.write("WAVEfmt ".getBytes("US-ASCII"));
		writeInt(wav, 16);
		writeShort(wav, 1);
		writeShort(wav, 1);
		writeInt(wav, 8000);
		writeInt(wav, 8000);
		writeShort(wav, 1);
		writeShort(wav, 8);
		wav.write("data".getBytes("US-ASCII"));
		writeInt(wav, samples);
		for (int i = 0; i < samples; i++) {
			wav.write((int) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
		}
		stream.write(wav.toByteArray());
		stream.flush();
		recorded = 0;
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
		out.write(v >> 16);
		out.write(v >> 24);
	}

	private static void writeShort(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
	}
}
