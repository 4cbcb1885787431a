/*
 * Builds and drives a tree of popup menu entries, each with a label, optional action bytes and
 * child entries. loadChildren reads the tree from a stream depth first, and addChild keeps each
 * menu's total row height and widest label up to date. setPosition places a menu, clamps it to the
 * screen and marks it open. paint draws a menu and then follows the chain of open children. Key
 * and pointer stamps enter handleEvent and descend only through the selected child while it is
 * open. Activating a leaf either runs its tag action or hands its action bytes to
 * PacketReader.handlePacket.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

public final class MenuItem implements Filter {

  private final byte tag;
  private final String text;
  /**
   * Bytes passed to PacketReader.handlePacket when this leaf is activated; a first byte of 0 also
   * makes the device vibrate.
   */
  private byte[] actionData;
  private final Vector children;
  public boolean available;
  public boolean expanded;
  public boolean hasIcon;
  private int selectedIndex;
  private int originX;
  private int originY;
  /**
   * The x given to setPosition before the icon offset and clamping, so paint can place the corner
   * image at the requested point.
   */
  private int anchorX;
  /**
   * Widest child label measured with " > " appended, in the current font.
   */
  private int maxTextWidth;
  /**
   * Sum of the child row heights, counting 5 for each "-" row and one font height for every other
   * row, without padding.
   */
  private int totalHeight;
  public int targetId;
  public Message targetItem;
  /**
   * Stays -1 until setPosition runs with hasIcon set; 0 to 3 then selects the corner image and its
   * offsets.
   */
  private int iconSide;
  private int iconOffsetX;
  private int iconOffsetY;
  /**
   * Raised around each recursive skip in moveSelection; once it exceeds the child count, the
   * recursion stops and the selection resets to 0.
   */
  private int nestDepth;

  public MenuItem(String text) {
    this((byte) 0, text);
  }

  /**
   * Both branches create an empty vector. On activation, tags above 100 run an action on the
   * current session item.
   */
  public MenuItem(byte tag, String text) {
    this.available = true;
    this.expanded = false;
    this.hasIcon = false;
    this.selectedIndex = 0;
    this.originX = 0;
    this.originY = 0;
    this.anchorX = 0;
    this.maxTextWidth = 0;
    this.totalHeight = 0;
    this.targetId = -1;
    this.targetItem = null;
    this.iconSide = -1;
    this.iconOffsetX = 0;
    this.iconOffsetY = 0;
    this.nestDepth = 0;
    this.tag = tag;
    this.text = text;
    this.actionData = null;
    this.children = tag < 100 ? new Vector() : new Vector(0);
  }

  /**
   * Leaf form used by loadChildren for every entry read from the stream.
   */
  public MenuItem(String text, byte[] actionData) {
    this.available = true;
    this.expanded = false;
    this.hasIcon = false;
    this.selectedIndex = 0;
    this.originX = 0;
    this.originY = 0;
    this.anchorX = 0;
    this.maxTextWidth = 0;
    this.totalHeight = 0;
    this.targetId = -1;
    this.targetItem = null;
    this.iconSide = -1;
    this.iconOffsetX = 0;
    this.iconOffsetY = 0;
    this.nestDepth = 0;
    this.tag = 0;
    this.text = text;
    this.actionData = actionData;
    this.children = new Vector(0);
  }

  /**
   * Creates an entry with no action bytes that starts unavailable, so moveSelection skips it and
   * childAt never returns it.
   */
  public MenuItem(String text, byte[] actionData, boolean disabled) {
    this.available = true;
    this.expanded = false;
    this.hasIcon = false;
    this.selectedIndex = 0;
    this.originX = 0;
    this.originY = 0;
    this.anchorX = 0;
    this.maxTextWidth = 0;
    this.totalHeight = 0;
    this.targetId = -1;
    this.targetItem = null;
    this.iconSide = -1;
    this.iconOffsetX = 0;
    this.iconOffsetY = 0;
    this.nestDepth = 0;
    this.tag = 0;
    this.text = text;
    this.actionData = null;
    this.children = new Vector(0);
    this.available = false;
  }

  /**
   * Reads a short count and then, for each child, a UTF label and a byte block followed at once by
   * that child's own subtree. A count of zero or less reads nothing further. Any exception is
   * printed and ends loading, leaving the children read so far in place.
   */
  public final void loadChildren(DataInputStream stream) {
    try {
      short count;
      if ((count = stream.readShort()) > 0) {
        for (int index = 0; index < count; ++index) {
          MenuItem child = new MenuItem(stream.readUTF(), Message.readBytes(stream));
          this.addChild(child);
          child.loadChildren(stream);
          // An entry with neither action bytes nor children could do nothing when chosen, so it is
          // made unavailable.
          if (child.actionData == null && !child.hasChildren()) {
            child.available = false;
          }
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void addChild(MenuItem child) {
    this.children.addElement(child);
    String label = child.text;
    // For example, with a font height of 14, the children "Open", "-" and "Quit" give a
    // totalHeight of 14 + 5 + 14 = 33.
    this.totalHeight += "-".equals(label) ? 5 : MainCanvas.currentFont().getHeight();
    // The appended " > " leaves room at the right edge, where paint draws the submenu triangle.
    String measured = label + " > ";
    this.maxTextWidth = Math.max(this.maxTextWidth, MainCanvas.measureText(measured, MainCanvas.currentFont()));
  }

  private boolean hasChildren() {
    return this.children != null && this.children.size() > 0;
  }

  public final int getChildCount() {
    if (this.children != null) {
      return this.children.size();
    } else {
      return 0;
    }
  }

  /**
   * Screen height minus the bottom bar and this menu's padded height.
   */
  public final int getMaxHeight() {
    return Screen.screenHeight - MainCanvas.bottomBarHeight() - this.getPaddedHeight();
  }

  private int getPaddedHeight() {
    // Adds 2 pixels of padding above and 2 below the rows.
    return this.totalHeight + 2 + 2;
  }

  public final void paint(Graphics graphics) {
    MenuItem menu = this;

    // Draws this menu, then each expanded submenu on top of it.
    while (true) {
      int left = menu.originX;
      int top = menu.originY;
      int anchor = menu.anchorX;
      graphics.setColor(ColorSchemes.getColor(42));
      graphics.fillRect(left, top, menu.maxTextWidth + 2 + 2, menu.getPaddedHeight());
      graphics.setColor(ColorSchemes.getColor(43));
      graphics.drawRect(left + 1, top + 1, menu.maxTextWidth + 1 + 1 - 1, menu.getPaddedHeight() - 2 - 1);
      // Records the open child that has children, so the loop can draw that submenu next, above
      // this one.
      int expandedIndex = -1;
      int itemX = left + 2;
      int itemY = top + 2;

      for (int index = 0; index < menu.children.size(); ++index) {
        MenuItem child = (MenuItem) menu.children.elementAt(index);
        String label = child.text;
        int itemHeight = "-".equals(label) ? 5 : MainCanvas.currentFontHeight();
        if (menu.selectedIndex == index) {
          graphics.setColor(ColorSchemes.getColor(44));
          graphics.drawRect(itemX, itemY, menu.maxTextWidth - 1, itemHeight - 1);
          graphics.setColor(ColorSchemes.getColor(45));
          graphics.fillRect(itemX + 1, itemY + 1, menu.maxTextWidth - 1 - 1, itemHeight - 1 - 1);
        }

        if (child.hasChildren()) {
          if (menu.selectedIndex == index) {
            if (MainCanvas.triangle2 != null) {
              // The triangle is right-aligned to the inner edge of the menu and centred vertically
              // on the font height.
              graphics.drawImage(MainCanvas.triangle2, left + menu.maxTextWidth + 2 - MainCanvas.triangle2.getWidth(), itemY + MainCanvas.currentFontHeight() / 2 - MainCanvas.triangle2.getHeight() / 2, 0);
            }
          } else if (MainCanvas.triangle1 != null) {
            graphics.drawImage(MainCanvas.triangle1, left + menu.maxTextWidth + 2 - MainCanvas.triangle1.getWidth(), itemY + MainCanvas.currentFontHeight() / 2 - MainCanvas.triangle1.getHeight() / 2, 0);
          }

          if (child.expanded) {
            expandedIndex = index;
          }
        }

        if (child.available) {
          MainCanvas.drawColoredText(graphics, left + 1 + 1 + 2, itemY, label, ColorSchemes.getColor(47));
        } else if ("-".equals(label)) {
          graphics.setColor(ColorSchemes.getColor(46));
          graphics.drawLine(left + 1 + 1 + 2, itemY + (itemHeight >> 1), left + menu.maxTextWidth - 2 + 1, itemY + (itemHeight >> 1));
        } else {
          MainCanvas.drawColoredText(graphics, left + 1 + 1 + 2, itemY, label, ColorSchemes.getColor(46));
        }

        itemY += itemHeight;
      }

      // Cases 0 and 1 hang the corner image below the last row; cases 2 and 3 hang it above the
      // top, all at anchorX.
      if (menu.hasIcon) {
        switch (menu.iconSide) {
          case 0:
            graphics.drawImage(MainCanvas.cornerLD, anchor + 1, itemY, Graphics.TOP | Graphics.RIGHT);
            break;
          case 1:
            graphics.drawImage(MainCanvas.cornerLU, anchor - 1, itemY, Graphics.TOP | Graphics.LEFT);
            break;
          case 2:
            graphics.drawImage(MainCanvas.cornerRU, anchor - 1, top + 2, Graphics.BOTTOM | Graphics.LEFT);
            break;
          case 3:
            graphics.drawImage(MainCanvas.cornerRD, anchor + 1, top + 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
      }

      if (expandedIndex < 0) {
        return;
      }

      // The submenu's origin was set by activateSelected through setPosition.
      menu = (MenuItem) menu.children.elementAt(expandedIndex);
    }
  }

  /**
   * If the selected child is open, the step moves that child's selection instead of this one. The
   * index wraps, so with 3 children a forward step from 2 gives 3 and then 0.
   */
  private void moveSelection(boolean forward) {
    if (this.nestDepth > this.children.size()) {
      this.selectedIndex = 0;
    } else {
      MenuItem target;
      if (!(target = (MenuItem) this.children.elementAt(this.selectedIndex)).expanded) {
        target = this;
      }

      target.selectedIndex += forward ? 1 : -1;
      if (target.selectedIndex == target.children.size()) {
        target.selectedIndex = 0;
      } else if (target.selectedIndex < 0) {
        target.selectedIndex = target.children.size() - 1;
      }

      if (!((MenuItem) target.children.elementAt(target.selectedIndex)).available) {
        // Skip items that cannot be chosen.
        ++this.nestDepth;
        target.moveSelection(forward);
        --this.nestDepth;
      }

    }
  }

  /**
   * Returns true when the selected entry has children, so the menu stays open, and false for a
   * leaf, which callers treat as closing. A second activation of an open submenu closes it and
   * still returns true.
   */
  private boolean activateSelected() {
    MenuItem child;
    if ((child = (MenuItem) this.children.elementAt(this.selectedIndex)).hasChildren()) {
      child.expanded = !child.expanded;
      if (child.expanded) {
        // The submenu overlaps this menu's right edge by 4 pixels and starts 4 pixels above the
        // selected row. For example, with originY 50 and rows of 14 and 5 above it, subY is 50 +
        // 19 - 4 = 65.
        int subX = this.originX + this.maxTextWidth - 2 - 2;
        int subY = this.originY;

        for (int index = 0; index < this.selectedIndex; ++index) {
          String label = ((MenuItem) this.children.elementAt(index)).text;
          subY += "-".equals(label) ? 5 : MainCanvas.currentFontHeight();
        }

        subY -= 4;
        child.setPosition(subX, subY);
      }

      return true;
    } else {
      // The leaf's own selection and open state are reset before its action runs.
      child.selectedIndex = 0;
      child.expanded = false;
      if (child.tag > 100) {
        ((ContactList3) ServiceCard.getCurrentSession()).getCurrentItem().runAction(child.tag);
      }

      if (child.actionData != null) {
        if (child.actionData[0] == 0) {
          MainCanvas.vibrate();
        }

        PacketReader.handlePacket(child.actionData);
      }

      return false;
    }
  }

  /**
   * If the selected child is open, this resets this menu's selection, closes the child and repeats
   * inside it. Otherwise it resets the selection and marks this menu closed, so only the deepest
   * open level clears its own expanded flag.
   */
  private void clearSelection() {
    MenuItem child;
    if ((child = (MenuItem) this.children.elementAt(this.selectedIndex)).expanded) {
      this.selectedIndex = 0;
      child.expanded = false;
      child.clearSelection();
    } else {
      this.selectedIndex = 0;
      this.expanded = false;
    }
  }

  public final MenuItem getChild(int index) {
    if (this.children != null && index >= 0 && index < this.children.size()) {
      return (MenuItem) this.children.elementAt(index);
    }
    return null;
  }

  private boolean containsPoint(int x, int y) {
    // The bounds use totalHeight without padding, and the area of the open submenu chain is added.
    boolean inside = x >= this.originX && x <= this.originX + this.maxTextWidth && y >= this.originY && y <= this.originY + this.totalHeight;
    MenuItem child;
    if ((child = (MenuItem) this.children.elementAt(this.selectedIndex)).expanded) {
      inside = inside || child.containsPoint(x, y);
    }

    return inside;
  }

  private Filter childAt(int x, int y) {
    // Horizontal hit test over the drawn menu (originX already holds iconOffsetX); disabled items
    // yield null so they cannot be chosen by pointer.
    if (x >= this.originX && x <= this.originX + this.maxTextWidth) {
      int top = this.originY + 2;
      int found = -1;
      int height = 0;

      // height holds the bottom of each row relative to top. With top 52, a font height of 14 and
      // rows "A" and "-", y = 60 finds row 0, while y = 68 passes 66 and lands in row 1 (52 up to
      // 71).
      for (int index = 0; index < this.children.size(); ++index) {
        String label = ((MenuItem) this.children.elementAt(index)).text;
        height += "-".equals(label) ? 5 : MainCanvas.currentFontHeight();
        if (y >= top && y < top + height) {
          found = index;
          break;
        }
      }

      if (found >= 0 && found < this.children.size()) {
        MenuItem item;
        if ((item = (MenuItem) this.children.elementAt(found)).available) {
          return item;
        }
      }

      return null;
    } else {
      return null;
    }
  }

  /**
   * A press inside the open submenu chain goes to that submenu. A press on a different available
   * row selects it and closes any open submenu. A press on a disabled row or outside the menu
   * clears the selection. A press on the row already selected changes nothing.
   */
  private void handlePress(int x, int y) {
    MenuItem child;
    if ((child = (MenuItem) this.children.elementAt(this.selectedIndex)).hasChildren() && child.expanded && child.containsPoint(x, y)) {
      child.handlePress(x, y);
    } else {
      Filter target;
      if ((target = this.childAt(x, y)) != null && this.children != null) {
        Enumeration items;
        int index;
        if ((index = this.children.indexOf(target)) >= 0 && this.selectedIndex != index) {
          // The loop update closes each child after it is checked, so no submenu remains open when
          // the selection moves.
          for (items = this.children.elements(); items.hasMoreElements(); child.expanded = false) {
            if ((child = (MenuItem) items.nextElement()).expanded) {
              this.clearSelection();
              child.clearSelection();
            }
          }

          this.selectedIndex = index;
          Screen.repaintNeeded = true;
        }
      } else {
        this.clearSelection();
      }
    }
  }

  /**
   * A release inside the open submenu goes to it, and this menu's open state copies the child's. A
   * release over any available row activates the row selected by the earlier press, and if that
   * row is a leaf the menu closes. A release elsewhere does nothing.
   */
  private void handleRelease(int x, int y) {
    MenuItem child;
    if ((child = (MenuItem) this.children.elementAt(this.selectedIndex)).hasChildren() && child.expanded && child.containsPoint(x, y)) {
      child.handleRelease(x, y);
      this.expanded = child.expanded;
    } else if ((child = (MenuItem) this.childAt(x, y)) != null) {
      this.expanded = this.activateSelected();
      if (!this.expanded) {
        this.clearSelection();
      }
    }
  }

  /**
   * Returns false for stamp types 0, 2, 4, 5 and any type not listed, and true for every handled
   * type. Types 1 and 6 move the selection, type 3 selects or backs out, types 7 and 8 both count
   * as a press, and type 9 is a release.
   */
  public final boolean handleEvent(Stamp stamp) {
    switch (stamp.type) {
      case 0:
      case 2:
      case 4:
      case 5:
      default:
        return false;
      case 1:
      case 6:
        // Key 2 or UP moves up; key 8 or DOWN moves down.
        if (stamp.secondValue == Canvas.KEY_NUM2 || stamp.thirdValue == Canvas.UP) {
          this.moveSelection(false);
        } else if (stamp.secondValue == Canvas.KEY_NUM8 || stamp.thirdValue == Canvas.DOWN) {
          this.moveSelection(true);
        }
        break;
      case 3:
        if (stamp.secondValue == Canvas.KEY_NUM5 || stamp.secondValue == Canvas.KEY_NUM6 || stamp.thirdValue == Canvas.FIRE || stamp.thirdValue == Canvas.RIGHT
                || stamp.secondValue == Config.keyLeftSoft) {
          MenuItem child;
          // When the selected submenu is open, the select key is passed down to it, so activation
          // happens at the deepest open level.
          if ((child = (MenuItem) this.children.elementAt(this.selectedIndex)).hasChildren() && child.expanded) {
            child.handleEvent(stamp);
            this.expanded = child.expanded;
          } else {
            this.expanded = this.activateSelected();
          }
        } else if (stamp.secondValue == Config.keyRightSoft || stamp.secondValue == Canvas.KEY_NUM4 || stamp.thirdValue == Canvas.LEFT) {
          boolean stillOpen;
          MenuItem child;
          // Backing out closes only the open submenu and keeps this menu open. With no submenu
          // open, this menu itself closes.
          if ((child = (MenuItem) this.children.elementAt(this.selectedIndex)).expanded) {
            child.selectedIndex = 0;
            child.expanded = false;
            stillOpen = true;
          } else {
            this.selectedIndex = 0;
            stillOpen = false;
          }

          this.expanded = stillOpen;
        }

        // Whenever the menu ends up closed, the whole chain of selections is reset.
        if (!this.expanded) {
          this.clearSelection();
        }
        break;
      case 7:
        this.handlePress(stamp.secondValue, stamp.thirdValue);
        break;
      case 8:
        this.handlePress(stamp.secondValue, stamp.thirdValue);
        break;
      case 9:
        this.handleRelease(stamp.secondValue, stamp.thirdValue);
    }

    return true;
  }

  /**
   * Places the menu at x and y, shifts it so the corner image fits between the point and the menu,
   * and clamps it to the screen. The final expanded = true is what keeps a submenu open after
   * activateSelected toggles it.
   */
  public final void setPosition(int x, int y) {
    this.originX = x;
    this.originY = y;
    this.anchorX = this.originX;
    if (this.hasIcon) {
      // The pointer icon goes on the side facing the screen centre.
      this.iconSide = 0;
      // In the lower half the side is 0 on the right and 1 on the left; in the upper half it is 3
      // on the right and 2 on the left.
      if (y > Screen.screenHeight / 2) {
        if (x > Screen.screenWidth / 2) {
          this.iconSide = 0;
        } else {
          this.iconSide = 1;
        }
      } else if (x > Screen.screenWidth / 2) {
        this.iconSide = 3;
      } else {
        this.iconSide = 2;
      }
    }

    if (this.hasIcon) {
      int offset = 0;
      switch (this.iconSide) {
        case 0:
          offset = -MainCanvas.cornerLD.getWidth();
          break;
        case 1:
          offset = -(MainCanvas.cornerLU.getWidth() << 1);
          break;
        case 2:
          offset = -MainCanvas.cornerRU.getWidth();
          break;
        case 3:
          offset = -MainCanvas.cornerRD.getWidth();
      }

      this.iconOffsetX = offset;
      offset = 0;
      switch (this.iconSide) {
        case 0:
          // For the lower sides, the menu moves up by its own padded height plus the icon height,
          // so it sits above the point.
          offset = -MainCanvas.cornerLD.getHeight() - this.getPaddedHeight();
          break;
        case 1:
          offset = -MainCanvas.cornerLU.getHeight() - this.getPaddedHeight();
          break;
        case 2:
          offset = MainCanvas.cornerRU.getHeight();
          break;
        case 3:
          offset = MainCanvas.cornerRD.getHeight();
      }

      this.iconOffsetY = offset;
      this.originY += this.iconOffsetY;
      this.originX += this.iconOffsetX;
    }

    // Keeps a 4-pixel right margin. For example, with screenWidth 240, maxTextWidth 100 and x 180,
    // the menu would reach 284, which is more than 236, so originX becomes 132.
    if (this.originX + this.maxTextWidth + 2 + 2 > Screen.screenWidth - 4) {
      this.originX = Screen.screenWidth - this.maxTextWidth - 2 - 2 - 4;
    }

    if (this.originX < 0) {
      this.originX = 0;
    }

    // The bottom is clamped before the top, so a menu taller than the space left ends up pinned at
    // y 0.
    if (this.originY + this.getPaddedHeight() > Screen.getBottom()) {
      this.originY = Screen.getBottom() - this.getPaddedHeight();
    }

    if (this.originY < 0) {
      this.originY = 0;
    }

    this.expanded = true;
  }
}
