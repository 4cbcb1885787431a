package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.zip.Deflater;

import org.junit.Test;

public class PacketBuilderTest {

	/** The login packet 77 as Belrivex.startApp writes it, read back the way the server reads it. */
	@Test
	public void loginPacketReadsBackFieldByField() throws Exception {
		// The type 77 is kept apart: toByteArray holds only the fields, as the reads show.
		PacketBuilder out = new PacketBuilder((short) 77);
		out.writeInt(1234);
		out.writeString("secret");
		out.writeByte((byte) 3);
		out.writeByte((byte) 3);
		// write(short) gives two big-endian bytes, which readShort reads back.
		out.write((short) 256);
		out.writeInt(7777);
		out.writeLong(-1L);
		out.writeString("127.0.0.1");
		assertEquals(77, out.getPacketType());

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(1234, in.readInt());
		assertEquals("secret", in.readUTF());
		assertEquals(3, in.readByte());
		assertEquals(3, in.readByte());
		assertEquals(256, in.readShort());
		assertEquals(7777, in.readInt());
		assertEquals(-1L, in.readLong());
		assertEquals("127.0.0.1", in.readUTF());
		assertEquals(0, in.available());
	}

	/** Action data: a local command and a server packet, as PacketReader.handlePacket tells them apart. */
	@Test
	public void actionDataCarriesFlagTypeAndLength() {
		// A local command is flag 1, then the number as a big-endian short.
		assertArrayEquals(new byte[] {1, 0, 52}, PacketBuilder.buildHelloPacket((short) 52));
		// A server packet is flag 0, then type 6201 = 0x1839, then the payload length 2 as an int,
		// then the payload.
		assertArrayEquals(new byte[] {0, 0x18, 0x39, 0, 0, 0, 2, 0, 2}, PacketBuilder.buildDataPacket((short) 6201, new byte[] {0, 2}));
		// Built from raw bytes, it has type 0 and gives the bytes back unchanged.
		PacketBuilder raw = new PacketBuilder(new byte[] {0x03, (byte) 0xE9, 0, 0, 0, 0});
		assertEquals(0, raw.getPacketType());
		assertArrayEquals(new byte[] {0x03, (byte) 0xE9, 0, 0, 0, 0}, raw.toByteArray());
	}

	@Test
	public void serverPayloadInflates() throws Exception {
		byte[] plain = "lang.txt payload, lang.txt payload".getBytes("UTF-8");
		Deflater deflater = new Deflater();
		deflater.setInput(plain);
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] chunk = new byte[64];
		while (!deflater.finished()) {
			packed.write(chunk, 0, deflater.deflate(chunk));
		}
		// Deflater's default zlib stream is what decompress takes.
		assertArrayEquals(plain, Compression.decompress(packed.toByteArray()));
	}

	@Test(expected = java.io.EOFException.class)
	public void truncatedPayloadFails() throws Exception {
		Deflater deflater = new Deflater();
		deflater.setInput(new byte[1000]);
		deflater.finish();
		byte[] packed = new byte[100];
		int n = deflater.deflate(packed);
		// Half the compressed stream ends early, so decompress has to fail with EOFException.
		byte[] cut = new byte[n / 2];
		System.arraycopy(packed, 0, cut, 0, cut.length);
		Compression.decompress(cut);
	}
}
