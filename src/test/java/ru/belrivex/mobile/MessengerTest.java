package ru.belrivex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.zip.Inflater;

import org.junit.Test;

import standin.PortalServer;
import unnamed.ChoiceMenu;
import unnamed.Contact2;
import unnamed.ContactList3;
import unnamed.Page;
import unnamed.ServiceCard;

/**
 * The portal's messenger (service 0) after login: the roster packet builds the groups and
 * contacts, a message goes both ways between the client and a second user (a scripted peer
 * speaking the same protocol), a rename request comes back as its reply, and a deleted group
 * leaves the rest of the list.
 */
public class MessengerTest {

	/** A second user, logged in over a socket of its own. */
	static class Peer {
		final Socket socket;
		final DataOutputStream out;
		final DataInputStream in;

		Peer(int port) throws Exception {
			socket = new Socket("localhost", port);
			out = new DataOutputStream(socket.getOutputStream());
			in = new DataInputStream(socket.getInputStream());
		}

		/**
		 * The length counts the type (2 bytes) and two ints (8 bytes) plus the body. A 5-byte body
		 * gives 15.
		 */
		void send(int type, byte[] body) throws Exception {
			out.writeInt(10 + body.length);
			out.writeShort(type);
			out.writeInt(0);
			out.writeInt(body.length);
			out.write(body);
			out.flush();
		}

		/** The payload of the next packet of the given type. */
		DataInputStream expect(int type) throws Exception {
			while (true) {
				// Each incoming frame is a type, a length and a deflated payload. Frames of other
				// types are read in full and skipped, which keeps the stream aligned.
				int t = in.readShort();
				byte[] packed = new byte[in.readInt()];
				in.readFully(packed);
				if (t == type) {
					Inflater inflater = new Inflater();
					inflater.setInput(packed);
					ByteArrayOutputStream plain = new ByteArrayOutputStream();
					byte[] chunk = new byte[4096];
					while (!inflater.finished()) {
						plain.write(chunk, 0, inflater.inflate(chunk));
					}
					return new DataInputStream(new java.io.ByteArrayInputStream(plain.toByteArray()));
				}
			}
		}
	}

