package ru.belrivex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.Config;
import unnamed.EditField;
import unnamed.FieldEditor;
import unnamed.MenuCheckBox;
import unnamed.MenuCommand;
import unnamed.Message;
import unnamed.NumberRow;
import unnamed.Page;
import unnamed.PacketReader;

/**
 * Server pages after login: a form page parsed from the server's bytes and laid out, its submit
 * sending the values in order, the right soft key going back, and a slider and a choice moved by
 * keys.
 */
public class BrowseTest {

	/**
	 * A server packet with an empty body: type 2102 gives {0, 8, 54, 0, 0, 0, 0}.
	 */
	static void send(int type) {
		PacketReader.handlePacket(new byte[] {0, (byte) (type >> 8), (byte) type, 0, 0, 0, 0});
	}

	@Test
	public void formPageSubmitAndBack() throws Exception {
		FirstRunTest.startClient();
		Page form = FirstRunTest.waitForPage();
		LoginTest.fillAndConnect(form, "1001", "demo");
		Page home = LoginTest.waitForNewPage(form);
		assertNotNull(home);

		send(2102);
		Page page = LoginTest.waitForNewPage(home);
		assertEquals("Форма", page.name);
		Class<?>[] types = {unnamed.TextItem.class, FieldEditor.class, EditField.class, MenuCheckBox.class,
				MenuCheckBox.class, MenuCheckBox.class, NumberRow.class, MenuCommand.class};
		assertEquals(types.length, page.components.size());
		int lastY = -1;
		for (int i = 0; i < types.length; i++) {
			Message m = (Message) page.components.elementAt(i);
			assertSame(types[i], m.getClass());
			// Each component lies below the one before it, so none shares a row.
			assertTrue("row order at " + i, m.y > lastY);
			assertTrue("inside the screen at " + i, m.x >= 0 && m.x < unnamed.Screen.screenWidth);
			lastY = m.y;
		}

		page.getMessage(1).setLabel("Иван");
		((MenuCheckBox) page.getMessage(5)).activate();
		// The submit button's stored action bytes are handled directly.
		PacketReader.handlePacket(((MenuCommand) page.components.lastElement()).data);
		Page result = LoginTest.waitForNewPage(page);
		assertEquals("Форма отправлена", result.name);
		String[] expected = {"Имя: Иван", "Город: Минск (2)", "Подписка: да", "Пол: жен."};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], RegisterTest.text(result, i));
		}

		PhoneBookTest.keys(Config.keyRightSoft);
		// Going back is polled for up to 3 seconds: 30 checks, 100 ms apart.
		for (int i = 0; i < 30 && MainCanvas.pageStack.getCurPage() != page; i++) {
			Thread.sleep(100);
		}
		assertSame(page, MainCanvas.pageStack.getCurPage());

		// The focused slider (7) takes RIGHT and the choice (20) LEFT; the submit sends the changed
		// values.
		send(2119);
		Page elements = LoginTest.waitForNewPage(page);
		assertEquals("Элементы", elements.name);
		// keys takes key codes, so the game action is mapped through the canvas.
		int right = MainCanvas.instance.getKeyCode(Canvas.RIGHT);
		PhoneBookTest.keys(right);
		// Focus moves to the last choice item so that the LEFT key reaches it.
		for (int i = 0; i < elements.components.size(); i++) {
			if (elements.components.elementAt(i) instanceof unnamed.ChoiceItem) {
				elements.selectedIndex = i;
			}
		}
		PhoneBookTest.keys(MainCanvas.instance.getKeyCode(Canvas.LEFT));
		PacketReader.handlePacket(((MenuCommand) elements.components.lastElement()).data);
		Page sent = LoginTest.waitForNewPage(elements);
		assertEquals("Громкость: 6", RegisterTest.text(sent, 0));
		assertEquals("Цвет: Синий (3)", RegisterTest.text(sent, 2));

		// A tab panel without content keeps the keys and taps on its tab row.
		unnamed.TabPanel tabs = new unnamed.TabPanel(new String[] {"Первая", "Вторая"});
		assertEquals(false, tabs.handleEvent(new unnamed.Stamp(1, 0, Canvas.DOWN, 0)));
		assertEquals(false, tabs.handleEvent(new unnamed.Stamp(1, 0, Canvas.UP, 0)));
		tabs.onPointerPressed(5, 200);

		// Page items: a row narrower than a letter still lays out, a text of three lines between
		// its minimum and maximum has their height, a record's visibility tag 1 shows it, and a
		// list box keeps its selection on its visible rows.
		Thread narrow = new Thread(() -> new unnamed.TextItem("Слово").layout(0, 0, null, 1));
		narrow.start();
		narrow.join(20000);
		assertTrue("a narrow text lays out", !narrow.isAlive());
		unnamed.TextItem lines = new unnamed.TextItem("раз\nдва\nтри");
		lines.layout(0, 0, null, 200);
		assertTrue(lines.measureSpan(1, 5) > 0);
		unnamed.TestItem record = new unnamed.TestItem(page);
		// Tag 19 with value 1, then the zero tag that ends the record.
		record.load(MessengerTest.stream((byte) 19, (byte) 1, (byte) 0));
		assertTrue(record.visible);
		unnamed.ListBox box = new unnamed.ListBox();
		box.addItem(1, "Минск");
		box.addItem(2, "Москва");
		box.addItem(3, "Брест");
		box.layout(0, 0, null, 200);
		box.selectById(3);
		// The filter hides the selected row, so the selection must move to a visible one.
		box.setFilter("М");
		box.layout(0, 0, null, 200);
		assertEquals(2, box.getSelectedId());
		box.setFilter("Б");
		box.layout(0, 0, null, 200);
		assertTrue(box.selectById(3));
		assertEquals("Брест", box.getSelectedLabel());
	}
}
