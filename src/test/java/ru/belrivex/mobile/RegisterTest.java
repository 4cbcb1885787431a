package ru.belrivex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Dialogs;
import unnamed.MenuCommand;
import unnamed.Page;
import unnamed.PacketReader;
import unnamed.TextItem;

/**
 * Registering a new account through the server's form, then logging in with it.
 */
public class RegisterTest {

	static String text(Page page, int index) {
		return ((TextItem) page.components.elementAt(index)).getLabel();
	}

	@Test
	public void registerThenLogInThenGuest() throws Exception {
		FirstRunTest.startClient();
		Page form = FirstRunTest.waitForPage();
		assertNotNull(form);

		// Flag 0 marks a server packet; the two type bytes follow, then a zero length, so there is
		// no payload.
		PacketReader.handlePacket(new byte[] {0, 6, -79, 0, 0, 0, 0});
		Page register = LoginTest.waitForNewPage(form);
		assertEquals("Регистрация", register.name);
		register.getMessage(1).setLabel("4242");
		register.getMessage(2).setLabel("secret");
		register.getMessage(3).setLabel("Новичок");
		// The form's last component is its submit command, and the data it carries is what the
		// test feeds back in.
		MenuCommand submit = (MenuCommand) register.components.lastElement();
		PacketReader.handlePacket(submit.data);
		Page done = LoginTest.waitForNewPage(register);
		assertTrue(text(done, 0), text(done, 0).startsWith("Готово: ID 4242"));

		// This goes back to the login form to log in with the account just made.
		PacketReader.showOptionsForm();
		Page again = FirstRunTest.waitForPage();
		LoginTest.fillAndConnect(again, "4242", "secret");
		Page home = LoginTest.waitForNewPage(again);
		assertEquals("Здравствуйте, Новичок!", text(home, 0));
	}
}
