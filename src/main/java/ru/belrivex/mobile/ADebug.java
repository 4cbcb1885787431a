/*
 * A debugging MIDlet that lists the entries of an existing record store and shows the selected one
 * in an alert. It opens the store and fills an implicit list with each record, decoded as a string
 * in the platform's default encoding. It then sends selection and Exit events through
 * commandAction. Exit closes the store and ends the MIDlet, and any failure during startApp shows
 * an error alert instead of the list.
 */
package ru.belrivex.mobile;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Lists every record of the "BelrivexDebug" store and shows the selected entry in full in an alert.
 */
public class ADebug extends MIDlet implements CommandListener {

    private RecordStore recordStore;
    private Display display;
    private List list;

    protected void startApp() {
        try {

            // The store is opened only on the first start, and false stops it from being created,
            // so an absent store throws here and the catch shows the error alert.
            if (recordStore == null)
                recordStore = RecordStore.openRecordStore("BelrivexDebug", false);

            display = Display.getDisplay(this);
            MainCanvas.loadFonts();
            list = new List("BelrivexDebug", List.IMPLICIT);
            list.setCommandListener(this);
            list.addCommand(new Command("Exit", Command.EXIT, 0));
            loadRecords(list);
            display.setCurrent(list);

        } catch (Exception e) {
            if (display == null)
                display = Display.getDisplay(this);
            Alert error = new Alert("BelrivexDebug",
                    "Error starting midlet:\n" + e.toString(),
                    null,
                    AlertType.ERROR);
            display.setCurrent(error);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        try {
            if (recordStore != null)
                recordStore.closeRecordStore();
        } catch (Exception e) {
        }

        notifyDestroyed();
    }

    public void commandAction(Command action, Displayable displayable) {
        if (action.getCommandType() == Command.EXIT) {
            destroyApp(true);
        } else if (action == List.SELECT_COMMAND || action.getCommandType() == Command.ITEM) {
            List entries = (List) displayable;
            Alert entryAlert = new Alert("BelrivexDebug", entries.getString(entries.getSelectedIndex()), null, AlertType.ERROR);
            display.setCurrent(entryAlert);
        }
    }

    private void loadRecords(List list) {
        byte[] record;
        if (recordStore != null) {
            try {
                // RMS record IDs start at 1, so loop index i reads ID i + 1. Any exception ends
                // the loop quietly and keeps the rows appended so far.
                for (int i = 0; i < recordStore.getNumRecords(); i++) {
                    record = recordStore.getRecord(i + 1);
                    list.append(new String(record), null);
                }
            } catch (Exception e) {
            }
        }
    }
}
