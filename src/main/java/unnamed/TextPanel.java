/*
 * load reads tagged parameters such as padding, size limit, constraints, color, label and prompt,
 * and builds text layouts for label and prompt. layout spans the field from x to maxWidth and
 * takes its height from the label's measured span, or padTop lines when there is no label.
 * setLabel rebuilds the label layout in place. paintField draws background and border, then the
 * text clipped to a 3-pixel inset, restoring the caller's clip. shiftY moves both layouts with the
 * field.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

/**
 * Bordered multi-line text field. The prompt is shown only when there is no label text.
 */
public final class TextPanel extends FieldEditor {
	
	private byte padTop = 3, padBottom = 3;
	
	private TextItem textLayout;
	private TextItem fallbackLayout;

	public TextPanel(ListStorage owner) {
		super(owner);
	}
	
	public final void load(DataInputStream in) {
		try {
			byte tag;
			while ((tag = in.readByte()) != 0) {
				switch (tag)	{
					case 17: sameRow = (in.readByte() & 1) != 0;
						break;
					case 22: padTop = in.readByte();
						break;
					case 23: padBottom = in.readByte();
						break;							
					case 36: maxSize = in.readShort();
						break;
					case 51: constraints = in.readInt();
						break;
					case 53: color = in.readInt();
						break;
					case 63: index = in.readInt();
						break;
					case 66: label = in.readUTF();
						break;
					case 77: prompt = in.readUTF();
						break;
					default: skipParam(tag, in);
						break;
				}
			}
			if (label != null) {
				textLayout = new TextItem(label);
			}
			if (prompt != null) {
				fallbackLayout = new TextItem(prompt);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void layout(int x, int y, Vector siblings, int maxWidth) {
		this.x = x;
		this.y = y;
		// maxWidth acts as a right edge, e.g. x 10 and maxWidth 240 give a width of 230, with text
		// wrapping at 224.
		width = maxWidth - x;
		// Default height is padTop font lines plus the inset, e.g. 3 lines of a 16-pixel font give
		// 54.
		height = padTop * MainCanvas.fontHeight(font) + 6;
		if (textLayout != null) {
			textLayout.layout(x + 3, y + 3, null, width - 6);
			// Measured span plus the 3-pixel inset above and below.
			height = textLayout.measureSpan(padTop, padBottom) + 3 + 3;
		}
		if (fallbackLayout != null) {
			fallbackLayout.layout(x + 3, y + 3, null, width - 6);
		}
	}

	public final void setLabel(String label) {
		this.label = label;
		// Kept to see if the new label changed the height.
		int cachedHeight = height;
		height = padTop * MainCanvas.fontHeight(font) + 6;
		textLayout = null;
		if (this.label != null) {
			textLayout = new TextItem(this.label);
			// Reuses the position and width from the last layout call.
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
	
	protected final void paintField(Graphics g, boolean selected) {
		paintBackground(g, x, y, width, height, selected);
		paintBorder(g, x, y, width, height, selected);
		if (textLayout != null) {
			// The caller's clip is saved and restored so the text can't spill over the border and
			// later painting is not clipped.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			g.setClip(x + 3, y + 3, width - 6, height - 6);
			textLayout.paint(g);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		} else if (fallbackLayout != null) {
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			g.setClip(x + 3, y + 3, width - 6, height - 6);
			fallbackLayout.paint(g);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}
	
	public final void shiftY(int offset) {
		y += offset;
		// Both layouts move with the field so painting stays aligned after scrolling.
		if (textLayout != null) {
			textLayout.shiftY(offset);
		}
		if (fallbackLayout != null) {
			fallbackLayout.shiftY(offset);
		}
	}
	
}
