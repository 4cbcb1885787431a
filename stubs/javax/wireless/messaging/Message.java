package javax.wireless.messaging;

/** Stand-in for a JSR-120 message (see MessageConnection). */
public interface Message {
	String getAddress();
}
