/*
 * Shows a single-row text field with a drop-down ListBox of choices and serializes the chosen
 * item's id and label. load reads tagged parameters until a zero tag, and tag 100 fills the list
 * and applies a selection id read earlier by tag 51, so tag 51 must come first to take effect.
 * handleEvent sends key and pointer stamps either into the list or, in multiTap mode, into a
 * StringBuffer that mirrors label and filters the list. tick ends a pending multi-tap character
 * after a timeout and blinks the cursor. Committing in multiTap mode runs saveText, which splices
 * the text into the stored data bytes and passes them to PacketReader.handlePacket.
 */
package unnamed;

import ru.belrivex.mobile.MainCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Single-row field that shows its text, or the caption while the text is empty, and opens a
 * multi-line ListBox just below or above the row. In multiTap mode, digit keys type straight into
 * the row's own buffer.
 */
public final class EditField extends Message {
	/**
	 * List of choices, laid out one pixel above the row's bottom edge; alignEditor may move it
	 * above the row instead.
	 */
	private ListBox editor;
	private String caption;
	/**
	 * True while the list is open; contains, painting and focus moves then include the list.
	 */
	private boolean editing;
	private boolean multiTap;
	/**
	 * Editable copy of label; every edit writes label back from it so the two stay equal.
	 */
	private StringBuffer buffer;
	/**
	 * Insertion point in buffer, kept between 0 and the buffer length so updateScroll can measure
	 * up to it.
	 */
	private int cursor;
	private int scrollOffset;
	/**
	 * Pixel width of label up to the cursor; paintContent uses it to place both the text and the
	 * cursor line.
	 */
	private int textWidth;
	private boolean cursorVisible;
	private long blinkInterval;
	private long lastBlinkTime;
	private long lastKeyTime;
	/**
	 * After this many milliseconds without a press, tick sets newChar so the same key starts a new
	 * character.
	 */
	private long keyTimeout;
	/**
	 * Digit key of the character being cycled; Integer.MIN_VALUE matches no key code, so the first
	 * press always starts a new character.
	 */
	private int lastKey;
	private int keyCycleIndex;
	/**
	 * True when the next digit inserts a new character; false while the last typed character can
	 * still be replaced by pressing its key again.
	 */
	private boolean newChar;
	private static int rowHeight;
	private static final int textOffset;
	
	static {
		// Row height is the font height plus a quarter, e.g. a 16-pixel font gives 16 + 4 = 20,
		// and with the same font textOffset is (20 - 16) / 2 + 1 = 3.
		EditField.rowHeight = MainCanvas.currentFontHeight() + MainCanvas.currentFontHeight() / 4;
		// vertical offset that centres the text inside a row
		textOffset = (EditField.rowHeight - MainCanvas.fontHeight(MainCanvas.currentFont())) / 2 + 1;
	}
	
	/**
	 * Each entry of lines becomes a list item whose id is its array index; text is shown at once,
	 * but buffer stays empty until setText, selectIndex or load fills it.
	 */
	public EditField(final String caption, final String text, final int type, final String[] lines) {
		this.editing = false;
		this.multiTap = false;
		this.buffer = new StringBuffer();
		this.cursor = 0;
		this.scrollOffset = 0;
		this.textWidth = 0;
		this.cursorVisible = true;
		this.blinkInterval = 500L;
		this.lastBlinkTime = 0L;
		this.lastKeyTime = 0L;
		this.keyTimeout = 750L;
		this.lastKey = Integer.MIN_VALUE;
		this.keyCycleIndex = 0;
		this.newChar = true;
		this.caption = caption;
		this.label = text;
		this.editor = new ListBox();
		this.editor.owner = this.owner;
		this.editor.setPreferredHeight(60);
		for (int i = 0; i < lines.length; ++i) {
			this.editor.addItem(i, lines[i]);
		}
	}
	
