package ru.belrivex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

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

	/** Starts the MIDlet headless, in this JVM, against a stand-in server on a free port. */
	static PortalServer startClient() throws Exception {
		// The stand-in device's camera, microphone and phone book (see README).
		System.setProperty("supports.video.capture", "true");
		System.setProperty("video.snapshot.encodings", "encoding=png");
		System.setProperty("supports.audio.capture", "true");
		System.setProperty("audio.encodings", "encoding=pcm");
		System.setProperty("microedition.pim.version", "1.0");
		File accounts = File.createTempFile("accounts", ".txt");
		accounts.delete();
		accounts.deleteOnExit();
		PortalServer server = new PortalServer(0, new Accounts(accounts, new File("stubs/standin/accounts.txt")),
				new Messenger(new File("stubs/standin/roster.txt")));
		server.start();
		File jad = File.createTempFile("belrivex", ".jad");
		jad.deleteOnExit();
		Files.write(jad.toPath(), ("MIDlet-Name: Belrivex\nMIDlet-Vendor: Belrivex\nMIDlet-Version: 1.0\n"
				+ "MIDlet-1: Belrivex,,ru.belrivex.mobile.Belrivex\nMicroEdition-Profile: MIDP-2.0\n"
				+ "MicroEdition-Configuration: CLDC-1.1\nURL: localhost\nPORT: " + server.getPort() + "\n\n").getBytes("UTF-8"));
		Thread host = new Thread(() -> org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--impl", "org.microemu.cldc.file.FileSystem",
				"--appclassloader", "system", "ru.belrivex.mobile.Belrivex", "--propertiesjad", jad.getPath()}));
		host.setDaemon(true);
		host.start();
		return server;
	}

	/** Waits until the page stack is the screen and shows a page. */
	static Page waitForPage() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			Page page = MainCanvas.pageStack.getCurPage();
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
	}
}
