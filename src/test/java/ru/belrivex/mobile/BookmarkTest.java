package ru.belrivex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

import unnamed.Dialogs;
import unnamed.Page;

/**
 * A page with tag 20 is kept in the "Book" store with its scroll position, and Bookmark (local 51)
 * shows it again from there.
 */
public class BookmarkTest {

	@Test
	public void bookmarkedPageComesBackFromTheStore() throws Exception {
		FirstRunTest.startClient();
		Page form = FirstRunTest.waitForPage();
		LoginTest.fillAndConnect(form, "1001", "demo");
		Page home = LoginTest.waitForNewPage(form);

		BrowseTest.send(2101);
		Page page = LoginTest.waitForNewPage(home);
		// Page 2101 carries tag 20, so opening it fills record 1 of the store.
		assertNotNull(Dialogs.readRecord("Book", 1));
		// Record 2 holds the scroll position that is restored.
		Dialogs.writeInt("Book", 2, 5);

		SettingsTest.command(51);
		Page book = LoginTest.waitForNewPage(page);
		// A different object shows the page was rebuilt from the store, not reused.
		assertNotSame(page, book);
		assertEquals("Текст и ссылки", book.name);
		assertEquals(page.components.size(), book.components.size());
		assertEquals(5, book.scrollY);
	}
}
