package ru.belrivex.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.wireless.messaging.SmsConnection;

import org.junit.Test;

import standin.PortalServer;
import unnamed.Lang;
import unnamed.Page;

/**
 * The invite form (local 10, Send 11) and the free SMS form (local 12, Send 13): each sends its
 * SMS through the carrier stand-in and reports it to the server (69, kind 1 and 0).
 */
public class SmsTest {

	@Test
	public void inviteAndFreeSms() throws Exception {
		PortalServer server = FirstRunTest.startClient();
		Page form = FirstRunTest.waitForPage();
		LoginTest.fillAndConnect(form, "1001", "demo");
		Page home = LoginTest.waitForNewPage(form);

		SettingsTest.command(10);
		Page invite = LoginTest.waitForNewPage(home);
		((unnamed.Message) invite.components.elementAt(2)).setLabel("5551234");
		SettingsTest.command(11);
		// Sending and reporting are polled for rather than taken as done when the command returns.
		assertTrue(MessengerTest.waitFor(() -> SmsConnection.sent.size() == 1));
		// The invite goes to port 10000 with the notice text, while the free SMS below carries no
		// port.
		assertEquals("sms://5551234:10000|" + Lang.getString(Lang.SMS_NOTICE), SmsConnection.sent.elementAt(0));
		// smsReports counts by kind: index 1 counts invites and index 0 counts free messages.
		assertTrue(MessengerTest.waitFor(() -> server.smsReports(1001)[1] == 1));

		SettingsTest.command(12);
		// The invite form is still the current page.
		Page free = LoginTest.waitForNewPage(invite);
		((unnamed.Message) free.components.elementAt(2)).setLabel("5554321");
		((unnamed.Message) free.components.elementAt(4)).setLabel("Привет!");
		SettingsTest.command(13);
		assertTrue(MessengerTest.waitFor(() -> SmsConnection.sent.size() == 2));
		assertEquals("sms://5554321|Привет!", SmsConnection.sent.elementAt(1));
		assertTrue(MessengerTest.waitFor(() -> server.smsReports(1001)[0] == 1));
		assertArrayEquals(new int[] {1, 1}, server.smsReports(1001));
	}
}
