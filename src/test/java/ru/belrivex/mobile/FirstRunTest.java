package ru.belrivex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

import standin.Accounts;
import standin.Messenger;
import standin.PortalServer;
import unnamed.FieldEditor;
import unnamed.Page;

/**
 * A first run against the stand-in server, headless: the resource download ends on the login
 * form, and the language and theme stores are written.
 */
public class FirstRunTest {

	/**
	 * MicroEmulator's own device with one change to its event queue. EventDispatcher.put reads
	 * the pending repaint twice, and the event thread clears it in between under another lock, so
	 * a repaint from a client thread can throw a NullPointerException. In the reader that drops
	 * the download it is in, and the first run never ends. Such a put is made again, which then
	 * queues a new repaint.
	 */
	public static class Device extends J2SEDevice {
		/**
		 * The device's own factory. Every UI below is delegated to it; only the event dispatcher
		 * is replaced.
		 */
		private final UIFactory stock = super.getUIFactory();

		private final UIFactory ui = new UIFactory() {
			public EventDispatcher createEventDispatcher(Display display) {
				EventDispatcher queue = new EventDispatcher() {
					// The retry is made once. A second NullPointerException from the same put is
					// not caught and reaches the caller.
					public void put(Event event) {
						try {
							super.put(event);
						} catch (NullPointerException race) {
							super.put(event);
						}
					}
				};
				// The dispatcher runs on a thread of its own, started before it is returned. It is
				// a daemon so that the JVM can exit when the tests end.
				Thread thread = new Thread(queue, "event-thread");
				thread.setDaemon(true);
				thread.start();
				return queue;
			}

			public AlertUI createAlertUI(Alert alert) {
				return stock.createAlertUI(alert);
			}

			public CanvasUI createCanvasUI(Canvas canvas) {
				return stock.createCanvasUI(canvas);
			}

			public CommandUI createCommandUI(Command command) {
				return stock.createCommandUI(command);
			}

			public FormUI createFormUI(Form form) {
				return stock.createFormUI(form);
			}

			public ListUI createListUI(javax.microedition.lcdui.List list) {
				return stock.createListUI(list);
			}

			public TextBoxUI createTextBoxUI(TextBox textBox) {
				return stock.createTextBoxUI(textBox);
			}
		};

		/**
		 * The headless host takes its factory from here, so the retrying dispatcher replaces the
		 * stock one.
		 */
		public UIFactory getUIFactory() {
			return ui;
		}
	}

	/** Starts the MIDlet headless, in this JVM, against a stand-in server on a free port. */
	static PortalServer startClient() throws Exception {
		// The stand-in device's camera, microphone and phone book (see README).
		System.setProperty("supports.video.capture", "true");
		System.setProperty("video.snapshot.encodings", "encoding=png");
		System.setProperty("supports.audio.capture", "true");
		System.setProperty("audio.encodings", "encoding=pcm");
		System.setProperty("microedition.pim.version", "1.0");
		// The temp file is deleted at once, so only its unique name is used. Whatever is written
		// there later is removed when the JVM exits.
		File accounts = File.createTempFile("accounts", ".txt");
		accounts.delete();
		accounts.deleteOnExit();
		// Port 0 leaves the choice of a free port to the server, and getPort reads it back for the
		// JAD.
		PortalServer server = new PortalServer(0, new Accounts(accounts, new File("stubs/standin/accounts.txt")),
				new Messenger(new File("stubs/standin/roster.txt")));
		server.start();
		File jad = File.createTempFile("belrivex", ".jad");
		jad.deleteOnExit();
		// URL and PORT point the MIDlet at this server. The blank line ends the attributes.
		Files.write(jad.toPath(), ("MIDlet-Name: Belrivex\nMIDlet-Vendor: Belrivex\nMIDlet-Version: 1.0\n"
				+ "MIDlet-1: Belrivex,,ru.belrivex.mobile.Belrivex\nMicroEdition-Profile: MIDP-2.0\n"
				+ "MicroEdition-Configuration: CLDC-1.1\nURL: localhost\nPORT: " + server.getPort() + "\n\n").getBytes("UTF-8"));
		// The system class loader shares static state, such as MainCanvas.pageStack, between the
		// MIDlet and the test. Record stores live in memory.
		Thread host = new Thread(() -> org.microemu.app.Headless.main(new String[] {"--device", Device.class.getName(), "--rms", "memory", "--impl", "org.microemu.cldc.file.FileSystem",
				"--appclassloader", "system", "ru.belrivex.mobile.Belrivex", "--propertiesjad", jad.getPath()}));
		host.setDaemon(true);
		host.start();
		return server;
	}

	/** Waits until the page stack is the screen and shows a page. */
	static Page waitForPage() throws InterruptedException {
		// 300 tries of 100 ms is about 30 s. On timeout it returns null, and the caller's
		// assertNotNull reports it.
		for (int i = 0; i < 300; i++) {
			Page page = MainCanvas.pageStack.getCurPage();
			// A page on the stack is not enough: another screen, such as a dialog, may still be
			// current.
			if (page != null && MainCanvas.getCurrentScreen() == MainCanvas.pageStack) {
				return page;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void firstRunEndsOnTheLoginForm() throws Exception {
		startClient();
		Page page = waitForPage();
		assertNotNull("no page shown", page);
		assertSame(MainCanvas.pageStack, MainCanvas.getCurrentScreen());
		assertTrue(page.getMessage(1) instanceof FieldEditor);
		assertTrue(page.getMessage(2) instanceof FieldEditor);
		assertEquals("Belrivex", page.name);
		List<String> stores = Arrays.asList(RecordStore.listRecordStores());
		assertTrue(stores.toString(), stores.contains("Lang"));
		assertTrue(stores.toString(), stores.contains("Interface"));

		// A new store gets its table record; a new entry takes one emptied record.
		unnamed.ImageCache2 cache = new unnamed.ImageCache2("Проверка");
		cache.createStore(64);
		RecordStore store = RecordStore.openRecordStore("Проверка", false);
		// A new store holds only its table record.
		assertEquals(1, store.getNumRecords());
		// Records 2 and 3 are empty and record 4 holds one byte. The entry of two bytes must take
		// record 2 and leave record 3 empty.
		store.addRecord(new byte[0], 0, 0);
		store.addRecord(new byte[0], 0, 0);
		store.addRecord(new byte[] {1}, 0, 1);
		// The test's own handle is closed before the cache writes to the store.
		store.closeRecordStore();
		cache.putEntry(77, new byte[] {5, 6}, 0, 0, false);
		store = RecordStore.openRecordStore("Проверка", false);
		assertEquals(2, store.getRecordSize(2));
		assertEquals(0, store.getRecordSize(3));
	}
}
