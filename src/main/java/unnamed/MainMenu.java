/*
 * Browses the device file system through the FileConnection API and lets the user send image or
 * audio files. When currentPath is empty, the screen lists the filesystem roots. Otherwise it
 * lists one folder, with ".." put first. Firing on an entry whose name ends in '/' enters it and
 * pushes onto pathHistory, and ".." goes up a level. Firing on a file in mode 1 (images) or mode 2
 * (audio) reads it into memory and queues it as packet 5502. Keys 3, 7 and 8 open a TextBox, and
 * commandAction hands its command to a CommandThread, which reaches the private operations through
 * the static accessors at the end.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class MainMenu extends Screen implements CommandListener {

    private static final Command selectCommand = new Command(Lang.getString(Lang.selectCommandText), Command.OK, 0);
    private static final Command deleteCommand = new Command(Lang.getString(Lang.deleteText), Command.OK, 0);
    private static final Command renameCommand = new Command(Lang.getString(Lang.renameText), Command.OK, 0);
    private static final Command backCommand = new Command(Lang.getString(Lang.backLabel), Command.CANCEL, 0);
    private static final Command newFolderCommand = new Command(Lang.getString(Lang.newFolderText), Command.OK, 0);
    /**
     * Mode 1 accepts .png, .jpg and .jpeg files and mode 2 accepts .amr and .mp3 files; any other
     * value does nothing when a file is fired.
     */
    private final byte fileMode;
    /**
     * Listing of the current folder. Index 0 is always "..", and the names that follow come from
     * FileConnection.list(), which ends folder names with '/'.
     */
    private final Vector entries = new Vector();
    private final Vector rootEntries = new Vector();
    /**
     * Only its size is read, in onBack. navigateToParent works the parent out from currentPath
     * rather than popping this history.
     */
    private final Vector pathHistory = new Vector();
    private String currentPath = "";
    /**
     * Indexes rootEntries while currentPath is empty and entries otherwise, so it must be reset
     * whenever the list changes.
     */
    private int selectedIndex = 0;
    /**
     * Pixel shift added to each row's y in paint. It starts at 0, onCommandDown only lowers it,
     * and onCommandUp raises it no higher than needed to show the selected row, so it never goes
     * above 0.
     */
    private int scrollOffset = 0;
    private int lineHeight;
    private byte[] pendingData = null;
    /**
     * Set once by the static block; the constructor refuses to build the screen when it is false.
     */
    private static final boolean fileConnectionSupported;


    public MainMenu(byte mode) {
        if (!fileConnectionSupported) {
            // throwUnchecked never returns; the throw keyword only tells the compiler that this
            // path ends here.
            throw MainMenu.<RuntimeException>throwUnchecked(new Exception("Unable to use FileManager!"));
        }

        this.fileMode = mode;

        // Row pitch is the font height plus 2 pixels of spacing, used by paint and by both scroll
        // handlers.
        this.lineHeight = MainCanvas.currentFontHeight() + 2;
        // Loads the roots so that the first view, with currentPath empty, has something to show.
        this.loadRoots();

    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked Exception leaves this method
        // unchanged even though no method declares it.
        throw (T) thrown;
    }

    public final String getTitle() {
        return Lang.getString(Lang.fileManagerTitle);
    }

    /**
     * Replaces the cached root names from FileSystemRegistry. onFire treats a root as a
     * folder only because its name ends with '/'.
     */
    private void loadRoots() {
        Enumeration roots = FileSystemRegistry.listRoots();

        this.rootEntries.removeAllElements();
        while(roots.hasMoreElements()) {
            this.rootEntries.addElement(roots.nextElement());
        }
    }

    private static FileConnection openFile(String path) throws IOException {
        return (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString());
    }

    /**
     * Returns null at the root list, when the path is not a directory, or on an I/O error. The
     * delete, rename and mkdir helpers use it as a gate before they act.
     */
    private FileConnection openCurrentDirectory() {
        try {
            if (!this.currentPath.equals("")) {
                FileConnection connection;
                if ((connection = openFile(this.currentPath)).isDirectory()) {
                    return connection;
                }
            }

            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * With a null path, the current folder is reloaded and the selection is kept; with a new path,
     * the selection goes back to 0. Only paths ending in '/' are listed. Any other non-empty path
     * changes nothing and returns false. Every exception is swallowed and also gives false.
     */
    final boolean updateFolder(String path) {
        boolean updated = false;
        Enumeration enumeration;
        FileConnection connection;
        // The scroll position is reset on every call, refreshes included, so the list is redrawn
        // from the top.
        this.scrollOffset = 0;
        try {
            if (path == null) {
                path = this.currentPath;
            } else {
                this.selectedIndex = 0;
            }

            if (!path.equals("")) {
                if (path.endsWith("/")) {
                    // Reading is enough for list().
                    connection = (FileConnection)Connector.open(new StringBuffer().append("file:///").append(path).toString(), Connector.READ);
                    enumeration = connection.list();
                    // Cleared only after list() has succeeded, so a failed listing leaves the old
                    // entries and path in place.
                    this.entries.removeAllElements();
                    // ".." is always index 0 of a folder listing; onFire and getLeftText test
                    // for this literal name.
                    this.entries.addElement("..");
                    while(enumeration.hasMoreElements()) {
                        this.entries.addElement(enumeration.nextElement());
                    }
                    connection.close();

                    updated = true;
                    this.currentPath = path;
                }
            } else {
                // Switching to the root list returns false, even though the view does change.
                this.loadRoots();
                this.currentPath = path;
            }
        } catch (Exception e) {
            ;
        }

        return updated;
    }

    /**
     * The name is relative to currentPath, and folder names keep their trailing '/'. Returns false
     * at the root list, when the entry is missing, or when delete throws an IOException, for
     * example on a folder that is not empty.
     */
    private boolean deleteEntry(String name) {
        try {
            FileConnection file;
            if (this.openCurrentDirectory() != null) {
                if ((file = openFile(new StringBuffer()
                        .append(this.currentPath).append(name).toString())).exists()) {
                    file.delete();
                    return true;
                }
            }
        } catch (IOException e) {
            ;
        }

        return false;
    }

    /**
     * newName is passed straight to FileConnection.rename, which takes a bare name and keeps the
     * entry in the same folder.
     */
    private boolean renameEntry(String name, String newName) {
        try {
            FileConnection file;
            if (this.openCurrentDirectory() != null) {
                if ((file = openFile(new StringBuffer()
                        .append(this.currentPath).append(name).toString())).exists()) {
                    file.rename(newName);
                    return true;
                }
            }
        } catch (IOException e) {
            ;
        }

        return false;
    }

    /**
     * The trailing '/' is added because FileConnection.mkdir expects a directory URL. An
     * IOException from mkdir, for example when the folder already exists, gives false.
     */
    private boolean makeDirectory(String name) {
        try {
            if (this.openCurrentDirectory() != null) {
                openFile(new StringBuffer()
                        .append(this.currentPath).append(name).append('/').toString()).mkdir();
                return true;
            }
        } catch (IOException e) {
            ;
        }

        return false;
    }

    /**
     * Creates the file if it is missing and writes only when data is non-empty. A null or empty
     * array therefore still returns true as long as the file can be written. Returns false when
     * the file is not writable or an IOException occurs.
     */
    public static boolean writeFile(String path, byte[] data) {
        try {
            FileConnection connection;
            if (!(connection = openFile(path)).exists()) {
                connection.create();
            }

            if (connection.canWrite()) {
                if (data != null && data.length > 0) {
                    OutputStream stream;
                    (stream = connection.openOutputStream()).write(data);
                    stream.close();
                }

                connection.close();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds the options panel: the shared list entry, plus a hello item that carries the packet
     * made by buildHelloPacket with argument 35.
     */
    public final MenuItem createPanel() {
        MenuItem item;
        // The shared list entry, made on first use when no list was shown yet.
        (item = new MenuItem("")).addChild(ListScreen.listEntry());
        item.addChild(new MenuItem(Lang.getString(Lang.helloText), PacketBuilder.buildHelloPacket((short) 35)));
        return item;
    }

    protected final void setScroll(int value) {
    }

    public final int getScreenId() {
        return 6;
    }

    /**
     * Rows are drawn from the top of the view area, shifted by scrollOffset. The path bar, the top
     * bar and the menu are painted afterwards, so they cover any rows scrolled underneath them.
     */
    public final void paint(Graphics graphics) {
        Enumeration enumeration;
        int index = 0;
        // The background is filled only when the top bar image exists.
        if (MainCanvas.upBar != null) {
            graphics.setColor(ColorSchemes.getColor(50));
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }

        int y = this.computeViewHeight() + this.scrollOffset;
        if (this.currentPath.equals("")) {
            // An empty root list shows a notice in place of rows, and onFire returns early in the
            // same case.
            if (this.rootEntries.size() == 0) {
                graphics.setColor(ColorSchemes.getColor(77));
                graphics.drawString(Lang.getString(Lang.noRootsText), 3, y, 0);
                enumeration = null;
            } else {
                enumeration = this.rootEntries.elements();
            }
        } else {
            enumeration = this.entries.elements();
        }

        if (enumeration != null) {
            graphics.setColor(ColorSchemes.getColor(77));

            while(enumeration.hasMoreElements()) {
                String entry = (String)enumeration.nextElement();
                // The selected row gets a corner-bracket frame in colour 21 and text in colour 35.
                // The colour then goes back to 77 for the rows after it.
                if (index == this.selectedIndex) {
                    MobileUtils.drawCornerBrackets(graphics, 0, y + 1, screenWidth, this.lineHeight, ColorSchemes.getColor(21));
                    graphics.setColor(ColorSchemes.getColor(35));
                    graphics.drawString(entry, 3, y, 0);
                    graphics.setColor(ColorSchemes.getColor(77));
                } else {
                    graphics.drawString(entry, 3, y, 0);
                }

                y += this.lineHeight;
                ++index;
            }
        }


        graphics.setColor(ColorSchemes.getColor(50));
        // The path bar sits one row above the bottom bar image. Example: with screenHeight 320, a
        // 20-pixel bottom bar and lineHeight 16, barY = 320 - 20 - 16 = 284.
        int barY = screenHeight - MainCanvas.bottomBarImage.getHeight() - this.lineHeight;
        graphics.fillRect(0, barY, screenWidth, this.lineHeight);
        graphics.setColor(ColorSchemes.getColor(5));
        graphics.drawLine(0, barY,
                screenWidth, barY);
        graphics.setColor(ColorSchemes.getColor(77));
        graphics.drawString((new StringBuffer()).append(">").append(this.currentPath).toString(), 3, barY + 1, 0);
        MainCanvas.drawTopBar(graphics, Lang.getString(Lang.fileManagerTitle));
        this.paintMenu(graphics);
    }

    /**
     * Drops the last folder segment of currentPath. Example: "a/b/c/" ends in '/' at index 5, so
     * the search restarts from index 4, finds index 3 and gives "a/b/". "a/" gives -1 and so "",
     * which is the root list.
     */
    private void navigateToParent() {
        String path = this.currentPath;
        String parent;
        if (path == null) {
            parent = "";
        } else {
            int slash;
            if ((slash = path.lastIndexOf('/')) == path.length() - 1) {
                slash = path.lastIndexOf('/', slash - 1);
            }

            if (slash < 0) {
                parent = "";
            } else {
                parent = path.substring(0, slash + 1);

            }
        }

        // Nothing is pushed or reloaded when the parent equals the current path.
        if (!this.currentPath.equals(parent)) {
            this.pathHistory.addElement(this.currentPath);
            this.updateFolder(parent);
        }
    }

    public final void onFire() {
        String name;
        // Without this guard, elementAt on the empty root list would throw.
        if (this.currentPath.equals("") && this.rootEntries.size() == 0) {
            return;
        }
        if ((name = (String)(this.currentPath.equals("") ? this.rootEntries
                .elementAt(this.selectedIndex) : this.entries.elementAt(this.selectedIndex))) != null) {
            if (name.equals("..")) {
                this.navigateToParent();
            } else {
                final String fullPath;
                fullPath = this.currentPath.equals("") ? name : (new StringBuffer()).append(this.currentPath).append(name).toString();
                if (fullPath.endsWith("/")) {
                    // Entering a root starts the history again, with the empty root path as its
                    // only entry.
                    if (this.currentPath.equals("")) {
                        this.pathHistory.removeAllElements();
                    }
                    this.pathHistory.addElement(this.currentPath);
                    this.updateFolder(fullPath);
                } else {
                    try {
                        String lower;
                        switch (this.fileMode) {
                            case 1:
                                if (fullPath != null && ((lower = fullPath.toLowerCase()).endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg"))) {
                                    FileConnection connection;
                                    long fileSize;

                                    // 10485760 is 10 × 1024 × 1024 bytes. Staying under it also
                                    // keeps the int casts below exact.
                                    if ((fileSize = (connection = openFile(fullPath)).fileSize()) < 10485760L) {
                                        byte[] data = new byte[(int) fileSize];
                                        DataInputStream stream;
                                        (stream = connection.openDataInputStream()).readFully(data, 0, (int) fileSize);
                                        stream.close();
                                        connection.close();
                                        repaintNeeded = true;

                                        MobileUtils.sleepQuietly(100L);
                                        // Packet layout: id 5502, an int 0, the data length as an
                                        // int, then the raw bytes. busy is raised only after the
                                        // packet is queued.
                                        PacketBuilder packet = new PacketBuilder((short) 5502);
                                        packet.writeInt(0);

                                        packet.writeInt(data.length);
                                        packet.writeBytes(data);
                                        PacketSender.enqueue(packet);
                                        busy = true;
                                    } else {
                                        MainCanvas.addDialog(Lang.getString(Lang.errorTitle), Lang.getString(Lang.fileTooLargeText));
                                    }

                                } else {
                                    MainCanvas.addDialog(Lang.getString(Lang.errorTitle), Lang.getString(Lang.unsupportedImageText));
                                }
                                break;
                            // Audio files are sent in exactly the same packet layout as images.
                            // Only the accepted extensions and the error text differ.
                            case 2:
                                if (fullPath != null && ((lower = fullPath.toLowerCase()).endsWith(".amr") || lower.endsWith(".mp3"))) {
                                    FileConnection connection;
                                    long fileSize;
                                    if ((fileSize = (connection = openFile(fullPath)).fileSize()) < 10485760L) {
                                        byte[] data = new byte[(int) fileSize];
                                        DataInputStream stream;
                                        (stream = connection.openDataInputStream()).readFully(data, 0, (int) fileSize);
                                        stream.close();
                                        connection.close();
                                        repaintNeeded = true;

                                        MobileUtils.sleepQuietly(100L);
                                        PacketBuilder packet = new PacketBuilder((short) 5502);
                                        packet.writeInt(0);

                                        packet.writeInt(data.length);
                                        packet.writeBytes(data);
                                        PacketSender.enqueue(packet);
                                        busy = true;
                                    } else {
                                        MainCanvas.addDialog(Lang.getString(Lang.errorTitle), Lang.getString(Lang.fileTooLargeText));
                                    }
                                } else {
                                    MainCanvas.addDialog(Lang.getString(Lang.errorTitle), Lang.getString(Lang.unsupportedAudioText));
                                }
                                break;
                            default:

                        }
                    } catch (Exception e) {
                        ;
                    }
                }
            }
        }
    }

    /**
     * Soft-key label: "open" for a folder, "up" for "..", and "select" for a file or for anything
     * at the root list.
     */
    public final String getLeftText() {
        if (!this.currentPath.equals("")) {
            String entry;
            if ((entry = (String)this.entries.elementAt(this.selectedIndex)) != null && entry
                    .endsWith("/")) {
                return Lang.getString(Lang.openText);
            } else {
                return entry != null && entry.equals("..") ? Lang.getString(Lang.upText) : Lang.getString(Lang.selectText);
            }
        } else {
            return Lang.getString(Lang.selectText);
        }
    }

    public final void onSelect() {
        this.onFire();
    }

    /**
     * Inside a folder with history, back goes up one level. At the root list, or with no history,
     * it leaves the screen and clears the panel.
     */
    public final void onBack() {

        if (this.pathHistory.size() > 0 && !this.currentPath.equals("")) {
            this.navigateToParent();
            this.scrollOffset = 0;
        } else {
            MainCanvas.resetScreen();

            MainCanvas.pageStack.clearPanel();

        }
    }

    /**
     * top is the selected row's offset from the list top. When it is negative, the row is above
     * the view, and the offset moves down just enough to put the row at the top. Example: index 2,
     * lineHeight 16, offset -48 gives top -16, so the offset becomes -32.
     */
    public final void onCommandUp() {
        if (this.selectedIndex > 0) {
            --this.selectedIndex;
        }

        int top;
        if ((top = this.selectedIndex * this.lineHeight + this.scrollOffset) < 0) {
            this.scrollOffset -= top;
        }
    }

    /**
     * The last valid index comes from whichever list is shown. With an empty list it is -1, and
     * the selection stays at 0.
     */
    public final void onCommandDown() {
        int value;
        if (this.currentPath.equals("")) {
            value = this.rootEntries.size() - 1;
        } else {
            value = this.entries.size() - 1;
        }

        if (this.selectedIndex < value) {
            ++this.selectedIndex;
        }

        // In full-screen mode the top bar height is left out of this sum.
        value = (fullScreen ? 0 : MainCanvas.upBar.getHeight()) + this.scrollOffset;

        // value is how far the bottom of the selected row reaches past the path bar. Example: top
        // bar 20, offset 0, index 17, lineHeight 16 and barY 284 give 20 + 288 - 284 = 24. The
        // next step turns that into -23, so the offset becomes -23.
        value = (value + (this.selectedIndex + 1) * this.lineHeight) - (screenHeight - MainCanvas.bottomBarImage.getHeight() - this.lineHeight);

        if ((value = -value + 1) < 0) {
            this.scrollOffset += value;
        }
    }

    /**
     * Re-lists the current folder, or the roots when at the root list, and keeps the selection.
     */
    public final void onKey1() {
        this.updateFolder(null);
    }

    /**
     * In a folder, a text box titled with the selected entry whose one command acts on it, with
     * back: the two fit the soft keys. Rename and new folder take the typed name.
     */
    private void showEntryBox(Command command) {
        // At the root list there is no entries Vector to name, so keys 3, 7 and 8 do nothing
        // there.
        if (this.currentPath.equals("")) {
            return;
        }

        // The selected entry's name becomes the box title; the box starts empty and holds up to
        // 128 characters of any kind.
        TextBox box = new TextBox((String) this.entries.elementAt(this.selectedIndex), "", 128, TextField.ANY);
        box.addCommand(command);
        box.addCommand(backCommand);
        box.setCommandListener(this);
        Belrivex.display.setCurrent(box);
    }

    /** Key 3 renames the selected entry. */
    public final void onKey3() {
        this.showEntryBox(renameCommand);
    }

    /** Key 6 opens the menu (About). */
    public final void onKey6() {
        this.selectPanel();
        this.activePanel.setPosition(0, this.activePanel.getMaxHeight());
    }

    /** Key 7 makes a folder. */
    public final void onKey7() {
        this.showEntryBox(newFolderCommand);
    }

    /** Key 8 deletes the selected entry. */
    public final void onKey8() {
        this.showEntryBox(deleteCommand);
    }

    /**
     * Every command other than back is handed, with the TextBox, to a new CommandThread. The
     * display goes back to the canvas in every case, back included.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command != backCommand) {
            new CommandThread(this, command, displayable);
        }

        Belrivex.display.setCurrent(MainCanvas.instance);
        repaintNeeded = true;
    }

    /**
     * These static accessors give other classes in the package access to the private state and to
     * the delete, rename and mkdir operations.
     */
    static Command getNewFolderCommand() {
        return newFolderCommand;
    }

    static byte[] getPendingData(MainMenu menu) {
        return null;
    }

    static String getCurrentPath(MainMenu menu) {
        return menu.currentPath;
    }

    static Command getSelectCommand() {
        return selectCommand;
    }

    static boolean createFolderFor(MainMenu menu, String name) {
        return menu.makeDirectory(name);
    }

    static Command getDeleteCommand() {
        return deleteCommand;
    }

    static int getSelectedIndex(MainMenu menu) {
        return menu.selectedIndex;
    }

    static Vector getEntries(MainMenu menu) {
        return menu.entries;
    }

    static boolean renameFor(MainMenu menu, String name, String newName) {
        return menu.renameEntry(name, newName);
    }

    static Command getRenameCommand() {
        return renameCommand;
    }

    static boolean deleteFor(MainMenu menu, String name) {
        return menu.deleteEntry(name);
    }

    static {
        // The API publishes this property only when FileConnection is present, so a null value
        // means file browsing cannot work.
        String version = System.getProperty("microedition.io.file.FileConnection.version");
        fileConnectionSupported = version != null;
    }
}
