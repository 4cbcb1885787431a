package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message through the wireless messaging API, on a thread of its own.
 */
public final class SmsSender implements Runnable {
	private final String address;
	private final String text;

	/** A message the server ordered (packet 2, local 2). */
	public SmsSender(String to, String text, boolean ordered) {
		this(to, null, text);
	}

	/** A message to an application port, such as the invite to port 10000. */
	public SmsSender(String to, String port, String text) {
		this.address = "sms://" + to + (port != null ? ":" + port : "");
		this.text = text;
		// Sending starts in the constructor, so both fields must be set before this line.
		new Thread(this).start();
	}

	public SmsSender(String to, String text) {
		this(to, null, text);
	}

	public void run() {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open(address);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
		} catch (Exception e) {
			// Failures are only logged; the caller is never told.
			Logger.log("SMS " + address + ": " + e.toString());
		} finally {
			try {
				// The connection is closed whether or not the send worked, and a failing close is
				// ignored.
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
