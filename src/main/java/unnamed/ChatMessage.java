/*
 * Represents one chat entry and turns it into display items: a coloured time header, followed by
 * either the given content items or the sender's name. The Vector constructor builds these items
 * at once. The name constructor leaves them unbuilt, so getLines returns null until buildLines is
 * called. getPreview reads the built items after the header to make a one-line summary of about 50
 * characters, and compareByTime orders entries by their timestamp.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import ru.belrivex.mobile.MainCanvas;

public final class ChatMessage implements Filter {

    private final String senderName;
    /**
     * Null until buildLines runs. Index 0 is always the time header, and getPreview depends on
     * that when it starts at index 1.
     */
    private Vector lines;
    public final boolean outgoing;
    public boolean read;
    private final boolean offline;
    private final long timestamp;

    static {
        MainCanvas.urlIcon.getWidth();
    }

    /**
     * Appends to lines and never clears them, so a second call adds a second header and a second
     * body. It works inside a lock on the lines Vector.
     */
    final void buildLines(Vector items) {
        Enumeration enumeration;
        if (this.lines == null) {
            this.lines = new Vector();
        }

        synchronized (this.lines) {
            Message message;
            // Colour 80 marks outgoing entries and 81 incoming ones, for both the header and the
            // name line.
            int color = this.outgoing ? ColorSchemes.getColor(80) : ColorSchemes.getColor(81);
            // Reuses the calendar held by MainCanvas.instance, so this setTime also changes that
            // calendar for any other code that reads it.
            MainCanvas.instance.calendar.setTime(new Date(this.timestamp));
            int hour = MainCanvas.instance.calendar.get(Calendar.HOUR_OF_DAY);
            int minute = MainCanvas.instance.calendar.get(Calendar.MINUTE);
            TextItem item;

            String prefix;
            // An offline entry shows day.month.year without zero padding, then HH:MM padded to two
            // digits, a fixed suffix and a newline, with no direction arrow.
            if (this.offline) {
                int day = MainCanvas.instance.calendar.get(Calendar.DAY_OF_MONTH);
                // MONTH counts from 0, hence +1.
                int month = MainCanvas.instance.calendar.get(Calendar.MONTH) + 1;
                int year = MainCanvas.instance.calendar.get(Calendar.YEAR);
                item = new TextItem(new StringBuffer().append(day).append(".").append(month).append(".").append(year).append(" ").append(hour < 10 ? new StringBuffer().append("0").append(hour).toString() : Integer.toString(hour)).append(minute < 10 ? new StringBuffer().append(":0").append(minute).toString() : new StringBuffer().append(":").append(minute).toString()).append(" (\u043e\u0444\u0444\u043b\u0430\u0439\u043d \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435) \n").toString());
            } else {
                prefix = this.outgoing ? "< " : "> ";
                // Example: an outgoing message at 9:07 gets "< (09:07) "; an incoming one starts
                // with "> ".
                item = new TextItem(new StringBuffer().append(prefix).append(hour < 10 ? new StringBuffer().append("(0").append(hour).toString() : new StringBuffer().append("(").append(hour).toString()).append(minute < 10 ? new StringBuffer().append(":0").append(minute).append(") ").toString() : new StringBuffer().append(":").append(minute).append(") ").toString()).toString());
            }

            // The colour is set only on the header item; items copied from the Vector keep their
            // own colours.
            item.color = color;
            this.lines.addElement(item);
            // Null elements in items are skipped, so only real Message objects follow the header.
            if (items != null) {
                enumeration = items.elements();

                while (enumeration.hasMoreElements()) {
                    if ((message = (Message) enumeration.nextElement()) != null) {
                        this.lines.addElement(message);
                    }
                }
            } else {
                // With no items, the body is one TextItem holding the sender name; the true flag
                // is passed through to TextItem as it is.
                TextItem textItem;
                (textItem = new TextItem(this.senderName, true)).color = color;
                this.lines.addElement(textItem);
            }

        }
    }

    public final Vector getLines() {
        return this.lines;
    }

    public ChatMessage(String senderName, boolean outgoing, boolean offline, boolean read, long timestamp) {
        this.outgoing = outgoing;
        this.offline = offline;
        this.read = read;
        this.timestamp = timestamp;
        this.senderName = senderName;
    }

    public ChatMessage(Vector lines, boolean outgoing, boolean offline, boolean read, long timestamp) {
        this.outgoing = outgoing;
        this.offline = offline;
        this.read = read;
        this.timestamp = timestamp;
        this.senderName = null;
        this.buildLines(lines);
    }

    /**
     * Positive when this entry is later than other and negative when it is earlier, taken from the
     * millisecond difference cast to int.
     */
    public final int compareByTime(ChatMessage other) {
        return (int) (this.timestamp - other.timestamp);
    }

    /**
     * Needs lines to be built, because it reads lines.size(). Each label after the header goes
     * through SmileTable.replaceSmiles before its length is checked.
     */
    public final String getPreview() {
        StringBuffer buffer;
        (buffer = new StringBuffer(64)).append("> ");

        for (int i = 1; i < this.lines.size(); ++i) {
            Message item;
            String label;
            if ((label = (item = (Message) this.lines.elementAt(i)).getLabel()) != null) {
                label = SmileTable.replaceSmiles(label);
                // When the next label would push the text past 50 characters, only as much of it
                // is kept as leaves room for "...". Example: with the buffer at 40 characters and
                // a 20-character label, 60 > 50, so 50 - 40 - 3 = 7 characters are appended, then
                // "...", giving 50.
                if (buffer.length() + label.length() > 50) {
                    // Math.max stops a negative end index once the buffer already holds 48 or more
                    // characters.
                    buffer.append(label.substring(0, Math.max(0, 50 - buffer.length() - 3)));
                    buffer.append("...");
                    break;
                }

                buffer.append(label);
            }
        }

        return buffer.append("  //  \n").toString();
    }


}
