package javax.microedition.media.control;

import java.io.OutputStream;

import javax.microedition.media.Control;

/**
 * Stand-in for the JSR-135 record control, which MicroEmulator lacks: the members the voice
 * recorder calls.
 */
public interface RecordControl extends Control {
	void setRecordStream(OutputStream stream);

	void startRecord();

	void stopRecord();

	void commit() throws java.io.IOException;
}