	/**
	 * Each field's boxed type picks its width, so literals need casts such as (byte) or (short).
	 * Anything else is cast to String and written with writeUTF.
	 */
	static byte[] body(Object... fields) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		for (Object f : fields) {
			if (f instanceof Integer) {
				d.writeInt((Integer) f);
			} else if (f instanceof Byte) {
				d.writeByte((Byte) f);
			} else if (f instanceof Short) {
				d.writeShort((Short) f);
			} else if (f instanceof Long) {
				d.writeLong((Long) f);
			} else {
				d.writeUTF((String) f);
			}
		}
		return b.toByteArray();
	}

	/**
	 * The condition is polled for about 10 s, then checked once more for the result.
	 */
	static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	@Test
	public void rosterMessagesAndRename() throws Exception {
		PortalServer server = FirstRunTest.startClient();
		Page form = FirstRunTest.waitForPage();
		LoginTest.fillAndConnect(form, "1001", "demo");
		assertNotNull(LoginTest.waitForNewPage(form));

		ServiceCard card = ServiceCard.getInstance((byte) 0);
		assertTrue("no roster", waitFor(() -> card.getConnection() instanceof ContactList3));
		ContactList3 list = (ContactList3) card.getConnection();
		Contact2 test = list.findContact("1002");
		Contact2 ivan = list.findContact("1003");
		assertEquals("Тест Тестов", test.getName());
		assertEquals(1, test.getGroupId());
		assertEquals(2, ivan.getGroupId());
		assertEquals("Работа", list.getGroup(1).getName());
		assertEquals(0, test.getStatus());

		Peer peer = new Peer(server.getPort());
		// The peer logs in as 1002 before its other packets. Its reply is read and dropped.
		peer.send(77, body(1002, "test", (byte) 3, (byte) 3, (short) 256, 7777, -1L, ""));
		peer.expect(77);
		peer.send(103, body((byte) 0));
		peer.expect(101);
		// Once the peer's 103 is handled, the client must show 1002 online.
		assertTrue("presence", waitFor(() -> test.getStatus() == 1));

		peer.send(104, body((byte) 0, "1001", "привет"));
		assertTrue("message", waitFor(() -> test.getUnread() == 1));
		assertEquals(1, card.unread);

		test.sendMessage("и тебе привет");
		DataInputStream got = peer.expect(151);
		assertEquals(0, got.readByte());
		// Read and dropped to reach the next fields.
		got.readShort();
		assertEquals(1, got.readShort());
		assertEquals("1001", got.readUTF());
		assertEquals("и тебе привет", got.readUTF());

		ivan.sendRename("Ваня");
		assertTrue("rename reply", waitFor(() -> "Ваня".equals(ivan.getName())));

		// Deleting the group the list starts on (111 → 112): the rest is painted and moved through.
		MainCanvas.switchScreen(2);
		// Held to prove it is the group removed.
		unnamed.Group friends = list.getGroup(0);
		friends.sendRemove(0, (byte) 0);
		assertTrue("group gone", waitFor(() -> list.getGroup(0) != friends && list.findContact("1002") == null));
		java.lang.reflect.Field top = ContactList3.class.getDeclaredField("topItem");
		top.setAccessible(true);
		// The top entry must move off the removed group to one still listed.
		assertTrue("the list starts on an entry it has", top.get(list) == list.getGroup(0) || top.get(list) == ivan);
		// Painted on an off-screen 240×320 image.
		list.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		list.moveDown();
		assertTrue(list.getCurrentItem() == list.getGroup(0) || list.getCurrentItem() == ivan);

		// A contact added again to a group the list lacks stays where it was.
		list.readContactAdd(stream("", 77, "1003", "Иван", (byte) 0));
		// Group 77 is not in the list, so the same contact object stays in place.
		assertSame(ivan, list.findContact("1003"));
		assertEquals(unnamed.Lang.getString(unnamed.Lang.deleteLabel), unnamed.Contact4.cmdDelete.getLabel());
		new unnamed.Group(card, 9, "Одноклассники и однокурсники", 0).buildRenameBox();

		// The flat view with the last row selected: removing a group takes all its contacts and
		// the view is painted on the row left.
		list.readGroupAdd(stream("", 3, "Семья"));
		list.readContactAdd(stream("", 2, "1004", "Петя", (byte) 0));
		list.readContactAdd(stream("", 3, "1005", "Оля", (byte) 0));
		ChoiceMenu flat = (ChoiceMenu) list.createOtherLayout();
		// Steps until 1005 is reached. The contact must be in the flat view, or this loop never
		// ends.
		while (flat.getCurrentItem() != flat.findContact("1005")) {
			flat.stepDown();
		}
		// Group 2 held 1003 and 1004. Both go with it.
		flat.readGroupRemove(stream("", 2, 5));
		assertNull(flat.findContact("1003"));
		assertNull(flat.findContact("1004"));
		flat.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		// The cursor stays on the last row left.
		assertSame(flat.findContact("1005"), flat.getCurrentItem());

		// Key 1 on the second group's contact: the flat view's cursor stays on that contact.
		Contact2 olya = list.findContact("1005");
		while (list.getCurrentItem() != olya) {
			list.moveDown();
		}
		PhoneBookTest.keys(javax.microedition.lcdui.Canvas.KEY_NUM1);
		assertSame(olya, card.getSession().getCurrentItem());

		// A roster whose offline message comes from a sender not in it lists the unlisted group.
		ChoiceMenu roster = new ChoiceMenu(card, stream("", (short) 1, 1, "Друзья", (short) 0, (short) 1, "7777", "привет", 5L));
		// The sender 7777 is not in the roster, so it lands in group 999999999. That group follows
		// "Друзья" at index 1.
		assertEquals(999999999, roster.findContact("7777").getGroupId());
		assertEquals(999999999, roster.getGroup(1).getGroupId());

		// A chat preview whose next label passes 50 characters is cut with "...".
		java.util.Vector<Object> lines = new java.util.Vector<>();
		// This line has 47 characters. With "и ещё" the next label passes 50, so the preview is
		// cut.
		lines.addElement(new unnamed.TextItem("длинная строка сообщения, почти до предела прев"));
		lines.addElement(new unnamed.TextItem("и ещё"));
		assertTrue(new unnamed.ChatMessage(lines, true, false, true, 0L).getPreview().startsWith("> длинная"));
	}

	static DataInputStream stream(Object... fields) throws Exception {
		return new DataInputStream(new java.io.ByteArrayInputStream(body(fields)));
	}
}
