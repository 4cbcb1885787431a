/*
 * A collapsible group component with a header row (title plus an arrow) above a list of child
 * components, which are laid out, painted and navigated only while the group is expanded. load
 * reads the group's own parameters and its children from a tagged stream. layout places the
 * children in rows and records their extent in doneCount, which activate and layout turn into the
 * group's height. Size changes travel upward through onChildResized, and visibility checks are
 * passed to the owner. selectedIndex -1 means the header itself has focus; otherwise key and
 * pointer events go to the selected child before the group's own navigation.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.belrivex.mobile.MainCanvas;

public final class Bubble extends Message implements ListStorage {
   public String title;
   /**
    * Child components in display order. Most methods that walk the list lock on it, but
    * getMessage, navigate, childAt, tick, paint and writeTo read it without the lock.
    */
   private final Vector items = new Vector();
   private int padding = 3;
   private int indent = 2;
   public boolean expanded = false;
   private boolean active = true;
   /**
    * Vertical extent of the laid-out children below the header, in pixels. layout recomputes it
    * and activate reads it to size the expanded group.
    */
   private int doneCount = 0;
   /**
    * Index into items of the focused child, or -1 when the header has focus.
    */
   private int selectedIndex = -1;

   /**
    * Stores the header text indent and the inset that is applied around the children and the
    * title.
    */
   public Bubble(int backgroundColor, int highlightColor, int padding, int indent) {
      this.padding = padding;
      this.indent = indent;
   }

   /**
    * The owner receives resize reports and answers the visibility queries made by navigate and
    * isVisible.
    */
   public Bubble(ListStorage owner) {
      this.owner = owner;
   }

   /**
    * Reads tag bytes until a 0 tag. Each tag is followed by its own value, and unknown tags are
    * passed to Message.skipParam so the stream stays aligned. On any exception the stack trace is
    * printed and the values read up to that point are kept.
    */
   public final void load(DataInputStream stream) {
      try {
         byte tag;
         while((tag = stream.readByte()) != 0) {
            switch(tag) {
               case 19:
                  this.padding = stream.readByte();
                  break;
               case 20:
                  this.indent = stream.readByte();
                  break;
               case 21:
                  // Only a positive byte expands the group; zero or a negative byte leaves it
                  // collapsed.
                  this.expanded = stream.readByte() > 0;
                  break;
               case 50:
                  // The int is read and thrown away so that the next tag is read from the right
                  // place.
                  stream.readInt();
                  break;
               case 63:
                  this.index = stream.readInt();
                  break;
               case 65:
                  this.title = stream.readUTF();
                  break;
               default:
                  Message.skipParam(tag, stream);
                  break;
               case 77:
                  this.hint = stream.readUTF();
                  break;
               case -122:
                  // The count is a signed short, so a negative value means no children are read.
                  int count = stream.readShort();

                  for(int i = 0; i < count; ++i) {
                     Message child;
                     // A component that parses to null is skipped, so fewer children than count
                     // may be added.
                     if((child = Page.parseComponent(stream, this)) != null) {
                        this.addChild(child);
                     }
                  }
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Every child must have this bubble as owner, because layout changes are reported back through
    * owner.onChildResized.
    */
   public final void addChild(Message child) {
      synchronized(this.items) {
         child.owner = this;
         this.items.addElement(child);
      }
   }

   /**
    * A new title also collapses the group and makes it focusable again.
    */
   public final void setTitle(String title) {
      this.title = title;
      this.expanded = false;
      this.active = true;
   }

   /**
    * Selects the first child that reports isFocusable. With no such child the selection is left
    * unchanged.
    */
   public final void selectFirst() {
      synchronized(this.items) {
         for(int i = 0; i < this.items.size(); ++i) {
            if(((Message)this.items.elementAt(i)).isFocusable()) {
               this.selectedIndex = i;
               return;
            }
         }

      }
   }

   /**
    * Selects the last child that reports isFocusable. With no such child the selection is left
    * unchanged.
    */
   public final void selectLast() {
      synchronized(this.items) {
         for(int i = this.items.size() - 1; i >= 0; --i) {
            if(((Message)this.items.elementAt(i)).isFocusable()) {
               this.selectedIndex = i;
               return;
            }
         }
      }

   }

   /**
    * When collapsed, returns the title, which may be null. When expanded, returns only the
    * children's labels joined with no separator, and an empty string if there are no children.
    */
   public final String getLabel() {
      String label = "";
      if(!this.expanded) {
         return this.title;
      } else {
         synchronized(this.items) {
            for(int i = 0; i < this.items.size(); ++i) {
               Message item = (Message)this.items.elementAt(i);
               label = label + item.getLabel();
            }

            return label;
         }
      }
   }

   /**
    * Depth-first search by index: each child is checked before its own nested children, and the
    * first match wins. Any exception during the walk gives null, the same result as no match.
    */
   public final Message getMessage(int index) {
      try {
         for(int i = 0; i < this.items.size(); ++i) {
            Message item;
            if((item = (Message)this.items.elementAt(i)).index == index) {
               return item;
            }

            if(item instanceof ListStorage) {
               Message found;
               if((found = ((ListStorage)item).getMessage(index)) != null) {
                  return found;
               }
            }
         }

         return null;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Key 6 moves forward to the next child that is focusable and visible to the owner, so children
    * scrolled off screen are skipped; from -1 the search starts at child 0. Key 1 moves backward
    * only while a child is selected. Other keys, and a collapsed group, return false.
    */
   private boolean navigate(int key) {
      int index = this.selectedIndex;
      boolean moved = false;
      if(!this.expanded) {
         return false;
      } else {
         if(key == 6) {
            while(index < this.items.size() - 1) {
               Message item;
               // The visibility test spans the child's whole content height, from item.y to item.y
               // plus getContentHeight.
               if((item = (Message)this.items.elementAt(++index)).isFocusable() && this.owner.isVisible(item.y, item.y + item.getContentHeight())) {
                  this.selectedIndex = index;
                  return true;
               }
            }

            return moved;
         } else if(key == 1 && this.selectedIndex >= 0) {
            while(index > 0) {
               --index;
               Message item;
               if((item = (Message)this.items.elementAt(index)).isFocusable() && this.owner.isVisible(item.y, item.y + item.getContentHeight())) {
                  this.selectedIndex = index;
                  moved = true;
                  break;
               }
            }

            // moving up from the first item leaves the list
            if(!moved && index <= 0) {
               this.selectedIndex = -1;
               moved = true;
            }

            return moved;
         } else {
            return moved;
         }
      }
   }

   /**
    * Returns the first child in list order whose bounds contain the point, or null. The match is
    * cast to Filter.
    */
   public final Filter childAt(int x, int y) {
      Filter found = null;

      for(int i = 0; i < this.items.size(); ++i) {
         if(((Message)this.items.elementAt(i)).contains(x, y)) {
            found = (Filter)this.items.elementAt(i);
            break;
         }
      }

      return found;
   }

   /**
    * Types 1, 3 and 5 are key events, with secondValue holding the key code and thirdValue the
    * game action. Types 7, 8 and 9 are pointer press, drag and release at (secondValue,
    * thirdValue). Paths that break out of the switch return false.
    */
   public final boolean handleEvent(Stamp event) {
      boolean handled = false;
      switch(event.type) {
         case 1:
            if(event.secondValue != Config.keyLeftSoft && event.secondValue != Config.keyRightSoft) {
               // While collapsed or focused on the header, keys only move focus. Otherwise the
               // selected child gets the key first, and navigation runs only if the child does not
               // handle it.
               if(!this.expanded || this.selectedIndex < 0) {
                  return this.navigate(event.thirdValue);
               }

               Message current;
               if((current = this.getCurrentMessage()) != null) {
                  handled = current.handleEvent(event);
               }

               if(!handled) {
                  return this.navigate(event.thirdValue);
               }
            }
            break;
         case 2:
         case 4:
         default:
            break;
         case 3:
         case 5:
            if(event.secondValue != Config.keyLeftSoft && event.secondValue != Config.keyRightSoft) {
               if(!this.expanded || this.selectedIndex < 0) {
                  // Key 5 or FIRE on the header toggles the group through activate.
                  if(event.secondValue == Canvas.KEY_NUM5 || event.thirdValue == Canvas.FIRE) {
                     this.activate();
                     return true;
                  }
                  break;
               }

               Message current;
               if((current = this.getCurrentMessage()) != null) {
                  // The child's result is ignored; once a child is selected, the event counts as
                  // consumed.
                  current.handleEvent(event);
               }

               return true;
            }
            break;
         case 7:
            // A press on a focusable child selects it and passes the event on. A press outside
            // every child clears the selection, and a press on a non-focusable child changes
            // nothing.
            this.onPointerPressed(event.secondValue, event.thirdValue);
            Message pressed;
            if((pressed = (Message)this.childAt(event.secondValue, event.thirdValue)) != null) {
               if(pressed.isFocusable()) {
                  this.selectedIndex = this.items.indexOf(pressed);
                  pressed.handleEvent(event);
                  MainCanvas.setBlockTimer();
                  break;
               }
            } else {
               this.selectedIndex = -1;
            }
            break;
         case 8:
            this.onPointerDragged(event.secondValue, event.thirdValue);
            break;
         case 9:
            this.onPointerReleased(event.secondValue, event.thirdValue);
            Message released;
            if((released = (Message)this.childAt(event.secondValue, event.thirdValue)) != null && released.isFocusable()) {
               int releasedIndex;
               // The block timer is set only when the release moves the selection to another
               // child.
               if((releasedIndex = this.items.indexOf(released)) != this.selectedIndex) {
                  this.selectedIndex = releasedIndex;
                  MainCanvas.setBlockTimer();
               }

               released.handleEvent(event);
            }
      }

      return false;
   }

   /**
    * Does nothing while disabled. A non-empty data packet takes priority: it is handled as a
    * packet, and the page stack is reset first when its first byte is 0. Failures in either step
    * are ignored.
    */
   public final void activate() {
      if(this.active) {
         if(this.data != null && this.data.length > 0) {
            try {
               if(this.data[0] == 0) {
                  MainCanvas.pageStack.reset();
               }

               PacketReader.handlePacket(this.data);
            } catch (Exception e) {
               return;
            }
         } else if(this.expanded && this.selectedIndex >= 0) {
            ((Message)this.items.elementAt(this.selectedIndex)).activate();
         } else if(this.expanded) {
            // Activating the header of an expanded group collapses it.
            this.refresh();
         } else {
            this.expanded = true;
            // Worked example: doneCount 40, font height 12 and padding 3 give 40 + 12 + 6 = 58. An
            // empty group gets only the font height.
            this.height = this.doneCount + this.font.getHeight() + (this.doneCount > 0?this.padding << 1:0);
            this.onChildResized(this);
         }
      }

   }

   /**
    * Called with the left edge, the top and the right edge. The header height (font height plus
    * twice the padding) is reserved above the children, and the group's own y is set back to the
    * header's top.
    */
   public final void layout(int left, int top, Vector row, int right) {
      int headerHeight = this.font.getHeight() + (this.padding << 1);
      this.width = right - left;
      top += headerHeight;
      int childX = left + this.padding;
      // Children are inset by padding on both sides, so the inner width is right - left - 2 *
      // padding.
      int childWidth = right - (this.padding << 1) - left;
      int rowHeight = 0;
      this.y = top - headerHeight;
      this.doneCount = 0;
      this.x = left;
      synchronized(this.items) {
         Vector currentRow = new Vector();

         for(int i = 0; i < this.items.size(); ++i) {
            Message item;
            // an item that is not inline starts a new row
            if(!(item = (Message)this.items.elementAt(i)).sameRow && this.doneCount > 0) {
               childX = left + this.padding;
               top += rowHeight + 3;
               currentRow.removeAllElements();
               rowHeight = 0;
            }

            item.refreshFont();
            item.layout(childX, top, currentRow, childWidth);
            int itemHeight = item.getHeight();
            // If the child wrapped to a new y, its height starts the row's height; otherwise the
            // row keeps the tallest height so far.
            if(top != item.getY() || rowHeight < itemHeight) {
               rowHeight = itemHeight;
            }

            currentRow.addElement(item);
            childX = item.getRight();
            top = item.getY();
            // The extent is measured from the bottom of the header, so doneCount ends as the
            // lowest child bottom below the header.
            this.doneCount = Math.max(this.doneCount, item.y + item.getContentHeight() - this.y - headerHeight);
         }
      }

      if(this.expanded) {
         // The stored height leaves out the outer padding that getContentHeight adds. Collapsed,
         // the font height plus 2 * padding equals the header height, for example 12 + 6 = 18.
         this.height = this.doneCount + this.font.getHeight() + (this.doneCount > 0?this.padding:0);
      } else {
         this.height = this.font.getHeight();
      }

   }

   /**
    * Collapses the group to its header and reports the new size to the owner.
    */
   public final void refresh() {
      this.expanded = false;
      this.height = this.font.getHeight();
      this.onChildResized(this);
   }

   /**
    * A change to the group itself is passed straight to the owner. A change in a child moves every
    * later child so the next one starts at the changed child's bottom, and the group's height
    * grows by the same amount. Example: changed.y 100, content height 30 and next.y 120 give a
    * shift of 10.
    */
   public final void onChildResized(Message changed) {
      if(this.owner != null && changed == this) {
         this.owner.onChildResized(changed);
      } else {
         int position = this.items.indexOf(changed);
         int changedHeight = changed.getContentHeight();
         if(position < this.items.size()) {
            if(position < this.items.size() - 1) {
               Message next = (Message)this.items.elementAt(position + 1);
               int shift = changed.y + changedHeight - next.y;

               for(int i = position + 1; i < this.items.size(); ++i) {
                  ((Message)this.items.elementAt(i)).shiftY(shift);
               }

               this.height += shift;
            } else {
               // For the last child there is nothing below to move. Instead the height is adjusted
               // by the child's height and then limited so the group ends at most 3 pixels below
               // that child.
               if(this.height < changed.y + changedHeight) {
                  this.height += changedHeight;
               } else {
                  this.height -= changedHeight;
               }

               if(this.y + this.height > changed.y + changedHeight + 3) {
                  this.height = changed.y + changedHeight + 3 - this.y;
               }
            }

            this.owner.onChildResized(this);
         }

      }
   }

   /**
    * Finds the child whose index equals the menu's targetId, attaches it and shows the popup.
    * Nested groups are searched by recursion, but the loop goes on after a nested search, so
    * another match later in the list may also show a popup.
    */
   public final void showMenu(MenuItem menuItem) {
      synchronized(this.items) {
         for(int i = 0; i < this.items.size(); ++i) {
            Message item;
            if((item = (Message)this.items.elementAt(i)).index == menuItem.targetId) {
               menuItem.targetItem = item;
               MainCanvas.pageStack.showPopup(menuItem);
               break;
            }

            if(item instanceof ListStorage) {
               ((ListStorage)item).showMenu(menuItem);
            }
         }

      }
   }

   /**
    * Every child is ticked. The result is true if any child reported a change.
    */
   public final boolean tick(long time) {
      boolean changed = false;

      for(int i = 0; i < this.items.size(); ++i) {
         // tick is called before the OR so that no child is skipped once one has reported a
         // change.
         changed = ((Message)this.items.elementAt(i)).tick(time) || changed;
      }

      return changed;
   }

   /**
    * The flag sets the result of isFocusable and whether activate does anything.
    */
   public final void setEnabled(boolean active) {
      this.active = active;
   }

   /**
    * The header height comes from the measured title text, or from a single space when there is no
    * title. The arrow image is picked by the expanded state and centered half a header height in
    * from the right edge.
    */
   public final void paint(Graphics graphics) {
      graphics.setColor(ColorSchemes.getColor(50));
      String label = this.title != null?this.title:" ";
      int headerHeight = MainCanvas.measureTextHeight(label, this.font) + (this.padding << 1);
      MainCanvas.fillGradient(graphics, this.x, this.y, this.width, headerHeight, 0, this.width, ColorSchemes.getColor(50), 14935011);
      int arrowOffset = headerHeight / 2;
      Image arrow;
      if(this.expanded) {
         arrow = MainCanvas.arrDown;
      } else {
         arrow = MainCanvas.arrUp;
      }

      graphics.drawImage(arrow, this.x + this.width - arrowOffset, this.y + arrowOffset + 1, Graphics.VCENTER | Graphics.HCENTER);
      graphics.setColor(ColorSchemes.getColor(2));
      MobileUtils.drawStraightLine(graphics, this.x, this.y, this.x + this.width - 1, this.y, 3);
      MobileUtils.drawStraightLine(graphics, this.x, this.y + headerHeight, this.x + this.width - 1, this.y + headerHeight, 3);
      MobileUtils.drawStraightLine(graphics, this.x, this.y, this.x, this.y + headerHeight, 3);
      MobileUtils.drawStraightLine(graphics, this.x + this.width - 1, this.y, this.x + this.width - 1, this.y + headerHeight, 3);
      if(this.title != null) {
         // The title is clipped so it stops before the arrow area.
         MainCanvas.drawClippedText(graphics, this.x + this.indent + this.padding, this.y + this.padding, this.width - arrowOffset - this.padding - MainCanvas.arrDown.getWidth(), this.title, true, ColorSchemes.getColor(77));
      }

      // The children are drawn shifted by padding, and the translation is undone afterwards so the
      // closing border lines use the group's own coordinates.
      graphics.translate(this.padding, this.padding);
      if(this.expanded) {
         for(int i = 0; i < this.items.size(); ++i) {
            ((Message)this.items.elementAt(i)).paint(graphics);
         }
      }

      graphics.translate(-this.padding, -this.padding);
      if(this.expanded) {
         graphics.setColor(ColorSchemes.getColor(2));
         // When expanded, the left, bottom and right borders continue from below the header down
         // to the full content height.
         graphics.drawLine(this.x, this.y + headerHeight + 1, this.x, this.y + this.getContentHeight());
         graphics.drawLine(this.x, this.y + this.getContentHeight(), this.x + this.width - 1, this.y + this.getContentHeight());
         graphics.drawLine(this.x + this.width - 1, this.y + headerHeight + 1, this.x + this.width - 1, this.y + this.getContentHeight());
      }

   }

   /**
    * Like paint, but the header height uses the font height instead of the measured text, the
    * whole group is outlined in the selection color, and only the selected child is drawn with its
    * selection style.
    */
   public final void paintSelection(Graphics graphics) {
      int headerHeight = this.font.getHeight() + (this.padding << 1);
      graphics.setColor(ColorSchemes.getColor(50));
      MainCanvas.fillGradient(graphics, this.x, this.y, this.width, headerHeight, 0, this.width, ColorSchemes.getColor(50), 14935011);
      int arrowOffset = headerHeight / 2;
      Image arrow;
      if(this.expanded) {
         arrow = MainCanvas.arrDown;
      } else {
         arrow = MainCanvas.arrUp;
      }

      graphics.drawImage(arrow, this.x + this.width - arrowOffset, this.y + arrowOffset + 1, Graphics.VCENTER | Graphics.HCENTER);
      graphics.setColor(ColorSchemes.getColor(2));
      MobileUtils.drawStraightLine(graphics, this.x, this.y + headerHeight, this.x + this.width - 1, this.y + headerHeight, 3);
      graphics.setColor(ColorSchemes.getColor(95));
      graphics.drawRect(this.x, this.y, this.width - 1, this.getContentHeight());
      if(this.title != null) {
         MainCanvas.drawClippedText(graphics, this.x + this.indent + this.padding, this.y + this.padding, this.width - arrowOffset - this.padding - MainCanvas.arrDown.getWidth(), this.title, true, ColorSchemes.getColor(77));
      }

      graphics.translate(this.padding, this.padding);
      if(this.expanded) {
         for(int i = 0; i < this.items.size(); ++i) {
            Message item = (Message)this.items.elementAt(i);
            if(this.selectedIndex == i) {
               item.paintSelection(graphics);
            } else {
               item.paint(graphics);
            }
         }
      }

      graphics.translate(-this.padding, -this.padding);
   }

   public final int getWidth() {
      return this.width;
   }

   /**
    * Adds the padding above and below to the stored height.
    */
   public final int getContentHeight() {
      return (this.padding << 1) + this.height;
   }

   public final int getChildWidth() {
      return this.width;
   }

   public final int getChildHeight() {
      return this.getContentHeight();
   }

   public final boolean isFocusable() {
      return this.active;
   }

   /**
    * Moves the group and every child by the same offset so their relative layout is kept.
    */
   public final void shiftY(int offset) {
      this.y += offset;
      synchronized(this.items) {
         for(int i = 0; i < this.items.size(); ++i) {
            ((Message)this.items.elementAt(i)).shiftY(offset);
         }

      }
   }

   /**
    * Children ask the group, and the group passes the question to its owner.
    */
   public final boolean isVisible(int top, int bottom) {
      return this.owner.isVisible(top, bottom);
   }

   /**
    * Only the children are written; the group's own parameters are not.
    */
   public final void writeTo(DataOutputStream stream) throws IOException {
      for(int i = 0; i < this.items.size(); ++i) {
         ((Message)this.items.elementAt(i)).writeTo(stream);
      }

   }

   /**
    * With no valid selection, including -1, elementAt throws and the group returns itself, so the
    * header counts as the current message.
    */
   public final Message getCurrentMessage() {
      try {
         return (Message)this.items.elementAt(this.selectedIndex);
      } catch (Exception e) {
         return this;
      }
   }

   public final Page getPage() {
      return this.owner.getPage();
   }

   /**
    * The index is stored as given, without a bounds check.
    */
   public final void select(int index) {
      this.selectedIndex = index;
   }

   /**
    * Each child is first offered the replacement, so nested groups can take it. Otherwise, a child
    * with the same index is swapped in place, and true is returned on the first replacement.
    */
   public final boolean accepts(Message replacement) {
      synchronized(this.items) {
         for(int i = 0; i < this.items.size(); ++i) {
            Message existing;
            if((existing = (Message)this.items.elementAt(i)).accepts(replacement)) {
               return true;
            }

            if(existing.index == replacement.index) {
               this.items.setElementAt(replacement, i);
               // the selected item was replaced by one that cannot be selected
               if(i == this.selectedIndex && !replacement.isFocusable()) {
                  // The backward search starts one before the selection, or at 0 when the
                  // selection is 0. If it finds nothing, the selection stays where it was and the
                  // forward search below runs. Example: selected 3, children 0 to 2 not focusable
                  // and child 4 focusable gives selection 4.
                  int previous = this.selectedIndex > 0?this.selectedIndex - 1:this.selectedIndex;

                  for(; previous >= 0; --previous) {
                     if(((Message)this.items.elementAt(previous)).isFocusable()) {
                        this.selectedIndex = previous;
                        break;
                     }
                  }

                  if(!(existing = (Message)this.items.elementAt(this.selectedIndex)).isFocusable()) {
                     for(int next = this.selectedIndex + 1; next < this.items.size(); ++next) {
                        if((existing = (Message)this.items.elementAt(next)).isFocusable()) {
                           this.selectedIndex = next;
                           break;
                        }
                     }
                  }
               }

               // existing may now refer to the child found by the forward search. Children added
               // through addChild all have this group as owner.
               replacement.owner = existing.owner;
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Up from the first child, or a failed move while a child is selected, returns focus to the
    * header of an expanded group.
    */
   public final boolean moveFocusUp() {
      if(this.selectedIndex == 0 && this.expanded) {
         this.selectedIndex = -1;
         return true;
      } else {
         boolean moved = Page.navigateUp(this, this.items, this.selectedIndex);
         if(this.expanded && !moved && this.selectedIndex >= 0) {
            this.selectedIndex = -1;
            return true;
         } else {
            return moved;
         }
      }
   }

   /**
    * Focus can move down into the children only when the group is expanded.
    */
   public final boolean moveFocusDown() {
      return this.expanded?Page.navigateDown(this, this.items, this.selectedIndex):false;
   }

   /**
    * Left and right moves are passed to Page whether or not the group is expanded.
    */
   public final boolean moveFocusLeft() {
      return Page.navigateLeft(this, this.items, this.selectedIndex);
   }

   public final boolean moveFocusRight() {
      return Page.navigateRight(this, this.items, this.selectedIndex);
   }
}
