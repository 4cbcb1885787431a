/*
 * A focusable check box, or a round option button when it belongs to a group from ByteSingleton.
 * load reads tagged parameters up to a zero tag and, for tag 20, joins the group with that index.
 * activate flips a standalone box, while a grouped one calls resetAll on its group and then checks
 * itself. writeTo stores the boolean state, or for a checked group member its position in the
 * group. layout sets x, y, height and the label position, which paintBox then uses to draw a
 * filled shape, an outline and the label.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

public final class MenuCheckBox extends Message {
	
	public boolean checked = false;
	private ByteSingleton group;
	
	private int boxSize = 5;
	
	private byte groupIndex;
	private TextItem labelLayout;
	
	public MenuCheckBox(String string, boolean checked) {
		this((byte)0, checked, string, 0x656565, (byte)-1);
	}
	private MenuCheckBox(byte group_id, boolean checked, String label, int color, byte alignment) {
		this.sameRow = false;
		this.checked = checked;
		this.label = label;
		if (label != null) {
			labelLayout = new TextItem(owner, label);
		}
		this.color = 0x656565;
		group = null;
		// The box is half the current font height, e.g. a 16-pixel font gives an 8-pixel box.
		boxSize = MainCanvas.currentFontHeight() >> 1;
	}
	public MenuCheckBox(ListStorage owner) {
		this.owner = owner;
		boxSize = MainCanvas.currentFontHeight() >> 1;
	}
	
	public final int getWidth() {
		return boxSize + MainCanvas.measureText(label, font) + MainCanvas.spaceWidth;
	}
	
	public final int getContentHeight() {
		return height;
	}
	
	public final boolean isFocusable() {
		return true;
	}
	
	public final void writeTo(DataOutputStream out) throws IOException {
		// A standalone box always writes one boolean; a grouped box writes its index byte only
		// when checked, so an unchecked member adds nothing to the stream.
		if (group == null) {
			out.writeBoolean(checked);
		} else if (checked) {
			out.writeByte(group.indexOf(this));
		}
	}
	
	public final void activate() {
		if (group != null) {
			// Activating a checked group member changes nothing, so clicking can't leave the group
			// with no choice.
			if (checked) {
				return;
			}
			group.resetAll();
			checked = true;
		} else {
			checked = !checked;
		}
	}
	
	public final void load(DataInputStream in) {
		try {
			byte tag;
			// Parameters are read until a zero tag; unknown tags go to skipParam, which reads the
			// value type from the tag's high nibble.
			while ((tag = in.readByte()) != 0) {
				switch (tag) {
					case 17:
						sameRow = (in.readByte() & 1) != 0;
						break;
					case 19:
						checked = in.readByte() > 0;
						break;
					case 20:
						groupIndex = in.readByte();
						// A negative group index means the box is standalone.
						if (groupIndex >= 0) {
							group = ByteSingleton.getInstance(groupIndex);
							group.addListener(this);
						} else {
							group = null;
						}
						break;
                    case 63:
                        index = in.readInt();
                        break;
					case 66:
						label = in.readUTF();
						labelLayout = new TextItem(owner, label);
						break;
					case 77:
						hint = in.readUTF();
						break;
					default:
						skipParam(tag, in);
						break;
				}
			}
			// Any exception is printed, and the fields read up to that point stay as they are.
			boxSize = MainCanvas.currentFontHeight() >> 1;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void layout(int x, int y, Vector components, int width) {
		this.y = y;
		this.x = x;
		// Height starts at the box size and is replaced by the label's height when there is a
		// label, which sits 4 pixels right of the box.
		height = boxSize;
		if (labelLayout != null) {
			labelLayout.layout(x + boxSize + 4, y, null, width);
			height = labelLayout.getContentHeight();
		}
	}
	
	public final void shiftY(int offset) {
		y += offset;
		if (labelLayout != null) {
			labelLayout.shiftY(offset);
		}
	}
	
	public final void paint(Graphics g) {
		paintBox(g, false);
	}
	
	public final void paintSelection(Graphics g) {
		paintBox(g, true);
	}
	
	private void paintBox(Graphics g, boolean selected) {
		// Centres the box in a line of the font, e.g. font height 16 and box 8 give an offset of
		// (16 - 8) >> 1 = 4.
		int yOffs = (MainCanvas.fontHeight(font) - boxSize) >> 1;
		if (checked) {
			g.setColor(ColorSchemes.getColor(62));
			if (group != null) {
				g.fillArc(x, y + yOffs, boxSize, boxSize, 0, 360);
			} else {
				g.fillRect(x, y + yOffs, boxSize, boxSize);
			}
		} else {
			g.setColor(selected ? ColorSchemes.getColor(59) : ColorSchemes.getColor(58));
			if (group != null) {
				g.fillArc(x, y + yOffs, boxSize, boxSize, 0, 360);
			} else {
				g.fillRect(x, y + yOffs, boxSize, boxSize);
			}
		}
		
		// The outline uses color 61 or 60 by selection, or 76 when checked and selected; it is
		// drawn one pixel smaller so it stays inside the filled shape.
		int color = selected ? ColorSchemes.getColor(61) : ColorSchemes.getColor(60);
		if (checked && selected) {
			color = ColorSchemes.getColor(76);
		}
		g.setColor(color);
		if (group != null) {
			g.drawArc(x, y + yOffs, boxSize - 1, boxSize - 1, 0, 360);
		} else {
			g.drawRect(x, y + yOffs, boxSize - 1, boxSize - 1);
		}
		if (labelLayout != null) {
			labelLayout.paint(g);
		}
	}

	public final byte getGroupIndex() {
		return this.groupIndex;
	}
}
