/*
 * Shows a horizontal row of numbers from 1 to maxValue that wraps around, centred on the current
 * value, and lets keys or pointer taps change that value. load reads tagged parameters from a
 * stream until it meets a zero tag. Committing the value writes it as four big-endian bytes into
 * the data block, at an offset stored in the block's last four bytes, and passes the block to
 * PacketReader.handlePacket. drawRow and indexAt walk outward from the centre cell using the same
 * cell widths, so what is drawn and what is hit stay in line.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

public final class NumberRow extends Message {

  /**
   * The number drawn in the centre cell; keys and pointer taps change it.
   */
  private int value;
  /**
   * Number under the pointer during a press or drag, or -1 when there is none.
   */
  private int hoverValue;
  /**
   * Set only by load, to the same number as value; drawCell highlights it.
   */
  private int selectedValue;
  /**
   * Largest number in the row; stepping past it wraps to 1.
   */
  private int maxValue;

  public NumberRow(ListStorage owner) {
    this.owner = owner;
  }

  public final int getWidth() {
    return Screen.screenWidth;
  }

  public final int getContentHeight() {
    // The row is one font line high.
    return font.getHeight();
  }

  // Returns true when the key did not change the value.
  private boolean stepValue(int key, int gameAction) {
    // LEFT or key 4 steps down and RIGHT or key 6 steps up; going below 1 wraps to maxValue
    // and going above maxValue wraps to 1, so with maxValue 0 a step up gives 1.
    if (gameAction == Canvas.LEFT || key == Canvas.KEY_NUM4) {
      --value;
      if (value <= 0) {
        value = maxValue;
      }

      return false;
    } else if (gameAction == Canvas.RIGHT || key == Canvas.KEY_NUM6) {
      ++value;
      if (value > maxValue) {
        value = 1;
      }

      return false;
    }
    return true;
  }

  /**
   * For types 3 and 5, keys 4 and 6 still change the value when no LEFT or RIGHT game action comes
   * with them, yet the method returns false. Type 6 returns true only when the value stepped.
   * Pointer types update the row and return false.
   */
  public final boolean handleEvent(Stamp stamp) {
    switch (stamp.type) {
      case 0:
      case 1:
      case 2:
      default:
        return false;
      case 3:
      case 5:
        boolean stepped = !this.stepValue(stamp.secondValue, stamp.thirdValue);
        // Only a key that did not step the value (key 5 or FIRE) commits it via saveState.
        if (!stepped && (stamp.secondValue == Canvas.KEY_NUM5 || stamp.thirdValue == Canvas.FIRE)) {
          this.saveState();
          return true;
        }

        // LEFT and RIGHT count as handled even when the key code alone would not have moved the
        // value.
        if (stamp.thirdValue == Canvas.LEFT || stamp.thirdValue == Canvas.RIGHT) {
          return true;
        } else {
          return false;
        }
      case 4:
        return false;
      case 6:
        return !this.stepValue(stamp.secondValue, stamp.thirdValue);
      case 7:
        this.pointerPressed(stamp.secondValue, stamp.thirdValue);
        break;
      case 8:
        this.pointerDragged(stamp.secondValue, stamp.thirdValue);
        break;
      case 9:
        this.pointerReleased(stamp.secondValue, stamp.thirdValue);
    }

    return false;
  }

  public final boolean isFocusable() {
    return true;
  }

  /**
   * For example, if the last four bytes are 0, 0, 0, 5 and the value is 300, then bytes 5 to 8
   * become 0, 0, 1, 44. An exception, such as an offset outside the array, leaves the rest of the
   * commit undone, with no error shown.
   */
  public final void saveState() {
    if (data != null && data.length > 0) {

      try {
        if (data[0] == 0) {
          MainCanvas.vibrate();
        }

        // The last four bytes hold the offset at which the value is written.
        int offset = (data[this.data.length - 4] & 0xFF) << 24 | (data[this.data.length - 3] & 0xFF) << 16 | (data[this.data.length - 2] & 0xFF) << 8 | (data[this.data.length - 1] & 0xFF);
        this.data[offset] = (byte) (value >> 24);
        this.data[offset + 1] = (byte) (value >> 16 & 255);
        this.data[offset + 2] = (byte) (value >> 8 & 255);
        this.data[offset + 3] = (byte) (value >> 0 & 255);
        PacketReader.handlePacket(data);
      } catch (Exception ignored) {
      }

    }
  }

  /**
   * Tag 51 sets both value and selectedValue. Unknown tags are passed to skipParam so that later
   * tags still line up. If the stream fails, the fields read so far are kept, and hoverValue stays
   * as it was.
   */
  public final void load(DataInputStream in) {
    try {
      byte tag;
      while ((tag = in.readByte()) != 0) {
        switch (tag) {
          case 17:
            sameRow = (in.readByte() & 1) != 0;
            break;
          case 50:
            maxValue = in.readInt();
            break;
          case 51:
            selectedValue = value = in.readInt();
            break;
          case 63:
            index = in.readInt();
            break;
          case 77:
            hint = in.readUTF();
            break;
          case 84:
            data = Message.readBytes(in);
            break;
          default:
            skipParam(tag, in);
        }
      }

      hoverValue = -1;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void paint(Graphics graphics) {
    this.drawRow(graphics, false);
  }

  public final void paintSelection(Graphics graphics) {
    this.drawRow(graphics, true);
  }

  private int getCellWidth(int number) {
    // The text width plus 10 pixels of padding, so cells differ in width as the number of digits
    // changes.
    return font.stringWidth("" + number) + 10;
  }

  /**
   * The selected number gets a filled cell in colour 5 with text in colour 50. Other numbers get
   * an outline in colour 60 with text in colour 16. The text is centred within cellWidth.
   */
  private void drawCell(Graphics graphics, int number, int cellX, int cellY, int textY, int cellWidth) {
    int colorIndex = 16;
    String label = Integer.toString(number);
    if (number == this.selectedValue) {
      colorIndex = 50;
      graphics.setColor(ColorSchemes.getColor(5));
      graphics.fillRect(cellX, cellY + 1, cellWidth, this.font.getHeight() - 1);
    } else {
      graphics.setColor(ColorSchemes.getColor(60));
      graphics.drawRect(cellX - 1, cellY, cellWidth, this.font.getHeight());
    }

    MainCanvas.drawColoredText(graphics, cellX + (cellWidth - this.font.stringWidth(label)) / 2, textY, label, ColorSchemes.getColor(colorIndex));
  }

  private void drawRow(Graphics graphics, boolean selected) {
    graphics.setFont(this.font);
    int cellWidth = this.getCellWidth(this.value);
    // The centre cell is filled first. For example, with screenWidth 240 and a 17-pixel cell, it
    // starts at x 112.
    int cellX = Screen.screenWidth / 2 - cellWidth / 2;
    int number = this.value;
    int selectedX = 0;
    int selectedWidth = -1;
    graphics.setColor(ColorSchemes.getColor(94));
    graphics.fillRect(cellX, this.y + 1, cellWidth, this.font.getHeight() - 1);

    // Cells from the centre to the right edge.
    while (cellX < Screen.screenWidth) {
      if (this.hoverValue == number) {
        graphics.setColor(ColorSchemes.getColor(94));
        graphics.fillRect(cellX, this.y + 1, cellWidth, this.font.getHeight() - 1);
      }

      this.drawCell(graphics, number, cellX, this.y, this.y, cellWidth);
      if (number == this.selectedValue) {
        selectedX = cellX;
        selectedWidth = cellWidth;
      }

      cellX += cellWidth;
      ++number;
      if (number > this.maxValue) {
        number = 1;
      }

      cellWidth = this.getCellWidth(number);
    }

    // Cells from the centre to the left edge.
    number = this.value;
    cellWidth = this.getCellWidth(number);
    cellX = Screen.screenWidth / 2 - cellWidth / 2;

    // The do-while draws at least one cell to the left, even when the centre cell already reaches
    // x 0.
    do {
      --number;
      if (number <= 0) {
        number = this.maxValue;
      }

      cellWidth = this.getCellWidth(number);
      cellX -= cellWidth;
      if (this.hoverValue == number) {
        graphics.setColor(ColorSchemes.getColor(94));
        graphics.fillRect(cellX, this.y + 1, cellWidth, this.font.getHeight() - 1);
      }

      this.drawCell(graphics, number, cellX, this.y, this.y, cellWidth);
      if (number == this.selectedValue) {
        selectedX = cellX;
        selectedWidth = cellWidth;
      }
    } while (cellX > 0);

    // The selected cell is drawn again last and one pixel wider, so its fill covers the outlines
    // of its neighbours.
    if (selectedWidth > 0) {
      this.drawCell(graphics, this.selectedValue, selectedX - 1, this.y, this.y, selectedWidth + 1);
    }

    if (selected) {
      graphics.setColor(ColorSchemes.getColor(43));
    } else {
      graphics.setColor(ColorSchemes.getColor(60));
    }

    // The row frame uses colour 43 when the row has focus and colour 60 otherwise.
    graphics.drawRect(-1, this.y, Screen.screenWidth + 2, this.font.getHeight());
  }

  public final boolean contains(int x, int y) {
    // Only y is tested, since the row spans the whole screen width.
    return y >= this.y && y < this.y + this.font.getHeight();
  }

  public final void pointerPressed(int x, int y) {
    this.hoverValue = this.indexAt(x);
  }

  public final void pointerDragged(int x, int y) {
    this.hoverValue = this.indexAt(x);
  }

  /**
   * Tapping the centre cell commits the value; tapping any other cell moves that number to the
   * centre.
   */
  public final void pointerReleased(int x, int y) {
    this.hoverValue = -1;
    int number = this.indexAt(x);
    if (this.value == number) {
      this.saveState();
    } else {
      this.value = number;
    }
  }

  /**
   * A point inside the centre cell returns value. To the right, cell widths are added until the
   * right edge passes x. To the left, widths are subtracted until the left edge is at or before x,
   * wrapping at 1 and maxValue as drawRow does.
   */
  private int indexAt(int x) {
    int number = this.value;
    int cellWidth = this.getCellWidth(number);
    int left = (Screen.screenWidth >> 1) - (cellWidth >> 1);
    if (x > left && x < left + cellWidth) {
      return number;
    } else if (x > left) {
      for (int right = left + cellWidth; right < x; right += this.getCellWidth(number)) {
        ++number;
        if (number > this.maxValue) {
          number = 1;
        }
      }

      return number;
    } else {
      do {
        --number;
        if (number <= 0) {
          number = this.maxValue;
        }

        left -= this.getCellWidth(number);
      } while (left > x);

      return number;
    }
  }

  /**
   * Only x and y are stored; getWidth returns the screen width regardless.
   */
  public final void layout(int x, int y, Vector items, int right) {
    this.x = x;
    this.y = y;
  }
}
