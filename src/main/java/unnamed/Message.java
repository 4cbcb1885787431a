/*
 * Abstract base for items on a page, holding position, size, owner, label, hint, font and an
 * optional action packet in data. handleEvent turns key clicks and pointer releases into activate,
 * which passes data to PacketReader.handlePacket and, with autoSubmit, refreshes the owner.
 * Subclasses supply load, layout, paint and sizing. The static readers decode length-prefixed
 * bytes, string arrays and images from a stream, and skipParam uses them to step over parameters a
 * subclass does not handle. As an image listener it keeps an image whose key matches imageKey and
 * queues its bytes in ImageCache while visible.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.belrivex.mobile.MainCanvas;

public abstract class Message implements Filter, ImageListener {

	public byte[] data = null;
	public Image image = null;
	public boolean visible = true;
	public String imageKey = null;
	public int x = 0, y = 0;
	protected int width, height;
	public ListStorage owner;
	public int index = -1;
	public String hint = null;
	private TextItem hintText = null;
	protected boolean autoSubmit = false;
	public boolean sameRow = false;
	public boolean focusable = true;
	protected boolean pressed = false;
	protected byte alignment = 2;
	
	public Font font = MainCanvas.currentFont();
	public int color = 0x656565;
	
	protected String label = null;
	
	public Message(ListStorage s) {
		owner = s;
	}
	protected Message() {
	}
	
	/**
	 * Keeps face and style but takes the size of the current font, so a global size change reaches
	 * existing items.
	 */
	public final void refreshFont() {
		font = Font.getFont(font.getFace(), font.getStyle(), MainCanvas.currentFont().getSize());
	}
	
	public abstract void load(DataInputStream in);
		
	public abstract void paint(Graphics g);

	public void paintOverlay(Graphics g) {
	}

	public abstract void paintSelection(Graphics g);

	public final void paintHint(Graphics g) {
		if (hint == null) {
			return;
		}
		// The hint is anchored at the horizontal middle of the item, just below it.
		int mx = x + (width >> 1), my = y + height;
		// The layout is built on first paint and then reused.
		if (hintText == null) {
			hintText = new TextItem(hint);
			
			// Wrap width is screen width minus 16, cut to half the screen if the whole hint fits
			// that width, and never below half; e.g. on a 240-pixel screen a hint measuring 100
			// pixels wraps at 120.
			int textWidth = Screen.screenWidth - 16;
			if (MainCanvas.measureText(hint, MainCanvas.getFontBySize(false) ) <= textWidth) {
				textWidth = Screen.screenWidth >> 1;
			}
			if (textWidth < Screen.screenWidth >> 1) {
				textWidth = Screen.screenWidth >> 1;
			}
			hintText.layout(0, 0, null, textWidth);
		}
		int hintWidth = hintText.getWidth();
		int hintHeight = hintText.getContentHeight();
		// Clamps the box so its right edge stays 16 pixels from the screen edge and its bottom
		// stays above Screen.getBottom().
		if (mx + hintWidth > (Screen.screenWidth - 16)) {
			mx = Screen.screenWidth - hintWidth - 10;
		}
		if (my + hintHeight > Screen.getBottom()) {
			my = Screen.getBottom() - hintHeight - 2;
		}
		g.setColor(ColorSchemes.getColor(50));
		g.fillRect(mx - 4, my - 3, hintWidth + 6, hintHeight + 4);
		g.setColor(ColorSchemes.getColor(77));
		g.drawRect(mx - 4, my - 3, hintWidth + 6, hintHeight + 4);

		g.translate(mx, my);
		hintText.paint(g);
		g.translate(-mx, -my);
		
		// Two lines just outside the bottom and right edges of the box, in color 85.
		g.setColor(ColorSchemes.getColor(85));
		g.drawLine(mx - 2, my + hintHeight + 2, mx + hintWidth + 3, my + hintHeight + 2);
		g.drawLine(mx + hintWidth + 3, my - 1, mx + hintWidth + 3, my + hintHeight + 2);
	}
	
	public abstract int getWidth();

	public abstract int getContentHeight();

	public boolean accepts(int key) {
		// Keys are compared as String.hashCode of imageKey.
		return imageKey != null && imageKey.hashCode() == key;
	}

	public void setImage(int key, Image image, byte[] data) {
		if (accepts(key)) {
			this.image = image;
			if (visible) {
				ImageCache.queueWrite(imageKey.hashCode(), data);
			}
		}
	}

	public boolean handleEvent(Stamp event) {
		boolean handled = false;
		// Only a click with key 5 or FIRE activates and reports the event as handled. Pointer
		// events always return false.
		switch (event.type) {
			// For key clicks secondValue is the key code and thirdValue the game action; for
			// pointer events they are the coordinates.
			case 3:
				if (event.secondValue == Canvas.KEY_NUM5 || event.thirdValue == Canvas.FIRE) {
					activate();
					handled = true;
				}
				break;
			case 7:
				onPointerPressed(event.secondValue, event.thirdValue);
				break;
			case 8:
				onPointerDragged(event.secondValue, event.thirdValue);
				break;
			case 9:
				onPointerReleased(event.secondValue, event.thirdValue);
				break;
			default:
				break;
		}
		return handled;
	}

	public boolean accepts(Message m) {
		return false;
	}

	
	public String getLabel() {
		return label;
	}
	
	public String toString() {
		return super.toString() + ": " + label;
	}
	
	public abstract boolean isFocusable();

	public void activate() {
		// Does nothing unless the item is focusable and has a non-empty packet; a packet starting
		// with 0 vibrates unless autoSubmit, and exceptions from handling or refresh are dropped.
		if (isFocusable() && data != null && data.length > 0) {
			try {
				if (data[0] == 0 && !autoSubmit) {
					MainCanvas.vibrate();
				}
		    	PacketReader.handlePacket(data);
			
				if (autoSubmit) {
					owner.refresh();
				}
			} catch (Exception ex) {
			}
		}
	}
	
	protected static Image readImage(DataInputStream in) throws IOException {
		int size = 0;
		// A positive size is always consumed from the stream, even when decoding fails and null is
		// returned; a size of zero or less returns null.
		if ((size = in.readInt()) > 0) {				
			byte[] image = readSized(in, size);
			try {
				return Image.createImage(image, 0, image.length);
			} catch (Exception ex) {
			}
		}
		return null;
	}
	
	private static String[] readStringArray(DataInputStream in) throws IOException {
		int count = in.readInt();
		// A count of zero gives an empty array.
		if (count < 0) {
			throw new IOException("Negative array size: " + count);
		}
		Vector items = new Vector();
		for (int x = 0; x < count; ++x) {
			items.addElement(in.readUTF());
		}
		String array[] = new String[items.size()];
		items.copyInto(array);
		return array;
	}
	
	private static byte[] readSized(DataInputStream in, int size) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Reads in chunks of at most 4096 bytes, looping because read may return fewer; e.g. 10000
		// bytes take at least three reads (4096, 4096, 1808), and an early end of stream throws
		// EOFException.
		byte[] chunk = new byte[Math.min(size, 4096)];
		int remaining = size;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			buffer.write(chunk, 0, n);
			remaining -= n;
		}
		return buffer.toByteArray();
	}
	
	public static byte[] readBytes(DataInputStream in) {
		try {
			int size = 0;
		    byte[] bytes = null;
		    // Returns null for a size of zero or less, or on any read error including a short
		    // stream.
		    if ((size = in.readInt()) > 0) {
		    	bytes= readSized(in, size);
		    	return bytes;
		    }
		} catch (Exception ex) {
		}
	    return null;
    }
	public String getValueText() {
		return null;
	}
	
	// The high nibble of the parameter code tells the type of the value to skip.
	protected static void skipParam(byte parameter, DataInputStream in) {
		try {
			// Masks the tag to its type: 16 byte, 32 short, 48 int, 64 UTF string, 80 sized bytes,
			// 96 string array, 112 image; e.g. tag 77 (0x4D) masks to 64, a UTF string. Any other
			// type prints an error and reads nothing.
			switch (parameter & 0xF0) {
				case 16:
					in.readByte();
					break;
				case 32:
					in.readShort();
					break;
				case 48:
					in.readInt();
					break;
				case 64:
					in.readUTF();
					break;
				case 80:
					readBytes(in);
					break;
				case 96:
					readStringArray(in);
					break;
				case 112:
					readImage(in);
					break;
				default:
					throw new Exception("ERROR - Unknown data type: " + (parameter & 0xF0));
			}
		} catch (Exception catchedException) {
			catchedException.printStackTrace();
		}
	}
	
	public void writeTo(DataOutputStream out) throws IOException {
	}

	public abstract void layout(int x, int y, Vector components, int width);

	public int getRight() {
		return x + getWidth();
	}
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
	
	public void shiftY(int offset) {
		y += offset;
	}
	
	public int getHeight() {
		return getContentHeight();
	}
	public void setLabel(String label) {
		this.label = label;
	}

	public boolean contains(int x, int y) {
		// Left and top edges are inside, right and bottom edges outside.
		return (x >= this.x && x < (this.x + getWidth())) && (y >= this.y && y < (this.y +getContentHeight())); 
	}
	
	public void onPointerPressed(int x, int y) {
	}

	public void onPointerDragged(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
		// A tap activates the item on release, only if it ends inside the item's bounds.
		if (contains(x, y)) {
			activate();
		}
	}

	public boolean tick(long elapsed) {
		return false;
	}

	public boolean onCommand(int key, String command) {
		return false;
	}

	public Filter childAt(int x, int y) {
		// A plain item has no children, so it is its own hit target.
		return contains(x, y) ? this : null;
	}

	/**
	 * A plain item has no inner focus, so each direction reports no move.
	 */
	public boolean moveFocusUp() {
		return false;
	}

	public boolean moveFocusDown() {
		return false;
	}

	public boolean moveFocusLeft() {
		return false;
	}

	public boolean moveFocusRight() {
		return false;
	}
	
}
