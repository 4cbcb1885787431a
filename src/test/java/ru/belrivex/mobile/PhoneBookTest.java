package ru.belrivex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import unnamed.ContactField;
import unnamed.ContactListScreen;
import unnamed.FieldEditor;
import unnamed.Form2;
import unnamed.Page;
import unnamed.TextField;

/**
 * The phone book (local 500) over the device's contact list: create a contact, edit its phone,
 * delete one, and store the list (504) then restore it (505).
 */
public class PhoneBookTest {

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Opens the phone book and waits for the given number of rows. */
	static ContactListScreen open(int rows) throws Exception {
		SettingsTest.command(500);
		assertTrue(MessengerTest.waitFor(() -> MainCanvas.getCurrentScreen() instanceof ContactListScreen));
		ContactListScreen screen = (ContactListScreen) MainCanvas.getCurrentScreen();
		MessengerTest.waitFor(() -> {
			try {
				return rows(screen).size() == rows;
			} catch (Exception e) {
				return false;
			}
		});
		return screen;
	}

	/** The rows of the list: "name|phone". */
	static Vector rows(ContactListScreen screen) throws Exception {
		Vector rows = new Vector();
		for (Object item : (Vector) field(screen, "items")) {
			if (item instanceof TextField) {
				rows.addElement(field(item, "label4") + "|" + ((TextField) item).getLabel());
			}
		}
		return rows;
	}

	/** Fills the open contact form: name and phone, then saves it (left soft key). */
	static void fill(ContactListScreen screen, String name, String phone) throws Exception {
		assertTrue(MessengerTest.waitFor(() -> MainCanvas.getCurrentScreen() instanceof Form2));
		Hashtable editors = (Hashtable) field(screen, "fieldItems");
		for (Enumeration e = editors.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			if (!(key instanceof ContactField)) {
				continue;
			}
			ContactField f = (ContactField) key;
			if (f.slot == 105 && name != null) {
				((FieldEditor) editors.get(f)).setLabel(name);
			} else if (f.slot == 115 && f.extra == 16) {
				((FieldEditor) editors.get(f)).setLabel(phone);
			}
		}
		((Form2) MainCanvas.getCurrentScreen()).onSelect();
		Thread.sleep(500);
	}

	static void select(ContactListScreen screen, String name) throws Exception {
		Vector items = (Vector) field(screen, "items");
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof TextField && name.equals(field(items.elementAt(i), "label4"))) {
				java.lang.reflect.Field f = ContactListScreen.class.getDeclaredField("selectedIndex");
				f.setAccessible(true);
				f.setInt(screen, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void createEditDeleteStoreRestore() throws Exception {
		FirstRunTest.startClient();
		Page form = FirstRunTest.waitForPage();
		LoginTest.fillAndConnect(form, "1001", "demo");
		assertNotNull(LoginTest.waitForNewPage(form));

		ContactListScreen screen = open(0);
		int count = 0;
		for (String name : new String[] {"Анна", "Борис"}) {
			screen.handleCommand((short) 502);
			fill(screen, name, "555000");
			screen = open(++count);
		}
		assertEquals(2, rows(screen).size());

		select(screen, "Анна");
		screen.handleCommand((short) 501);
		fill(screen, null, "5557777");
		screen = open(2);
		assertTrue(rows(screen).toString(), rows(screen).contains("Анна|5557777"));

		select(screen, "Борис");
		screen.handleCommand((short) 503);
		Thread.sleep(500);
		screen = open(1);
		assertEquals("[Анна|5557777]", rows(screen).toString());

		screen.handleCommand((short) 504);
		select(screen, "Анна");
		screen.handleCommand((short) 503);
		Thread.sleep(500);
		screen = open(0);
		assertEquals(0, rows(screen).size());
		screen.handleCommand((short) 505);
		assertEquals("[Анна|5557777]", rows(screen).toString());
		screen = open(1);
		assertEquals("[Анна|5557777]", rows(screen).toString());
	}
}
