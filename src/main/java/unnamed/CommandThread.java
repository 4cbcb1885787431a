package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Runs a file manager command (select, delete, rename, new folder) off the UI thread, then lists
 * the folder again. Rename and new folder take the name typed into the text box.
 */
final class CommandThread implements Runnable {
	private final MainMenu menu;
	private final Command command;
	private final Displayable displayable;

	CommandThread(MainMenu menu, Command command, Displayable displayable) {
		this.menu = menu;
		this.command = command;
		this.displayable = displayable;
		// The thread starts in the constructor, so creating the object is enough to run the
		// command.
		new Thread(this).start();
	}

	public void run() {
		// Null unless the command came from a TextBox.
		String name = displayable instanceof TextBox ? ((TextBox) displayable).getString() : null;
		Vector entries = MainMenu.getEntries(menu);
		int index = MainMenu.getSelectedIndex(menu);
		// Null when no valid entry is selected; delete and rename receive it as it is.
		String entry = index >= 0 && index < entries.size() ? (String) entries.elementAt(index) : null;
		if (command == MainMenu.getSelectCommand()) {
			menu.onFire();
		} else if (command == MainMenu.getDeleteCommand()) {
			MainMenu.deleteFor(menu, entry);
		} else if (command == MainMenu.getRenameCommand()) {
			MainMenu.renameFor(menu, entry, name);
		} else if (command == MainMenu.getNewFolderCommand()) {
			MainMenu.createFolderFor(menu, name);
		}
		// The folder is listed again after every command, select included.
		menu.updateFolder(null);
		Screen.repaintNeeded = true;
	}
}
