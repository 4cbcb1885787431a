package ru.belrivex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Dialogs;
import unnamed.Page;
import unnamed.PacketReader;

/**
 * A guest login (local 95): the server makes a guest account, and its new ID is stored.
 */
public class GuestLoginTest {

	@Test
	public void guestLoginStoresItsNewId() throws Exception {
		FirstRunTest.startClient();
		Page form = FirstRunTest.waitForPage();
		// Handled in this thread as local 95.
		PacketReader.handlePacket(new byte[] {1, 0, 95});
		Page home = LoginTest.waitForNewPage(form);
		assertNotNull(home);
		// A positive value read from "Options" means a new ID was stored.
		int id = Dialogs.readInt("Options", 24);
		assertTrue(id > 0);
		assertEquals("Ваш ID: " + id, RegisterTest.text(home, 1));
		assertTrue(Belrivex.guestMode);
	}
}
