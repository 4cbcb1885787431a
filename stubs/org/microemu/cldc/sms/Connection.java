package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.SmsConnection;

/**
 * Stand-in for the carrier's SMS service, which MicroEmulator lacks: MicroEmulator opens
 * "sms://" addresses through this class, and the connection records what is sent (see
 * SmsConnection).
 */
public class Connection implements org.microemu.cldc.ClosedConnection {

	public javax.microedition.io.Connection open(String name) throws IOException {
		return new SmsConnection(name);
	}
}
