package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

/**
 * Page component type 19: one line of text that scrolls right to left across the row, like a
 * ticker. Tags: 17 inline, 52 int colour, 63 int id, 66 UTF text, 77 UTF hint.
 */
public class TickerItem extends Message {
	private int offset = 0;
	private long elapsed = 0L;

	public TickerItem(ListStorage owner) {
		super(owner);
		focusable = false;
	}

	public void load(DataInputStream in) {
		try {
			byte tag;
			while ((tag = in.readByte()) != 0) {
				switch (tag) {
					case 17:
						sameRow = (in.readByte() & 1) != 0;
						break;
					case 52:
						color = in.readInt();
						break;
					case 63:
						index = in.readInt();
						break;
					case 66:
						label = in.readUTF();
						break;
					case 77:
						hint = in.readUTF();
						break;
					default:
						skipParam(tag, in);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void layout(int x, int y, Vector row, int width) {
		this.x = x;
		this.y = y;
		this.width = width - x;
		this.height = MainCanvas.currentFontHeight();
	}

	/** Moves the text two pixels every 50 ms; it comes back in from the right. */
	public boolean tick(long delta) {
		elapsed += delta;
		// Returns false until 50 ms have built up, so no repaint is asked for in between.
		if (label == null || elapsed < 50L) {
			return false;
		}
		// Time beyond 50 ms is dropped, not carried into the next step.
		elapsed = 0L;
		offset += 2;
		// Restarts once the text has left the row on the left. Width 100 and text 60 wide reset
		// when offset passes 160.
		if (offset > width + font.stringWidth(label)) {
			offset = 0;
		}
		return true;
	}

	public void paint(Graphics g) {
		if (label == null) {
			return;
		}
		// The clip keeps the moving text inside its row, and popClip restores the earlier clip.
		MobileUtils.pushClip(g);
		g.clipRect(x, y, width, height);
		g.setFont(font);
		g.setColor(color);
		// Offset 0 places the text just past the right edge.
		g.drawString(label, x + width - offset, y, Graphics.TOP | Graphics.LEFT);
		MobileUtils.popClip(g);
	}

	public void paintSelection(Graphics g) {
		paint(g);
	}

	public int getWidth() {
		return width;
	}

	public int getContentHeight() {
		return height;
	}

	public boolean isFocusable() {
		return focusable;
	}
}
