/*
 * A list entry drawn as a bordered box with an optional icon, a caption in the top half and a
 * scrolling label in the bottom half. It is either built directly from caption, label and data, or
 * created empty for an owner and filled by load, which reads tagged parameters until a zero tag.
 * paint and paintSelection share paintItem, which advances the label's scroll only while the entry
 * is selected. onCommand attaches a tooltip note when the id matches index, and paintOverlay draws
 * it.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

/**
 * Field drawn as a bordered box holding an optional icon, a top caption and a scrolling
 * lower line (label), with an optional tooltip note.
 */
public final class TextField extends Message {
	private String caption;
	private String note = null;
	
	private int scrollOffset = 0;

	public void paintOverlay(Graphics g) {
		if(note != null)
			MainCanvas.drawTooltip(g, x + width, y + height, note);
	}
	
	
	public TextField(String caption, String label, String imageKey, byte[] data) {
		this.imageKey = null;
		this.caption = caption;
		this.label = label;
		this.data = data;
		image = MainCanvas.guestOn;
		if(data != null && data.length > 2) {
			// The bytes at positions 1 and 2 form a big-endian command. For example, 0x27 and 0x11
			// give 10001, which lies inside the open range 10000 to 10100 and clears pressed.
			short command = (short) ((data[1] << 8) + data[2]);
			if(command > 10000 && command < 10100)
				pressed = false;
		}
	}

	public TextField(ListStorage owner) {
		this.owner = owner;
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

	public void layout(int left, int top, Vector siblings, int right) {
		width = right - left;
		// Two and a quarter font lines; a font height of 16 gives 36.
		height = MainCanvas.currentFontHeight() * 2 + MainCanvas.currentFontHeight() / 4;
		x = left;
		y = top;
	}

	public void load(DataInputStream in) {
		byte code = 0;
		try {
			// Each tag is followed by its value, and tag 0 ends the stream. Unknown tags go to
			// skipParam. An exception (such as the end of the stream) is printed, and the fields
			// read so far are kept.
			while ((code = in.readByte()) != 0)
				switch (code) {
					case 17:
						sameRow = (in.readByte() & 0x1) != 0;
						break;

					case 22:
						focusable = in.readByte() > 0;
						break;

					case 28:
						autoSubmit = in.readByte() > 0;
						break;

					case 30:
						// Pressed is kept only when Belrivex.flagB is also set.
						pressed = (in.readByte() > 0) && Belrivex.flagB;
						break;

					case 63:
						index = in.readInt();
						break;

					case 66:
						imageKey = in.readUTF();
						image = Belrivex.images.loadImage(imageKey, this);
						break;

					case 67:
						caption = in.readUTF();
						break;

					case 68:
						label = in.readUTF();
						break;

					case 85:
						data = readBytes(in);
						break;

					default:
						skipParam(code, in);
				}
			
			// After the loop the icon is reset from pressed alone, replacing any image loaded
			// under tag 66.
			image = MainCanvas.guestOn;
			if(pressed)
			   image = MainCanvas.guestOn2;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void paint(Graphics g) {
		paintItem(g, false);
	}

	public void paintSelection(Graphics g) {
		paintItem(g, true);
	}

	private void paintItem(Graphics g, boolean selected) {
		color = ColorSchemes.getColor(16);
		int labelColor = ColorSchemes.getColor(82);
		if(selected) {
			labelColor = color = ColorSchemes.getColor(23);
			// While the entry is selected the offset grows by one each frame; deselecting resets
			// it so the label starts again from its beginning.
			++scrollOffset;
		} else
			scrollOffset = 0;
		

		if(pressed)
			MainCanvas.fillGradient(g, x, y, width - 1, height, 1, height, ColorSchemes.getColor(10), ColorSchemes.getColor(13));
		else
			MainCanvas.fillGradient(g, x, y, width - 1, height, 1, height, 0xffffff, 0xe7e7e7);
		
		if(selected) {
			g.setColor(ColorSchemes.getColor(22));
			// A selected entry gets style-3 edges, plus solid 5-pixel corner marks two pixels
			// thick in each corner.
			MobileUtils.drawStraightLine(g, x + 1, y, x + width - 2, y, 3);
			MobileUtils.drawStraightLine(g, x + 1, y + height - 1, x + width - 2, y + height - 1, 3);
			MobileUtils.drawStraightLine(g, x, y, x, y + height - 1, 3);
			MobileUtils.drawStraightLine(g, x + width - 1, y, x + width - 1, y + height - 1, 3);
			g.drawLine(x, y, x + 4, y);
			g.drawLine(x, y + 1, x + 4, y + 1);
			g.drawLine(x, y, x, y + 4);
			g.drawLine(x + 1, y, x + 1, y + 4);
			g.drawLine(x, y + height - 1, x + 4, y + height - 1);
			g.drawLine(x, y + height - 2, x + 4, y + height - 2);
			g.drawLine(x, y + height - 1, x, y + height - 1 - 4);
			g.drawLine(x + 1, y + height - 1, x + 1, y + height - 1 - 4);
			g.drawLine(x + width - 1 - 4, y, x + width - 1, y);
			g.drawLine(x + width - 1 - 4, y + 1, x + width - 1, y + 1);
			g.drawLine(x + width - 1, y, x + width - 1, y + 4);
			g.drawLine(x + width - 1 - 1, y, x + width - 1 - 1, y + 4);
			g.drawLine(x + width - 1 - 4, y + height - 1, x + width - 1, y + height - 1);
			g.drawLine(x + width - 1 - 4, y + height - 2, x + width - 1, y + height - 2);
			g.drawLine(x + width - 1, y + height - 1 - 4, x + width - 1, y + height - 1);
			g.drawLine(x + width - 1 - 1, y + height - 1 - 4, x + width - 1 - 1, y + height - 1);
		} else {
			if (pressed)
				g.setColor(ColorSchemes.getColor(15));
			else
				g.setColor(ColorSchemes.getColor(83));
			g.drawRect(x, y, width - 1, height - 1);
		}
		int offset = 0;
		// The icon is drawn only when it is shorter than the box, centred vertically 4 px from the
		// left. Its width plus 6 becomes the text indent.
		if(image != null && image.getHeight() < height) {
			offset = image.getWidth();
			int shift = (height - image.getHeight()) / 2;
			g.drawImage(image, x + 4, y + shift, Graphics.TOP | Graphics.LEFT);
		}
		offset += 6;
		int fontHeight = MainCanvas.fontHeight(MainCanvas.getFontBySize(true));
		// Centres the caption in the top half: height 36 with a font height of 16 gives (18 - 16)
		// / 2 + 1 = 2.
		int captionY = (height / 2 - fontHeight) / 2 + 1;
		if(caption != null)
			MainCanvas.drawClippedText(g, x + offset, y + captionY, width - (Screen.screenWidth - MainCanvas.rightEdgeX) - x - offset, caption, true, color);
		
		// Centres the label in the bottom half: with the same numbers, 18 + 1 - 1 = 18.
		int labelY = height / 2 + (height / 2 - MainCanvas.currentFontHeight()) / 2 - 1;
		if(label != null)
			scrollOffset = MainCanvas.drawScrollingText(g, x + offset, y + labelY, width - offset - (Screen.screenWidth - MainCanvas.rightEdgeX), label, false, labelColor, scrollOffset, 2);
	}
	
	public boolean onCommand(int id, String text) {
		// The note stays until another call with a matching id replaces it.
		if(this.index == id) {
			note = text;
			return true;
		}
		return false;
	}
}
