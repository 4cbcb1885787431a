package ru.belrivex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import standin.PortalServer;
import unnamed.MainMenu;
import unnamed.MenuCommand;
import unnamed.Page;
import unnamed.Screen;

/**
 * Media sent with 5502: a file chosen in the file manager (local 94) is uploaded and the server's
 * 70 ends the upload, and keys 7, 3 and 8 make, rename and delete a folder; the voice recorder's clip list
 * after recording twice and deleting one.
 */
public class MediaTest {

	/**
	 * The menu's selection is private. It is set by reflection, without drawing or key events.
	 */
	static void mark(MainMenu menu, int index) throws Exception {
		java.lang.reflect.Field f = MainMenu.class.getDeclaredField("selectedIndex");
		f.setAccessible(true);
		f.setInt(menu, index);
	}

	static void select(MainMenu menu, int index) throws Exception {
		mark(menu, index);
		// onFire acts on the marked entry, as the fire key would.
		menu.onFire();
	}

	/**
	 * Presses the key, checks the text box it opens (the entry's title, its command and back), types
	 * the text and runs the command as its soft key does.
	 */
	static void entryBox(char key, String title, String text) throws Exception {
		// The key goes through the canvas queue. The text box appears only after it is handled.
		PhoneBookTest.keys(key);
		assertTrue(MessengerTest.waitFor(() -> Belrivex.display.getCurrent() instanceof TextBox));
		TextBox box = (TextBox) Belrivex.display.getCurrent();
		assertEquals(title, box.getTitle());
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		java.util.Vector list = (java.util.Vector) commands.invoke(box);
		// Exactly two commands: the entry's own command and back.
		assertEquals(2, list.size());
		// Whichever of the two is not CANCEL is run, so their order does not matter.
		Command command = (Command) list.elementAt(((Command) list.elementAt(0)).getCommandType() == Command.CANCEL ? 1 : 0);
		// The text is set first, because the command reads the typed text.
		box.setString(text);
		((CommandListener) listener.invoke(box)).commandAction(command, box);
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

		// The file manager lists this directory as root "c".
		File root = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
		root.mkdirs();
		File picture = new File(root, "media-test.png");
		byte[] bytes = Files.readAllBytes(new File("src/main/resources/blue.png").toPath());
		Files.write(picture.toPath(), bytes);
		File sound = new File(root, "media-test.amr");
		try {
			unnamed.PacketReader.handlePacket(new byte[] {1, 0, 94, 0});
			assertTrue(MessengerTest.waitFor(() -> MainCanvas.getCurrentScreen() instanceof MainMenu));
			MainMenu menu = (MainMenu) MainCanvas.getCurrentScreen();
			select(menu, 0);
			java.lang.reflect.Field entries = MainMenu.class.getDeclaredField("entries");
			entries.setAccessible(true);
			int index = ((java.util.Vector) entries.get(menu)).indexOf("media-test.png");
			// The file is looked up after entry 0 is chosen. It must be listed above position 0.
			assertTrue(index > 0);
			select(menu, index);
			assertTrue(MessengerTest.waitFor(() -> server.uploads(1001).size() == 1));
			List<int[]> uploads = server.uploads(1001);
			assertEquals(0, uploads.get(0)[0]);
			// The second value must equal the file's full length.
			assertEquals(bytes.length, uploads.get(0)[1]);
			assertTrue("70 ends the upload", MessengerTest.waitFor(() -> !Screen.busy));

			// Keys 7, 3 and 8: the text box's command makes the typed folder, renames it, deletes it.
			java.util.Vector popups = (java.util.Vector) PhoneBookTest.field(MainCanvas.instance, "popups");
			// Keys go to the menu only after the upload's popups have closed.
			assertTrue("popups gone", MessengerTest.waitFor(() -> popups.isEmpty()));
			// Fetched once. The waits below rely on the menu updating this same Vector in place.
			java.util.Vector listed = (java.util.Vector) entries.get(menu);
			// The box's title is the marked entry's name. The mark is still on the picture.
			entryBox('7', "media-test.png", "media-test-dir");
			assertTrue(MessengerTest.waitFor(() -> listed.contains("media-test-dir/")));
			assertTrue(new File(root, "media-test-dir").isDirectory());
			// Marked again by index, because the listing changed.
			mark(menu, listed.indexOf("media-test-dir/"));
			entryBox('3', "media-test-dir/", "media-test-new");
			assertTrue(MessengerTest.waitFor(() -> listed.contains("media-test-new/")));
			mark(menu, listed.indexOf("media-test-new/"));
			// The marked folder is deleted, whatever text is typed. The typed name must not appear
			// as a folder.
			entryBox('8', "media-test-new/", "media-test-dir");
			assertTrue(MessengerTest.waitFor(() -> !new File(root, "media-test-new").exists()));
			assertTrue(MessengerTest.waitFor(() -> !listed.contains("media-test-new/") && listed.contains("media-test.png")));
			assertFalse(new File(root, "media-test-dir").exists());

			// The file manager for sounds (mode 2) sends a sound file.
			Files.write(sound.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2});
			MainMenu sounds = new MainMenu((byte) 2);
			select(sounds, 0);
			select(sounds, ((java.util.Vector) entries.get(sounds)).indexOf("media-test.amr"));
			assertTrue(MessengerTest.waitFor(() -> server.uploads(1001).size() == 2));
			// The file written is "#!AMR\n" plus two bytes, which makes 8.
			assertEquals(8, server.uploads(1001).get(1)[1]);
		} finally {
			// Cleanup runs even on failure. Deleting a directory works only while it is empty.
			picture.delete();
			sound.delete();
			new File(root, "media-test-dir").delete();
			new File(root, "media-test-new").delete();
		}

		// The screen is reset first, so the command's page comes up on the page stack.
		MainCanvas.resetScreen();
		SettingsTest.command(18);
		Page recorder = LoginTest.waitForNewPage(home);
		assertNotNull(recorder);
		for (int take = 0; take < 2; take++) {
			SettingsTest.command(14);
			// 300 ms between the start and stop commands of each take.
			Thread.sleep(300);
			SettingsTest.command(15);
		}
		assertNotNull(Belrivex.recorder.getClip(1));
		assertEquals(2, clipButtons(MainCanvas.pageStack.getCurPage()));
		// Handled as a received packet; it must remove one clip and its button.
		unnamed.PacketReader.handlePacket(new byte[] {1, 0, 23, 0, 0, 0, 0});
		assertEquals(1, clipButtons(MainCanvas.pageStack.getCurPage()));
		assertFalse(Belrivex.recorder.getClip(1) != null);
	}
}
