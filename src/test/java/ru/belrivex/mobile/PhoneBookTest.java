package ru.belrivex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

import org.junit.Test;

import unnamed.Config;
import unnamed.ContactField;
import unnamed.ContactListScreen;
import unnamed.FieldEditor;
import unnamed.Form2;
import unnamed.Page;
import unnamed.Screen;
import unnamed.TextField;

/**
 * The phone book (local 500) over the device's contact list, by keys: its menu creates, edits and
 * deletes the selected contact, stores the list (504) and restores it (505), and Close leaves it.
 */
public class PhoneBookTest {

	/**
	 * Only the runtime class's own fields are found; inherited ones are not.
	 */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Presses and releases a key, then waits until the canvas has handled it. */
	static void keys(int code) throws Exception {
		// Both the press and the release pass through the canvas queue. An empty queue means both
		// were handled.
		Vector queue = (Vector) field(MainCanvas.instance, "eventQueue");
		MainCanvas.instance.keyPressed(code);
		MainCanvas.instance.keyReleased(code);
		assertTrue(MessengerTest.waitFor(() -> queue.isEmpty()));
	}

	/**
	 * Game actions go through the canvas, so the keys follow the device's mapping.
	 */
	static int game(int action) {
		return MainCanvas.instance.getKeyCode(action);
	}

	/** Opens the menu, moves down the given number of items and runs the one reached. */
	static void menu(int downs) throws Exception {
		// Positions count from the menu's top, so each caller's count depends on the item order.
		keys(Config.keyLeftSoft);
		for (int i = 0; i < downs; i++) {
			keys(game(Canvas.DOWN));
		}
		keys(game(Canvas.FIRE));
	}

	/** Opens the phone book and waits until it has loaded the given number of rows. */
	static ContactListScreen open(int rows) throws Exception {
		SettingsTest.command(500);
		ContactListScreen screen = (ContactListScreen) MainCanvas.getCurrentScreen();
		// The wait's result is not used; the assertion below reports a wrong count. An exception
		// while loading counts as not ready yet.
		MessengerTest.waitFor(() -> {
			try {
				return !Screen.busy && rows(screen).size() == rows;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(rows, rows(screen).size());
		return screen;
	}

	/** The rows of the list: "name|phone". */
	static Vector rows(ContactListScreen screen) throws Exception {
		// Only TextField items are rows: the caption is the name and the label is the phone.
		Vector rows = new Vector();
		for (Object item : (Vector) field(screen, "items")) {
			if (item instanceof TextField) {
				rows.addElement(field(item, "caption") + "|" + ((TextField) item).getLabel());
			}
		}
		return rows;
	}

	/** The device's contacts, "name|phone", sorted. */
	static String contacts() throws Exception {
		// Sorted, and identical contacts collapse into one entry.
		TreeSet<String> all = new TreeSet<>();
		PIMList list = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
		for (Enumeration e = list.items(); e.hasMoreElements();) {
			Contact c = (Contact) e.nextElement();
			// Only the first name and the first phone of each contact count.
			all.add(c.getString(Contact.FORMATTED_NAME, 0) + "|" + c.getString(Contact.TEL, 0));
		}
		return all.toString();
	}

	static void waitForContacts(String expected) throws Exception {
		MessengerTest.waitFor(() -> {
			try {
				return contacts().equals(expected);
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(expected, contacts());
	}

	/** Fills the open contact form: name and mobile phone, then saves it (left soft key). */
	static void fill(ContactListScreen screen, String name, String phone) throws Exception {
		assertTrue(MessengerTest.waitFor(() -> MainCanvas.getCurrentScreen() instanceof Form2));
		Hashtable editors = (Hashtable) field(screen, "fieldItems");
		for (Enumeration e = editors.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			ContactField f = key instanceof ContactField ? (ContactField) key : null;
			// A null name leaves the name field untouched, so only the phone changes.
			if (f != null && f.fieldId == 105 && name != null) {
				((FieldEditor) editors.get(f)).setLabel(name);
			} else if (f != null && f.fieldId == 115 && f.attributes == 16) {
				((FieldEditor) editors.get(f)).setLabel(phone);
			}
		}
		keys(Config.keyLeftSoft);
	}

	@Test
	public void byKeysCreateEditDeleteStoreRestoreClose() throws Exception {
		FirstRunTest.startClient();
		Page form = FirstRunTest.waitForPage();
		LoginTest.fillAndConnect(form, "1001", "demo");
		assertNotNull(LoginTest.waitForNewPage(form));

		ContactListScreen screen = open(0);
		// An empty phone book takes UP, DOWN and Delete; DOWN reaches the form's last field.
		keys(game(Canvas.UP));
		keys(game(Canvas.DOWN));
		assertEquals(2, field(screen, "selectedIndex"));
		menu(2);
		menu(0);
		assertTrue(MessengerTest.waitFor(() -> MainCanvas.getCurrentScreen() instanceof Form2));
		Form2 contactForm = (Form2) MainCanvas.getCurrentScreen();
		int fields = ((Vector) field(contactForm, "items")).size();
		for (int i = 0; i < fields; i++) {
			keys(game(Canvas.DOWN));
		}
		// DOWN stops at the last field, fields − 1, and does not wrap to the top.
		assertEquals(fields - 1, field(contactForm, "selectedIndex"));
		fill(screen, "Анна", "555001");
		waitForContacts("[Анна|555001]");
		menu(0);
		fill(screen, "Борис", "555002");
		waitForContacts("[Анна|555001, Борис|555002]");
		menu(6);
		assertTrue("Close", MessengerTest.waitFor(() -> MainCanvas.getCurrentScreen() == MainCanvas.pageStack));

		screen = open(2);
		keys(game(Canvas.DOWN));
		menu(1);
		fill(screen, null, "5557777");
		waitForContacts("[Анна|555001, Борис|5557777]");
		// The list is stored (item 4) before the deletes, so that restore (item 3) brings both
		// contacts back.
		menu(4);
		menu(2);
		waitForContacts("[Анна|555001]");
		// Back to the remaining row after the delete.
		keys(game(Canvas.UP));
		menu(2);
		waitForContacts("[]");

		menu(3);
		assertEquals("[Анна|555001, Борис|5557777]", new TreeSet<>(rows(screen)).toString());
		waitForContacts("[Анна|555001, Борис|5557777]");
		// Leaves by the right soft key. Reopening must load both restored contacts.
		keys(Config.keyRightSoft);
		open(2);
	}
}