	/**
	 * Creates an empty field for owner; items, text and flags arrive later through load.
	 */
	public EditField(final ListStorage owner) {
		this.editing = false;
		this.multiTap = false;
		this.buffer = new StringBuffer();
		this.cursor = 0;
		this.scrollOffset = 0;
		this.textWidth = 0;
		this.cursorVisible = true;
		this.blinkInterval = 500L;
		this.lastBlinkTime = 0L;
		this.lastKeyTime = 0L;
		this.keyTimeout = 750L;
		this.lastKey = Integer.MIN_VALUE;
		this.keyCycleIndex = 0;
		this.newChar = true;
		this.owner = owner;
		(this.editor = new ListBox()).owner = owner;
		this.editor.setPreferredHeight(60);
	}
	
	@Override
	public final int getWidth() {
		return this.width;
	}
	
	@Override
	public final int getContentHeight() {
		return this.height;
	}
	
	@Override
	public final boolean isFocusable() {
		return true;
	}
	
	public final String getLine(final int i) {
		return this.editor.getLabel(i);
	}
	
	public final int getLineCount() {
		return this.editor.getItemCount();
	}
	
	/**
	 * With Config.showHints set, a FormatChoiceForm is created for this field instead of toggling
	 * the list; otherwise editing flips and the list is laid out below the row before alignEditor
	 * checks whether it fits there.
	 */
	public final void toggleEditing() {
		if (Config.showHints) {
			new FormatChoiceForm(this);
		}
		else {
			this.editing = !this.editing;
			this.editor.setPreferredHeight(60);
			this.editor.layout(this.x, this.y + this.height - 1, null, this.x + this.width);
			this.alignEditor();
		}
	}
	
	@Override
	public final void layout(final int x, final int y, final Vector siblings, final int right) {
		this.x = x;
		this.y = y;
		this.width = right - this.x;
		this.height = MainCanvas.currentFontHeight() + MainCanvas.currentFontHeight() / 4;
		this.editor.layout(x, y + this.height - 1, null, right);
	}
	
	@Override
	public final void writeTo(final DataOutputStream out) throws IOException {
		out.writeInt(this.editor.getSelectedId());
		out.writeUTF(this.editor.getSelectedLabel());
	}
	
