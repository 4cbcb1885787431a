package ru.belrivex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import unnamed.Config;
import unnamed.Dialogs;
import unnamed.EditField;
import unnamed.MenuCheckBox;
import unnamed.Page;
import unnamed.PacketReader;
import unnamed.ServiceCard;

/**
 * The settings page (local 52) saved (local 40): the Options store holds the choices, they are
 * applied, and the settings tab is closed; a later save keeps the font it does not change. From a
 * messenger service not logged in, settings open without its keep-session box and save.
 */
public class SettingsTest {

	/**
	 * Flag 1 marks a local command, then the number as a big-endian short: 52 gives {1, 0, 52}.
	 */
	static void command(int command) {
		PacketReader.handlePacket(new byte[] {1, (byte) (command >> 8), (byte) command});
	}

	@Test
	public void savedSettingsAreStoredAndApplied() throws Exception {
		System.setProperty("microedition.platform", "MicroEmulator");
		FirstRunTest.startClient();
		Page form = FirstRunTest.waitForPage();
		LoginTest.fillAndConnect(form, "1001", "demo");
		Page home = LoginTest.waitForNewPage(form);

		command(52);
		Page settings = LoginTest.waitForNewPage(home);
		assertEquals("Настройки", settings.name);
		((EditField) settings.getMessage(1)).selectIndex(2);
		((MenuCheckBox) settings.getMessage(7)).checked = false;
		((EditField) settings.getMessage(11)).selectIndex(1);
		// The checks below follow at once with no waiting, so the save must be done by the time
		// command returns.
		command(40);

		assertEquals(6, Dialogs.readShort("Options", 4));
		assertEquals(6, MainCanvas.getFontSizeIndex());
		assertEquals(1, Dialogs.readInt("Options", 23));
		assertEquals(Config.scrollSpeeds[1], Config.scrollSpeed);
		assertEquals(true, Dialogs.readBoolean("Options", 27));
		// Saving closes the settings tab, which leaves home on top of the page stack.
		assertSame(home, MainCanvas.pageStack.getCurPage());
		assertSame(MainCanvas.pageStack, MainCanvas.getCurrentScreen());

		// Saving again with only the scroll speed changed keeps the saved font.
		command(52);
		// Settings were closed, so the page to wait past is home again.
		settings = LoginTest.waitForNewPage(home);
		((EditField) settings.getMessage(11)).selectIndex(2);
		command(40);
		assertEquals(2, Dialogs.readInt("Options", 23));
		assertEquals(6, MainCanvas.getFontSizeIndex());

		// After this switch entry 10 is absent, and the box at 12 is the one stored in slot 26.
		ServiceCard.switchTo(1);
		command(52);
		settings = LoginTest.waitForNewPage(home);
		assertNull(settings.getMessage(10));
		((MenuCheckBox) settings.getMessage(12)).checked = false;
		command(40);
		assertEquals(false, Dialogs.readBoolean("Options", 26));

		// A long goes to the slot asked for.
		long stamp = Dialogs.readLong("Options", 6);
		Dialogs.writeLong("Options", 12, stamp + 1);
		assertEquals(stamp, Dialogs.readLong("Options", 6));
		assertEquals(stamp + 1, Dialogs.readLong("Options", 12));
	}
}
