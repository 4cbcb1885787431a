package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

/**
 * Page component type 20: a caption and one choice out of several, stepped with LEFT and RIGHT.
 * Tags: 17 inline, 51 int preselected id, 63 int id, 66 UTF caption, 77 UTF hint, 100 int n then
 * n times (int id, UTF label). A form submit writes the chosen id and label, as EditField does.
 */
public final class ChoiceItem extends Message {
	private final Vector ids = new Vector();
	private final Vector labels = new Vector();
	private int selected = 0;

	public ChoiceItem(ListStorage owner) {
		super(owner);
	}

	public void load(DataInputStream in) {
		try {
			// -1 means none. The match happens while tag 100 is read, so a tag 51 that comes after
			// it has no effect. With no match the first choice stays selected.
			int preselected = -1;
			byte tag;
			// A zero tag ends the component.
			while ((tag = in.readByte()) != 0) {
				switch (tag) {
					case 17:
						sameRow = (in.readByte() & 1) != 0;
						break;
					case 51:
						preselected = in.readInt();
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
					case 100:
						int n = in.readInt();
						for (int i = 0; i < n; i++) {
							int id = in.readInt();
							ids.addElement(new Integer(id));
							labels.addElement(in.readUTF());
							// If an id repeats, the last matching position is selected.
							if (id == preselected) {
								selected = i;
							}
						}
						break;
					default:
						skipParam(tag, in);
				}
			}
		} catch (Exception e) {
			// A read error ends parsing but keeps the choices read so far.
			e.printStackTrace();
		}
	}

	public boolean handleEvent(Stamp event) {
		// Clicks and long presses, which the page hands its focused item.
		if ((event.type == 3 || event.type == 5) && labels.size() > 0) {
			if (event.thirdValue == Canvas.LEFT) {
				// Adding the size before subtracting keeps the result non-negative: with 3
				// choices, LEFT from 0 gives 2.
				selected = (selected + labels.size() - 1) % labels.size();
				Screen.repaintNeeded = true;
				return true;
			}
			if (event.thirdValue == Canvas.RIGHT) {
				selected = (selected + 1) % labels.size();
				Screen.repaintNeeded = true;
				return true;
			}
		}
		return super.handleEvent(event);
	}

	public String getValueText() {
		return labels.size() > 0 ? (String) labels.elementAt(selected) : null;
	}

	public void writeTo(DataOutputStream out) throws IOException {
		// With no choices, a submit writes nothing for this item.
		if (labels.size() > 0) {
			out.writeInt(((Integer) ids.elementAt(selected)).intValue());
			out.writeUTF((String) labels.elementAt(selected));
		}
	}

	public void layout(int x, int y, Vector row, int width) {
		this.x = x;
		this.y = y;
		this.width = width - x;
		// A caption line plus the box line, each one font high, and 4 pixels of box padding.
		this.height = MainCanvas.currentFontHeight() * (label != null ? 2 : 1) + 4;
	}

	public void paint(Graphics g) {
		paintChoice(g, false);
	}

	public void paintSelection(Graphics g) {
		paintChoice(g, true);
	}

	private void paintChoice(Graphics g, boolean focused) {
		int top = y;
		g.setFont(font);
		g.setColor(color);
		if (label != null) {
			g.drawString(label, x, top, Graphics.TOP | Graphics.LEFT);
			top += MainCanvas.currentFontHeight();
		}
		FieldEditor.paintBorder(g, x, top, width, MainCanvas.currentFontHeight() + 4, focused);
		g.setColor(ColorSchemes.getColor(focused ? 23 : 16));
		String value = getValueText();
		g.drawString("< " + (value != null ? value : "") + " >", x + (width >> 1), top + 2, Graphics.TOP | Graphics.HCENTER);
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
