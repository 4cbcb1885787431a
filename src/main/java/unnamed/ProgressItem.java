package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

/**
 * Page component type 18: a caption over a bar filled to value out of max. Tags: 17 inline,
 * 50 int max, 51 int value, 63 int id, 66 UTF caption, 77 UTF hint.
 */
public class ProgressItem extends Message {
	protected int value = 0;
	protected int max = 100;

	public ProgressItem(ListStorage owner) {
		super(owner);
		focusable = false;
	}

	/**
	 * Reads tags until a zero tag. A stream that ends first stops with the fields read so far.
	 */
	public void load(DataInputStream in) {
		try {
			byte tag;
			while ((tag = in.readByte()) != 0) {
				switch (tag) {
					case 17:
						sameRow = (in.readByte() & 1) != 0;
						break;
					case 50:
						max = in.readInt();
						break;
					case 51:
						value = in.readInt();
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
		// The eight pixels hold the six-pixel-high outline, with a free row above and below it.
		this.height = (label != null ? MainCanvas.currentFontHeight() : 0) + 8;
	}

	public void paint(Graphics g) {
		paintBar(g, false);
	}

	public void paintSelection(Graphics g) {
		paintBar(g, true);
	}

	private void paintBar(Graphics g, boolean selected) {
		int top = y;
		if (label != null) {
			g.setFont(font);
			g.setColor(color);
			g.drawString(label, x, y, Graphics.TOP | Graphics.LEFT);
			top += MainCanvas.currentFontHeight();
		}
		// Value is clamped to 0..max, and a max of 0 or less leaves the bar empty. For example,
		// width 102, value 30 and max 60 fill 100 * 30 / 60 = 50 pixels.
		int fill = max > 0 ? (width - 2) * Math.max(0, Math.min(value, max)) / max : 0;
		g.setColor(ColorSchemes.getColor(selected ? 23 : 16));
		g.drawRect(x, top + 1, width - 1, 5);
		g.fillRect(x + 1, top + 2, fill, 4);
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
