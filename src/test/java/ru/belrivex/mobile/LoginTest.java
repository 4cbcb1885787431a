package ru.belrivex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import unnamed.Page;
import unnamed.PacketReader;
import unnamed.TextItem;

/**
 * Logging in from the form: a wrong password gives the error dialog and the form again; the
 * right one ends on the account's home page. A login from the form while logged in reaches the
 * server once and ends on that account's home page.
 */
public class LoginTest {

	/**
	 * Fields 1 and 2 of the form take the ID and the password. They must be set before the packet
	 * is handled.
	 */
	static void fillAndConnect(Page form, String id, String password) {
		form.getMessage(1).setLabel(id);
		form.getMessage(2).setLabel(password);
		PacketReader.handlePacket(new byte[] {1, 0, 99});
	}

	/** Waits until a page other than the given one is shown. */
	static Page waitForNewPage(Page old) throws InterruptedException {
		// The same bound of about 30 s as waitForPage.
		for (int i = 0; i < 300; i++) {
			Page page = MainCanvas.pageStack.getCurPage();
			// Pages are compared by identity, so a form rebuilt after a refusal counts as new.
			if (page != null && page != old && MainCanvas.getCurrentScreen() == MainCanvas.pageStack) {
				return page;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void wrongPasswordThenRightOne() throws Exception {
		FirstRunTest.startClient();
		Page form = FirstRunTest.waitForPage();
		assertNotNull(form);

		fillAndConnect(form, "1001", "wrong");
		Page again = waitForNewPage(form);
		assertNotNull("no form after a refused login", again);
		// Exactly one dialog, the refusal's error.
		assertEquals(1, MainCanvas.dialogs.size());
		assertTrue(again.getMessage(1) instanceof unnamed.FieldEditor);

		// Cleared so that the old dialog does not count against the next login.
		MainCanvas.dialogs.removeAllElements();
		fillAndConnect(again, "1001", "demo");
		Page home = waitForNewPage(again);
		assertNotNull("no home page", home);
		assertEquals("Здравствуйте, Демо Пользователь!", ((TextItem) home.components.elementAt(0)).getLabel());
		assertTrue(Belrivex.loggedIn);

		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Output is captured to count the "] 77:" lines. UTF-8 keeps the Cyrillic text intact.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			PacketReader.handlePacket(new byte[] {1, 0, 79});
			Page form2 = waitForNewPage(home);
			fillAndConnect(form2, "1002", "test");
			Page home2 = waitForNewPage(form2);
			assertNotNull("no home page after a second login", home2);
			assertEquals("Здравствуйте, Тест Тестов!", ((TextItem) home2.components.elementAt(0)).getLabel());
		} finally {
			// Restored and echoed in finally, so the output is still shown when an assertion
			// fails.
			System.setOut(out);
			out.print(log.toString("UTF-8"));
		}
		String lines = log.toString("UTF-8");
		// The -1 limit keeps trailing empty pieces, so pieces minus one equals the matches. For
		// example, "a] 77:b] 77:" gives 3 pieces, which is 2 matches.
		assertEquals(lines, 1, lines.split("\\] 77:", -1).length - 1);
	}
}
