package ru.belrivex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

import standin.PortalServer;
import unnamed.Config;
import unnamed.Logger;
import unnamed.Page;
import unnamed.SmileTable;

/**
 * The debug log line goes to the "BelrivexDebug" store and to the server (16201); the backlight
 * level follows activity through a vendor API; smiley codes in text become smileys.
 */
public class LogLightSmileysTest {

	@Test
	public void logLineBacklightAndSmileys() throws Exception {
		PortalServer server = FirstRunTest.startClient();
		Page form = FirstRunTest.waitForPage();
		LoginTest.fillAndConnect(form, "1001", "demo");
		assertNotNull(LoginTest.waitForNewPage(form));

		Logger.log("проверка журнала");
		RecordStore store = RecordStore.openRecordStore("BelrivexDebug", false);
		// The newest record ID equals the record count only while no record was deleted.
		String last = new String(store.getRecord(store.getNumRecords()));
		// A prefix comes before the logged text, so only the end is compared.
		assertTrue(last, last.endsWith(" проверка журнала"));
		assertTrue(MessengerTest.waitFor(() -> server.logLines().contains("проверка журнала")));

		// Set before the idle time is moved back, so the next backlight update goes through
		// DeviceControl.
		Config.vendorCode = 6;
		// The last input is set 61 s in the past, which the canvas must treat as idle.
		MainCanvas.lastInputTime = System.currentTimeMillis() - 61000;
		assertTrue("idle: light off", MessengerTest.waitFor(() -> DeviceControl.level == 0));
		Thread.sleep(300);
		MainCanvas.instance.keyPressed(-8);
		assertTrue("active: light on", MessengerTest.waitFor(() -> DeviceControl.level == 100));

		// Each smiley code becomes two characters: ":)" gives "\0\0" and ";-)" gives "\0\2".
		assertEquals("Привет \0\0 как \0\2 дела", SmileTable.replaceSmiles("Привет :) как ;-) дела"));
		assertEquals("без смайлов", SmileTable.replaceSmiles("без смайлов"));
	}
}