	@Override
	public final void load(final DataInputStream in) {
		try {
			int selectedId = -1;
			while (true) {
				final byte tag;
				if ((tag = in.readByte()) == 0) {
					break;
				}
				switch (tag) {
					case 17: {
						// Only the lowest bit of the byte sets sameRow.
						this.sameRow = ((in.readByte() & 0x1) != 0x0);
						continue;
					}
					case 21: {
						// Any positive byte turns multiTap on; zero or negative turns it off.
						this.multiTap = (in.readByte() > 0);
						continue;
					}
					case 51: {
						selectedId = in.readInt();
						continue;
					}
					case 63: {
						this.index = in.readInt();
						continue;
					}
					case 66: {
						// Text arrives with the cursor at its end, so typing appends.
						this.label = in.readUTF();
						this.buffer = new StringBuffer(this.label);
						this.cursor = this.label.length();
						this.updateScroll();
						continue;
					}
					case 77: {
						this.caption = in.readUTF();
						continue;
					}
					case 86: {
						// Stored bytes are the template that saveText fills with the typed text.
						this.data = this.readBytes(in);
						continue;
					}
					case 100: {
						for (int count = in.readInt(), i = 0; i < count; ++i) {
							this.editor.addItem(in.readInt(), in.readUTF());
						}
						// The selected item's label replaces any text from tag 66, but only when a
						// tag 51 id was read earlier and selectById accepts it.
						if (selectedId >= 0 && this.editor.selectById(selectedId) && (this.label = this.editor.getSelectedLabel()) != null) {
							this.buffer = new StringBuffer(this.label);
							this.cursor = this.label.length();
							this.updateScroll();
						}
						continue;
					}
					default: {
						this.skipParam(tag, in);
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public final boolean handleEvent(final Stamp stamp) {
		boolean handled = false;
		switch (stamp.type) {
			case 1:
			case 6: {
				if (this.multiTap) {
					final int keyCode = stamp.secondValue;
					final int gameAction = stamp.thirdValue;
					// Key code -8 deletes the character before the cursor; emptying the buffer
					// also closes the list.
					if (keyCode == -8) {
						if (this.buffer.length() > 0 && this.cursor > 0) {
							--this.cursor;
							this.buffer.deleteCharAt(this.cursor);
							this.label = this.buffer.toString();
						}
						this.updateScroll();
						if (this.buffer.length() == 0 && this.editing) {
							this.editing = false;
						}
						this.newChar = true;
					}
					else if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
						// repeated presses of the same digit key cycle through its characters
						if (!this.newChar && keyCode == this.lastKey) {
							++this.keyCycleIndex;
							this.lastKeyTime = System.currentTimeMillis();
						}
						else {
							this.newChar = true;
							this.lastKey = keyCode;
							this.keyCycleIndex = 0;
						}
						final char[] keyChars;
						if ((keyChars = MobileUtils.getKeyChars(keyCode)) != null) {
							// Wraps the cycle once: with three characters on a key, the fourth
							// press gives index 3, which becomes 0.
							if (this.keyCycleIndex >= keyChars.length) {
								this.keyCycleIndex -= keyChars.length;
							}
							if (this.newChar) {
								this.buffer.insert(this.cursor, keyChars[this.keyCycleIndex]);
								++this.cursor;
							}
							else {
								// The pending character sits just before the cursor, so it is
								// replaced in place.
								this.buffer.setCharAt(this.cursor - 1, keyChars[this.keyCycleIndex]);
							}
							this.label = this.buffer.toString();
							this.updateScroll();
							// Every typed character restarts the timeout that tick uses to end the
							// pending character.
							this.lastKeyTime = System.currentTimeMillis();
							this.newChar = false;
						}
					}
					else if (gameAction == Canvas.LEFT) {
						if (this.cursor > 0) {
							--this.cursor;
							this.updateScroll();
							this.newChar = true;
						}
					}
					else if (gameAction == Canvas.RIGHT && this.cursor < this.buffer.length()) {
						// While a character is pending the cursor already sits after it, so RIGHT
						// only ends the pending state.
						if (this.newChar) {
							++this.cursor;
						}
						this.updateScroll();
						this.newChar = true;
					}
					// With the list open, UP and DOWN move inside it; with it closed, the first
					// digit press opens it.
					if (this.editing) {
						if (stamp.thirdValue == Canvas.UP || stamp.thirdValue == Canvas.DOWN) {
							this.editor.handleEvent(stamp);
							handled = true;
						}
					}
					else if (stamp.secondValue >= Canvas.KEY_NUM0 && stamp.secondValue <= Canvas.KEY_NUM9) {
						this.editing = true;
						this.editor.setPreferredHeight(60);
						this.editor.layout(this.x, this.y + this.height - 1, null, this.x + this.width);
						this.alignEditor();
					}
					// After any digit, the whole buffer becomes the list filter and the list is
					// laid out and aligned again, with the cursor clamped to the buffer length.
					if (stamp.secondValue >= Canvas.KEY_NUM0 && stamp.secondValue <= Canvas.KEY_NUM9) {
						final String keyPresses = this.buffer.toString();
						this.editor.setFilter(keyPresses);
						this.editor.setPreferredHeight(60);
						this.editor.layout(this.x, this.y + this.height - 1, null, this.x + this.width);
						this.cursor = Math.min(this.cursor, keyPresses.length());
						this.updateScroll();
						this.alignEditor();
						handled = true;
					}
					if (stamp.thirdValue == Canvas.LEFT || stamp.thirdValue == Canvas.RIGHT) {
						handled = true;
					}
				}
				else if (this.editing) {
					this.editor.handleEvent(stamp);
					handled = true;
				}
				break;
			}
			case 3: {
				if (this.editing) {
					if (handled = this.editor.handleEvent(stamp)) {
						// Select commits the editor text to the field, except for key 5 in
						// multiTap mode. In multiTap mode the committed text is also sent.
						if (stamp.thirdValue == Canvas.FIRE && (!this.multiTap || stamp.secondValue != Canvas.KEY_NUM5)) {
							this.editing = false;
							String text;
							if ((text = this.editor.getSelectedLabel()) != null) {
								this.label = text;
								this.buffer = new StringBuffer(this.label);
								this.cursor = this.label.length();
								this.updateScroll();
							}
							if (this.multiTap) {
								this.saveText();
								this.editing = false;
							}
						}
					}
				}
				else if (stamp.thirdValue == Canvas.FIRE) {
					if (this.editor.getItemCount() > 0) {
						this.editing = true;
						this.editor.setFilter((String)null);
						this.editor.setPreferredHeight(60);
						this.editor.layout(this.x, this.y + this.height - 1, null, this.x + this.width);
						this.alignEditor();
						this.updateScroll();
					}
					else if (this.multiTap) {
						this.saveText();
					}
				}
				// Arrow keys are reported as consumed even when nothing changed.
				if ((this.multiTap && (stamp.thirdValue == Canvas.LEFT || stamp.thirdValue == Canvas.RIGHT)) || (this.editing && (stamp.thirdValue == Canvas.UP || stamp.thirdValue == Canvas.DOWN))) {
					handled = true;
				}
				// The right soft key closes the list without copying its selection into the field.
				if (this.editing && stamp.secondValue == Config.keyRightSoft) {
					this.editing = false;
					handled = true;
				}
				break;
			}
			case 7: {
				// A pointer hit on the combo image area at the row's right end toggles the list;
				// other hits go to the open list.
				if (stamp.secondValue >= this.x + this.width - MainCanvas.combo1.getWidth() && stamp.secondValue <= this.x + this.width && stamp.thirdValue >= this.y && stamp.thirdValue <= this.y + this.height) {
					this.editing = !this.editing;
					handled = true;
				}
				else if (this.editing) {
					handled = this.editor.handleEvent(stamp);
				}
				break;
			}
			case 9: {
				// A type 9 stamp inside the open list commits the picked item like FIRE does, but
				// never sends the text.
				if (this.editing && this.editor.contains(stamp.secondValue, stamp.thirdValue)) {
					if (handled = this.editor.handleEvent(stamp)) {
						this.editing = false;
						String text;
						if ((text = this.editor.getSelectedLabel()) != null) {
							this.label = text;
						}
						this.cursor = this.label.length();
						this.buffer = new StringBuffer(this.label);
						this.updateScroll();
						break;
					}
					break;
				}
				break;
			}
		}
		return handled;
	}
	
	@Override
	public final boolean moveFocusUp() {
		if (this.editing) {
			this.editor.moveFocusUp();
			return true;
		}
		return false;
	}
	
	@Override
	public final boolean moveFocusDown() {
		if (this.editing) {
			this.editor.moveFocusDown();
			return true;
		}
		return false;
	}
	
	/**
	 * Without data, the plain label bytes in the platform default encoding are passed on. With
	 * data, the label is written with writeUTF (two-byte length, then the text) at the offset held
	 * in the data's last four bytes. Any exception is swallowed, which also skips the list reset
	 * below.
	 */
	private void saveText() {
		try {
			byte[] bytes = this.label.getBytes();
			if (this.data != null && this.data.length > 0) {
				if (this.data[0] == 0) {
					Logger.close();
				}
				// the last four bytes hold the offset at which the text is inserted
				final int offset = (this.data[this.data.length - 4] & 0xFF) << 24 | (this.data[this.data.length - 3] & 0xFF) << 16 | (this.data[this.data.length - 2] & 0xFF) << 8 | (this.data[this.data.length - 1] & 0xFF);
				final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
				final DataOutputStream out = new DataOutputStream(bytesOut);
				out.write(this.data, 0, offset);
				out.writeUTF(this.label);
				out.write(this.data, offset, this.data.length - offset);
				out.flush();
				bytesOut.flush();
				bytes = bytesOut.toByteArray();
				// patch the packet length stored after the three header bytes
				final int length = bytes.length - 7;
				bytes[3] = (byte)(length >> 24);
				bytes[4] = (byte)(length >> 16 & 0xFF);
				bytes[5] = (byte)(length >> 8 & 0xFF);
				bytes[6] = (byte)length;
			}
			PacketReader.handlePacket(bytes);
			this.editor.setFilter((String)null);
			this.editor.setPreferredHeight(60);
			this.editor.layout(this.x, this.y + this.height - 1, null, this.x + this.width);
			this.alignEditor();
			this.updateScroll();
		}
		catch (Exception ex) {}
	}
	
	@Override
	public final String getValueText() {
		if (this.editing) {
			return Lang.getString(Lang.hintId);
		}
		return null;
	}
	
	/**
	 * Puts the list below the row, or moves it above with its bottom overlapping the row's top by
	 * one pixel when it would leave the visible area. Example for a Page: row y 100, height 20,
	 * list height 60, scrollY 0, view height 150 gives a bottom of 179, past 150, so y becomes 100
	 * - 60 + 1 = 41. Owners that are neither Page nor Block keep y as layout set it.
	 */
	private void alignEditor() {
		if (this.owner != null) {
			if (this.owner instanceof Page) {
				final Page page = (Page)this.owner;
				this.editor.y = this.y + this.height - 1;
				final int viewHeight = page.getViewHeight();
				if (this.editor.y + this.editor.height - page.scrollY <= viewHeight) {
					this.editor.y = this.y + this.height - 1;
					return;
				}
				this.editor.y = this.y - this.editor.height + 1;
			}
			else if (this.owner instanceof Block) {
				final Block panel = (Block)this.owner;
				this.editor.y = this.y + this.height - 1;
				if (!panel.isVisible(this.editor.y + this.editor.height, this.editor.y + this.editor.height)) {
					this.editor.y = this.y - this.editor.height + 1;
				}
			}
		}
	}
	
	/**
	 * Measures label up to the cursor, so cursor must not exceed label length, and shifts
	 * scrollOffset only as far as needed. Example: width 100, textWidth 130 and offset 0 give an
	 * offset of -30.
	 */
	private void updateScroll() {
		if (this.label != null) {
			this.textWidth = this.font.substringWidth(this.label, 0, this.cursor);
			if (this.textWidth + this.scrollOffset < 0) {
				this.scrollOffset = -this.textWidth;
			}
			else if (this.textWidth + this.scrollOffset > this.width) {
				this.scrollOffset = this.width - this.textWidth;
			}
		}
	}
	
	@Override
	public final boolean tick(final long elapsed) {
		if (this.multiTap) {
			final long now = System.currentTimeMillis();
			if (this.lastBlinkTime + this.blinkInterval < now) {
				this.cursorVisible = !this.cursorVisible;
				this.lastBlinkTime = now;
			}
			if (!this.newChar && this.lastKeyTime + this.keyTimeout < now) {
				this.newChar = true;
			}
		}
		return this.multiTap;
	}
	
	@Override
	public final boolean contains(final int px, final int py) {
		if (!this.editing) {
			return px >= this.x && px <= this.x + this.width && py >= this.y && py <= this.y + this.height;
		}
		return (px >= this.x && px <= this.x + this.width && py >= this.y && py <= this.y + this.height) || this.editor.contains(px, py);
	}
	
	@Override
	public final void paint(final Graphics graphics) {
		this.paintContent(graphics, false);
	}
	
	@Override
	public final void paintSelection(final Graphics graphics) {
		this.paintContent(graphics, true);
	}
	
	/**
	 * Shows label, or caption when label is null or empty. If the text up to the cursor would pass
	 * limit, it is shifted left: x 0, width 100, combo1 16 pixels wide and textWidth 90 give limit
	 * 84 and endX = 84 - 90 - 2 = -8.
	 */
	private void paintContent(final Graphics graphics, final boolean selected) {
		String text = this.caption;
		if (this.label != null && this.label.length() > 0) {
			text = this.label;
		}
		int width = this.width;
		MobileUtils.pushClip(graphics);
		graphics.setClip(this.x, this.y, this.width, this.height);
		if (!selected) {
			FieldEditor.paintBorder(graphics, this.x, this.y, this.width, this.height, selected);
		}
		if (this.editing) {
			if (!this.multiTap) {
				graphics.drawImage(MainCanvas.combo2, this.x + this.width - 1, this.y + this.height / 2 - MainCanvas.combo2.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
				width -= MainCanvas.combo2.getWidth();
			}
		}
		else {
			graphics.drawImage(MainCanvas.combo1, this.x + this.width - 1, this.y + this.height / 2 - MainCanvas.combo1.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
			width -= MainCanvas.combo2.getWidth();
		}
		int endX = this.x + 3;
		final int limit = (this.multiTap && this.editing) ? this.width : (this.width - MainCanvas.combo1.getWidth());
		if (endX + this.textWidth > limit) {
			endX = this.x + limit - this.textWidth - 2;
		}
		if (text != null) {
			MobileUtils.pushClip(graphics);
			graphics.setClip(this.x, this.y, width - 1, this.height);
			MainCanvas.drawClippedText(graphics, endX, this.y + EditField.textOffset, 0, text, false, ColorSchemes.getColor(38));
			MobileUtils.popClip(graphics);
		}
		// The cursor line is drawn only when selected, in the visible blink phase, and with no
		// pending multi-tap character.
		if (this.multiTap && selected && this.cursorVisible && this.newChar) {
			graphics.setColor(ColorSchemes.getColor(38));
			graphics.drawLine(endX + this.textWidth, this.y + 2, endX + this.textWidth, this.y + this.height - 3);
		}
		MobileUtils.popClip(graphics);
		// The list is painted after the row's clip is popped because it lies outside the row.
		if (this.editing) {
			this.editor.paintSelection(graphics);
		}
		// The border is drawn last; it is highlighted only when selected and either closed or in
		// multiTap mode.
		FieldEditor.paintBorder(graphics, this.x, this.y, this.width, this.height, (!this.editing || this.multiTap) && selected);
	}
	
	/**
	 * Shows the given text and selects the list line that carries it, so a submit sends its id.
	 * Lines built by the constructor have their index as id.
	 */
	public final void setText(final String text) {
		this.label = text;
		this.buffer = new StringBuffer(text != null ? text : "");
		this.cursor = this.buffer.length();
		// Each matching line is selected in turn, so the last match wins; a null text matches
		// nothing.
		for (int i = 0; i < this.editor.getItemCount(); ++i) {
			if (this.editor.getLabel(i).equals(text)) {
				this.editor.selectById(i);
			}
		}
		this.updateScroll();
	}
	
	/**
	 * Returns the list's selected index, not the text cursor.
	 */
	public final int getCursorLine() {
		return this.editor.getSelectedIndex();
	}
	
	/**
	 * Applies the selected editor index the same way tag 100 does in load.
	 */
	public final void selectIndex(final int index) {
		if (index >= 0 && this.editor.selectById(index) && (this.label = this.editor.getSelectedLabel()) != null) {
			this.buffer = new StringBuffer(this.label);
			this.cursor = this.label.length();
			this.updateScroll();
		}
	}
}
