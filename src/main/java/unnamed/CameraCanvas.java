package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

/**
 * Camera viewfinder (local 5). OK takes a snapshot in the encoding chosen in the settings
 * (Options 21) and keeps it; snapshots are numbered from 0 and the server asks for one with
 * packet 7.
 */
public final class CameraCanvas extends Canvas implements CommandListener {
	/**
	 * Static, so snapshots outlive the canvas and each new viewfinder appends to the same list;
	 * the position in it is the number packet 7 asks for.
	 */
	private static final Vector snapshots = new Vector();
	private final Command takeCommand = new Command(Lang.getString(Lang.okLabel), Command.OK, 1);
	private final Command backCommand = new Command(Lang.getString(Lang.backLabel), Command.BACK, 2);
	private Player player;
	private VideoControl video;

	public static boolean detectCaptureSupport() {
		return "true".equals(System.getProperty("supports.video.capture"));
	}

	/** The snapshot encodings the device offers. */
	public static String[] getModes() {
		String encodings = System.getProperty("video.snapshot.encodings");
		String[] modes = encodings == null ? null : MobileUtils.split(encodings.trim(), " ");
		return modes == null ? new String[0] : modes;
	}

	public static byte[] getSnapshot(int index) {
		// An index outside the list gives null instead of throwing.
		return index >= 0 && index < snapshots.size() ? (byte[]) snapshots.elementAt(index) : null;
	}

	/** A page listing the snapshots taken, with their sizes. */
	public static Page buildSnapshotBundle() {
		Page page = new Page(Lang.getString(Lang.recordTitle));
		for (int i = 0; i < snapshots.size(); i++) {
			// Sizes are whole kilobytes rounded down, so a 1500-byte snapshot shows as 1.
			page.addComponent(new TextItem(i + ": " + getSnapshot(i).length / 1024 + Lang.getString(Lang.KB_UNIT)));
		}
		return page;
	}

	public CameraCanvas() {
		addCommand(takeCommand);
		addCommand(backCommand);
		setCommandListener(this);
		try {
			// Any failure in this setup closes the player, returns to MainCanvas and shows the
			// exception text.
			player = Manager.createPlayer("capture://video");
			player.realize();
			video = (VideoControl) player.getControl("VideoControl");
			video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
			video.setVisible(true);
			player.start();
			Belrivex.display.setCurrent(this);
		} catch (Exception e) {
			close();
			MainCanvas.addDialog(Lang.getString(Lang.errorTitle), e.toString());
		}
	}

	/**
	 * The camera draws straight onto the canvas, so paint only clears to black behind it.
	 */
	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	private void close() {
		if (player != null) {
			player.close();
			player = null;
		}
		Belrivex.display.setCurrent(MainCanvas.instance);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == takeCommand) {
			try {
				String mode = Dialogs.readString("Options", 21);
				// An unset or empty Options 21 passes null, which asks VideoControl for its
				// default encoding.
				byte[] image = video.getSnapshot(mode == null || mode.length() == 0 ? null : mode);
				snapshots.addElement(image);
				MainCanvas.addPopupText(snapshots.size() - 1 + ": " + image.length / 1024 + Lang.getString(Lang.KB_UNIT));
			} catch (Exception e) {
				MainCanvas.addDialog(Lang.getString(Lang.errorTitle), e.toString());
			}
		}
		// Every command ends the viewfinder. OK closes only after the snapshot is taken, because
		// close releases the player.
		close();
	}
}
