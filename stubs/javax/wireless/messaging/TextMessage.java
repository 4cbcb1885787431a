package javax.wireless.messaging;

/** Stand-in for a JSR-120 text message (see MessageConnection). */
public interface TextMessage extends Message {
	void setPayloadText(String text);

	String getPayloadText();
}
