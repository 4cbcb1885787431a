package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

/**
 * Every non-empty payload from the server is zlib-compressed.
 */
public final class Compression {

	public static byte[] decompress(byte[] data) throws Exception {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
		byte[] chunk = new byte[4096];
		while (!inflater.finished()) {
			int n = inflater.inflate(chunk);
			// When the inflater needs more input or a preset dictionary, it returns 0 and makes no
			// progress. Empty or truncated data would then loop forever, so this ends it with
			// EOFException.
			if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
				throw new java.io.EOFException();
			}
			out.write(chunk, 0, n);
		}
		inflater.end();
		return out.toByteArray();
	}
}
