package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a page (packet 66) in the client's page format: tagged values ended by 0, the
 * components under tag -122 (each a type byte, its own tags and a 0), and the menu under -89.
 */
public class PageWriter {
	private final String title;
	private final Packet components = new Packet();
	private int count = 0;
	private byte[] menu;
	private final Packet extra = new Packet();

	public PageWriter(String title) {
		this.title = title;
	}

	/** Action data that sends packet type with the given body. */
	public static byte[] send(int type, byte[] body) {
		Packet p = new Packet();
		p.writeByte(0);
		p.writeShort(type);
		p.writeInt(body.length);
		p.write(body);
		return p.bytes();
	}

	/** Action data for a form submit (local 98): packet bType with the form's values. */
	public static byte[] submit(int bType) {
		Packet p = new Packet();
		p.writeByte(1);
		p.writeShort(98);
		p.writeInt(6);
		p.writeShort(bType);
		p.writeInt(0);
		return p.bytes();
	}

	/** Action data for a local command, with the int the server-sent commands carry first. */
	public static byte[] local(int command, byte[] args) {
		Packet p = new Packet();
		p.writeByte(1);
		p.writeShort(command);
		p.writeInt(0);
		p.write(args);
		return p.bytes();
	}

	private Packet component(int type) {
		count++;
		components.writeByte(type);
		return components;
	}

	public PageWriter text(String text) {
		Packet c = component(2);
		c.writeByte(66);
		c.writeUTF(text);
		c.writeByte(0);
		return this;
	}

	public PageWriter link(String text, byte[] action) {
		Packet c = component(3);
		c.writeByte(66);
		c.writeUTF(text);
		c.writeByte(86);
		c.writeBytes(action);
		c.writeByte(0);
		return this;
	}

	/** A text field (FieldEditor); constraints as in lcdui.TextField (2 numeric, 65536 password). */
	public PageWriter field(int id, String value, String hint, int constraints) {
		Packet c = component(4);
		c.writeByte(63);
		c.writeInt(id);
		c.writeByte(66);
		c.writeUTF(value);
		c.writeByte(77);
		c.writeUTF(hint);
		c.writeByte(51);
		c.writeInt(constraints);
		c.writeByte(36);
		c.writeShort(64);
		c.writeByte(0);
		return this;
	}

	public PageWriter button(String label, byte[] action) {
		Packet c = component(8);
		c.writeByte(67);
		c.writeUTF(label);
		c.writeByte(84);
		c.writeBytes(action);
		c.writeByte(0);
		return this;
	}

	/** Page tags written before the components, e.g. 21 (open in a new stack) or 20 (bookmark). */
	public PageWriter flag(int tag) {
		extra.writeByte(tag);
		extra.writeByte(1);
		return this;
	}

	/** A menu of leaves: label, action, label, action... */
	public PageWriter menu(Object... items) {
		Packet m = new Packet();
		m.writeShort(items.length / 2);
		for (int i = 0; i < items.length; i += 2) {
			m.writeUTF((String) items[i]);
			m.writeBytes((byte[]) items[i + 1]);
			m.writeShort(0);
		}
		menu = m.bytes();
		return this;
	}

	public byte[] bytes() {
		Packet p = new Packet();
		p.writeByte(65);
		p.writeUTF(title);
		p.write(extra.bytes());
		p.writeByte(-122);
		p.writeShort(count);
		p.write(components.bytes());
		if (menu != null) {
			p.writeByte(-89);
			p.write(menu);
		}
		p.writeByte(0);
		return p.bytes();
	}

	/** A payload being written; the client's reads are all big-endian DataInput. */
	public static class Packet {
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		private final DataOutputStream out = new DataOutputStream(buffer);

		public void writeByte(int v) {
			try {
				out.writeByte(v);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		public void writeShort(int v) {
			try {
				out.writeShort(v);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		public void writeInt(int v) {
			try {
				out.writeInt(v);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		public void writeLong(long v) {
			try {
				out.writeLong(v);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		public void writeUTF(String v) {
			try {
				out.writeUTF(v);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		/** An int length, then the bytes (a client byte[]). */
		public void writeBytes(byte[] v) {
			writeInt(v.length);
			write(v);
		}

		public void write(byte[] v) {
			try {
				out.write(v);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		public byte[] bytes() {
			return buffer.toByteArray();
		}
	}
}
