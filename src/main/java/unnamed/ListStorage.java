package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Storage for the messages shown in a message list, with a current index and serialization.
 */
public interface ListStorage {

    public int getWidth();

    public int getChildWidth();

    public int getChildHeight();

    /**
     * Whether the page rows from top to bottom show in the screen's scroll area.
     */
    public boolean isVisible(int top, int bottom);

    public void onChildResized(Message message);

    public void showMenu(MenuItem item);

    public Message getMessage(int index);

    public void selectFirst();

    public void selectLast();

    public void refresh();

    /**
     * Serializes the stored messages to the stream.
     */
    public void writeTo(DataOutputStream out)
            throws IOException;

    public Message getCurrentMessage();

    public Page getPage();

    public void select(int index);
}
