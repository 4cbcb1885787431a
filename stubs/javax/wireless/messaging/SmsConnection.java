package javax.wireless.messaging;

import java.util.Vector;

/**
 * Stand-in for the carrier's SMS service (see MessageConnection): a sent text message is not
 * delivered anywhere but recorded in sent, as "address|text", and printed.
 */
public class SmsConnection implements MessageConnection {
	public static final Vector sent = new Vector();
	private final String address;

	public SmsConnection(String address) {
		this.address = address;
	}

	/**
	 * type is ignored, whereas JSR-120 gives a binary message for "binary".
	 */
	public Message newMessage(final String type) {
		return new TextMessage() {
			private String text;

			public void setPayloadText(String text) {
				this.text = text;
			}

			public String getPayloadText() {
				return text;
			}

			public String getAddress() {
				return address;
			}
		};
	}

	public void send(Message message) {
		String record = message.getAddress() + "|" + ((TextMessage) message).getPayloadText();
		sent.addElement(record);
		System.out.println("[sms] " + record);
	}

	public void close() {
	}
}
