package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Storage for the messages shown in a message list, with a current index and serialization.
 */
public interface ListStorage {

    public int getSize();

    public int getCount();

    public int getIndex();

    /**
     * Tests the current position against the given from–to range.
     */
    public boolean isBetween(int from, int to);

    public void addMessage(Message message);

    public void addLabel(MenuItem item);

    public Message getMessage(int index);

    public void clearAll();

    public void reset();

    public void refresh();

    /**
     * Serializes the stored messages to the stream.
     */
    public void writeTo(DataOutputStream out)
            throws IOException;

    public Message getCurrentMessage();

    public Page getReader();

    public void removeAt(int index);
}
