package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

/**
 * Bordered multi-line text field. label3 is shown only when there is no label text.
 */
public final class TextPanel extends FieldEditor {
	
	private byte padTop = 3, padBottom = 3;
	
	private TextItem textLayout;
	private TextItem fallbackLayout;

	public TextPanel(ListStorage s) {
		super(s);
	}
	
	public final void load(DataInputStream in) {
		try {
			byte c;
			while ((c = in.readByte()) != 0) {
				switch (c)	{
					case 17: sameRow = (in.readByte() & 1) != 0;
						break;
					case 22: padTop = in.readByte();
						break;
					case 23: padBottom = in.readByte();
						break;							
					case 36: extent = in.readShort();
						break;
					case 51: mask = in.readInt();
						break;
					case 53: color = in.readInt();
						break;
					case 63: index = in.readInt();
						break;
					case 66: label = in.readUTF();
						break;
					case 77: label2 = in.readUTF();
						break;
					default: skipParam(c, in);
						break;
				}
			}
			// Layouts are built after the whole parameter list is read, so the order of the label
			// codes does not matter.
			if (label != null) {
				textLayout = new TextItem(label);
			}
			if (label2 != null) {
				fallbackLayout = new TextItem(label2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void layout(int x, int y, Vector components, int maxWidth) {
		this.x = x;
		this.y = y;
		// Width runs from x to maxWidth, with 3-pixel margins inside.
		width = maxWidth - x;
		// With no label, the height reserves padTop lines plus margins: 3 lines of 16 pixels give
		// 54.
		height = padTop * MainCanvas.fontHeight(font) + 6;
		if (textLayout != null) {
			textLayout.layout(x + 3, y + 3, null, width - 6);
			height = textLayout.measureSpan(padTop, padBottom) + 3 + 3;
		}
		if (fallbackLayout != null) {
			fallbackLayout.layout(x + 3, y + 3, null, width - 6);
		}
	}

	/**
	 * Lays out with the current x, y and width, so it needs a prior layout. Requires owner when
	 * the height changes.
	 */
	public final void setLabel(String label) {
		this.label = label;
		int cachedHeight = height;
		height = padTop * MainCanvas.fontHeight(font) + 6;
		textLayout = null;
		if (this.label != null) {
			textLayout = new TextItem(this.label);
			textLayout.layout(x + 3, y + 3, null, width - 6);
			height = textLayout.measureSpan(padTop, padBottom) + 3 + 3;
		}
		// The owner is told through onChildResized only when the height actually changes.
		if (height != cachedHeight) {
			owner.onChildResized(this);
		}
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final int getContentHeight() {
		return height;
	}
	
	protected final void paintField(Graphics g, boolean keyProc) {
		paintBackground(g, x, y, width, height, keyProc);
		paintBorder(g, x, y, width, height, keyProc);
		if (textLayout != null) {
			int oldClipX = g.getClipX();
			int oldClipY = g.getClipY();
			int oldClipW = g.getClipWidth();
			int oldClipH = g.getClipHeight();
			// Text is clipped to the inner rectangle so it cannot paint over the border. The
			// previous clip is restored afterwards.
			g.setClip(x + 3, y + 3, width - 6, height - 6);
			textLayout.paint(g);
			g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		} else if (fallbackLayout != null) {
			int oldClipX = g.getClipX();
			int oldClipY = g.getClipY();
			int oldClipW = g.getClipWidth();
			int oldClipH = g.getClipHeight();
			g.setClip(x + 3, y + 3, width - 6, height - 6);
			fallbackLayout.paint(g);
			g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		}
	}
	
	public final void shiftY(int offset) {
		y += offset;
		if (textLayout != null) {
			textLayout.shiftY(offset);
		}
		if (fallbackLayout != null) {
			fallbackLayout.shiftY(offset);
		}
	}
	
}
