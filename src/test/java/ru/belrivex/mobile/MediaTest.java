package ru.belrivex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import standin.PortalServer;
import unnamed.MainMenu;
import unnamed.MenuCommand;
import unnamed.Page;
import unnamed.Screen;

/**
 * Media sent with 5502: a file chosen in the file manager (local 94) is uploaded and the server's
 * 70 ends the upload, and key 3's new folder is made and listed; the voice recorder's clip list
 * after recording twice and deleting one.
 */
public class MediaTest {

	static void select(MainMenu menu, int index) throws Exception {
		java.lang.reflect.Field f = MainMenu.class.getDeclaredField("selectedIndex");
		f.setAccessible(true);
		f.setInt(menu, index);
		menu.onCommand58();
	}

	static int clipButtons(Page page) {
		int n = 0;
		for (int i = 0; i < page.components.size(); i++) {
			if (page.components.elementAt(i) instanceof MenuCommand
					&& ((MenuCommand) page.components.elementAt(i)).getLabel().startsWith("Запись ")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void fileUploadAndRecorderClips() throws Exception {
		PortalServer server = FirstRunTest.startClient();
		Page form = FirstRunTest.waitForPage();
		LoginTest.fillAndConnect(form, "1001", "demo");
		Page home = LoginTest.waitForNewPage(form);

		File root = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
		root.mkdirs();
		File picture = new File(root, "media-test.png");
		byte[] bytes = Files.readAllBytes(new File("src/main/resources/blue.png").toPath());
		Files.write(picture.toPath(), bytes);
		try {
			unnamed.PacketReader.handlePacket(new byte[] {1, 0, 94, 0});
			assertTrue(MessengerTest.waitFor(() -> MainCanvas.getCurrentScreen() instanceof MainMenu));
			MainMenu menu = (MainMenu) MainCanvas.getCurrentScreen();
			select(menu, 0);
			java.lang.reflect.Field entries = MainMenu.class.getDeclaredField("entries");
			entries.setAccessible(true);
			int index = ((java.util.Vector) entries.get(menu)).indexOf("media-test.png");
			assertTrue(index > 0);
			select(menu, index);
			assertTrue(MessengerTest.waitFor(() -> server.uploads(1001).size() == 1));
			List<int[]> uploads = server.uploads(1001);
			assertEquals(0, uploads.get(0)[0]);
			assertEquals(bytes.length, uploads.get(0)[1]);
			assertTrue("70 ends the upload", MessengerTest.waitFor(() -> !Screen.editing));

			// Key 3: the text box whose new folder command makes the typed folder, then lists it.
			java.util.Vector popups = (java.util.Vector) PhoneBookTest.field(MainCanvas.instance, "popups");
			assertTrue("popups gone", MessengerTest.waitFor(() -> popups.isEmpty()));
			PhoneBookTest.keys('3');
			assertTrue(MessengerTest.waitFor(() -> Belrivex.display.getCurrent() instanceof javax.microedition.lcdui.TextBox));
			javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) Belrivex.display.getCurrent();
			assertEquals("media-test.png", box.getTitle());
			box.setString("media-test-dir");
			menu.commandAction((javax.microedition.lcdui.Command) PhoneBookTest.field(menu, "newFolderCommand"), box);
			java.util.Vector listed = (java.util.Vector) entries.get(menu);
			assertTrue(MessengerTest.waitFor(() -> listed.contains("media-test-dir/")));
			assertTrue(new File(root, "media-test-dir").isDirectory());
		} finally {
			picture.delete();
			new File(root, "media-test-dir").delete();
		}

		MainCanvas.resetScreen();
		SettingsTest.command(18);
		Page recorder = LoginTest.waitForNewPage(home);
		assertNotNull(recorder);
		for (int take = 0; take < 2; take++) {
			SettingsTest.command(14);
			Thread.sleep(300);
			SettingsTest.command(15);
		}
		assertNotNull(Belrivex.engine.getClip(1));
		assertEquals(2, clipButtons(MainCanvas.pageStack.getCurPage()));
		unnamed.PacketReader.handlePacket(new byte[] {1, 0, 23, 0, 0, 0, 0});
		assertEquals(1, clipButtons(MainCanvas.pageStack.getCurPage()));
		assertFalse(Belrivex.engine.getClip(1) != null);
	}
}
