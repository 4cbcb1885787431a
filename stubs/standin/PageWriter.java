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
		return text(-1, text);
	}

	public PageWriter text(int id, String text) {
		Packet c = component(2);
		c.writeByte(63);
		c.writeInt(id);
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
		return button(-1, label, action);
	}

	public PageWriter button(int id, String label, byte[] action) {
		Packet c = component(8);
		c.writeByte(63);
		c.writeInt(id);
		c.writeByte(67);
		c.writeUTF(label);
		c.writeByte(84);
		c.writeBytes(action);
		c.writeByte(0);
		return this;
	}

	/** A two-line row (TextField): caption, lower line, action. */
	public PageWriter row(String caption, String line, byte[] action) {
		Packet c = component(1);
		c.writeByte(67);
		c.writeUTF(caption);
		c.writeByte(68);
		c.writeUTF(line);
		c.writeByte(85);
		c.writeBytes(action);
		c.writeByte(0);
		return this;
	}

	/** A drop-down (EditField) of labels with ids 1..n, the given one chosen. */
	public PageWriter choice(int id, String caption, int chosen, String... labels) {
		return choice(5, 77, id, caption, chosen, labels);
	}

	/**
	 * Labels with ids 1..n, the given one chosen: a drop-down (5, caption tag 77) or a choice (20,
	 * caption tag 66) that LEFT and RIGHT step through.
	 */
	public PageWriter choice(int type, int captionTag, int id, String caption, int chosen, String... labels) {
		Packet c = component(type);
		c.writeByte(63);
		c.writeInt(id);
		c.writeByte(captionTag);
		c.writeUTF(caption);
		c.writeByte(51);
		c.writeInt(chosen);
		c.writeByte(100);
		c.writeInt(labels.length);
		for (int i = 0; i < labels.length; i++) {
			c.writeInt(i + 1);
			c.writeUTF(labels[i]);
		}
		c.writeByte(0);
		return this;
	}

	/** A check box, or a radio button when group is 0 or more. */
	public PageWriter check(int id, String label, boolean checked, int group) {
		return check(6, id, label, checked, group);
	}

	/** The same as a check box of type 6 or 12. */
	public PageWriter check(int type, int id, String label, boolean checked, int group) {
		Packet c = component(type);
		c.writeByte(63);
		c.writeInt(id);
		c.writeByte(66);
		c.writeUTF(label);
		c.writeByte(19);
		c.writeByte(checked ? 1 : 0);
		c.writeByte(20);
		c.writeByte(group);
		c.writeByte(0);
		return this;
	}

	/** A number row from 0 to max; a change sends packet type with {int value, int 7}. */
	public PageWriter number(int id, String hint, int value, int max, int type) {
		Packet t = new Packet();
		t.writeByte(0);
		t.writeShort(type);
		t.writeInt(8);
		t.writeInt(value);
		t.writeInt(7);
		Packet c = component(11);
		c.writeByte(63);
		c.writeInt(id);
		c.writeByte(77);
		c.writeUTF(hint);
		c.writeByte(50);
		c.writeInt(max);
		c.writeByte(51);
		c.writeInt(value);
		c.writeByte(84);
		c.writeBytes(t.bytes());
		c.writeByte(0);
		return this;
	}

	/** A bar from 0 to max: a slider (7) that LEFT and RIGHT move, a gauge (17) or a progress bar (18). */
	public PageWriter bar(int type, int id, String label, int value, int max) {
		Packet c = component(type);
		c.writeByte(63);
		c.writeInt(id);
		c.writeByte(66);
		c.writeUTF(label);
		c.writeByte(50);
		c.writeInt(max);
		c.writeByte(51);
		c.writeInt(value);
		c.writeByte(0);
		return this;
	}

	/** A moving line: a marquee (16) or a ticker (19). */
	public PageWriter ticker(int type, String text) {
		Packet c = component(type);
		c.writeByte(66);
		c.writeUTF(text);
		c.writeByte(0);
		return this;
	}

	/** A scroll menu (21): another writer's page, which a long press of LEFT shows over this one. */
	public PageWriter scrollMenu(PageWriter inner) {
		component(21).write(inner.bytes());
		return this;
	}

	/** An empty gap, or a bar of the given colour when colour is 0 or more. */
	public PageWriter spacer(int width, int height, int color) {
		Packet c = component(10);
		c.writeByte(49);
		c.writeInt(width);
		c.writeByte(50);
		c.writeInt(height);
		c.writeByte(53);
		c.writeInt(color);
		c.writeByte(0);
		return this;
	}

	/** An image from the server (400), the requested size, and an action. */
	public PageWriter image(int id, String url, int width, int height, byte[] action) {
		Packet c = component(14);
		c.writeByte(63);
		c.writeInt(id);
		c.writeByte(68);
		c.writeUTF(url);
		c.writeByte(28);
		c.writeByte(action != null ? 1 : 0);
		c.writeByte(18);
		c.writeByte(1);
		c.writeByte(56);
		c.writeInt(width);
		c.writeByte(57);
		c.writeInt(height);
		if (action != null) {
			c.writeByte(83);
			c.writeBytes(action);
		}
		c.writeByte(0);
		return this;
	}

	/** A collapsible section (Bubble) holding the components another writer collected. */
	public PageWriter section(String title, boolean expanded, PageWriter inner) {
		Packet c = component(13);
		c.writeByte(65);
		c.writeUTF(title);
		c.writeByte(21);
		c.writeByte(expanded ? 1 : 0);
		c.writeByte(-122);
		c.writeShort(inner.count);
		c.write(inner.components.bytes());
		c.writeByte(0);
		return this;
	}

	/** A grid (Metrics) of the given columns and rows holding another writer's components. */
	public PageWriter grid(int columns, int rows, PageWriter inner) {
		Packet c = component(15);
		c.writeByte(49);
		c.writeInt(columns);
		c.writeByte(50);
		c.writeInt(rows);
		c.writeByte(-123);
		c.writeShort(inner.count);
		c.write(inner.components.bytes());
		c.writeByte(0);
		return this;
	}

	/** An icon button (type 22) with a label and an action. */
	public PageWriter iconButton(String label, byte[] action) {
		Packet c = component(22);
		c.writeByte(67);
		c.writeUTF(label);
		c.writeByte(84);
		c.writeBytes(action);
		c.writeByte(0);
		return this;
	}

	/** One component alone, as packet 67 carries it. */
	public byte[] component() {
		return components.bytes();
	}

	/** Page tags written before the components, e.g. 21 (open in a new stack) or 20 (bookmark). */
	public PageWriter flag(int tag) {
		extra.writeByte(tag);
		extra.writeByte(1);
		return this;
	}

	/** A menu of leaves: label, action, label, action... */
	public PageWriter menu(Object... items) {
		menu = menuTree(items);
		return this;
	}

	/** A menu tree of leaves, as page tag -89 and packet 68 carry it. */
	public static byte[] menuTree(Object... items) {
		Packet m = new Packet();
		m.writeShort(items.length / 2);
		for (int i = 0; i < items.length; i += 2) {
			m.writeUTF((String) items[i]);
			m.writeBytes((byte[]) items[i + 1]);
			m.writeShort(0);
		}
		return m.bytes();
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
