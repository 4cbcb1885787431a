package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * The body of one packet to the server and its type. A packet built from action data has type 0
 * and keeps the action's own [short type][int len][payload] as its body.
 */
public final class PacketBuilder {
	private final short type;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(buffer);

	public PacketBuilder(short type) {
		this.type = type;
	}

	/**
	 * The body starts as the given bytes, so toByteArray returns them unchanged, plus anything
	 * written after.
	 */
	public PacketBuilder(byte[] raw) {
		this.type = 0;
		writeBytes(raw);
	}

	/** A local command action: {1, cmd}. */
	public static byte[] buildHelloPacket(short cmd) {
		// The command is big-endian: cmd 51 gives {1, 0, 51}.
		return new byte[] {1, (byte) (cmd >> 8), (byte) cmd};
	}

	public static byte[] create(short cmd) {
		return buildHelloPacket(cmd);
	}

	/** A server packet action: {0, type, int length, data}. */
	public static byte[] buildDataPacket(short type, byte[] data) {
		// The result is 7 + data.length bytes. For example, type 2102 with 3 data bytes gives {0,
		// 8, 54, 0, 0, 0, 3, ...}.
		PacketBuilder p = new PacketBuilder((short) 0);
		p.writeByte((byte) 0);
		p.writeShort(type);
		p.writeInt(data.length);
		p.writeBytes(data);
		return p.toByteArray();
	}

	public short getPacketType() {
		return type;
	}

	public DataOutputStream getOutputStream() {
		return out;
	}

	public byte[] toByteArray() {
		return buffer.toByteArray();
	}

	/**
	 * Write failures are swallowed, so the value is missing from the body and the caller is not
	 * told.
	 */
	public void writeByte(byte v) {
		try {
			out.writeByte(v);
		} catch (Exception e) {
		}
	}

	public void writeShort(short v) {
		try {
			out.writeShort(v);
		} catch (Exception e) {
		}
	}

	public void writeInt(int v) {
		try {
			out.writeInt(v);
		} catch (Exception e) {
		}
	}

	public void writeLong(long v) {
		try {
			out.writeLong(v);
		} catch (Exception e) {
		}
	}

	public void writeString(String v) {
		try {
			// Null goes out as an empty string, which is a two-byte zero length.
			out.writeUTF(v == null ? "" : v);
		} catch (Exception e) {
		}
	}

	/** Raw bytes, without a length. */
	public void writeBytes(byte[] v) {
		try {
			// A null array throws inside the try and writes nothing.
			out.write(v, 0, v.length);
		} catch (Exception e) {
		}
	}

	/**
	 * The overloads pick by static type: write(1) writes four bytes, so cast to byte to write one.
	 */
	public void write(byte v) {
		writeByte(v);
	}

	public void write(short v) {
		writeShort(v);
	}

	public void write(int v) {
		writeInt(v);
	}

	public void write(long v) {
		writeLong(v);
	}

	public void write(String v) {
		writeString(v);
	}

	public void write(byte[] v) {
		writeBytes(v);
	}
}
