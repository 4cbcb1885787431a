package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class Block extends Message implements ListStorage {
	
	private Vector children;
	
	/**
	 * -1 means no child has focus.
	 */
	private int focusIndex;
	
	private boolean shown = true;
	
	private int backgroundColor = -1;
	
	/**
	 * 0 means no direction has been recorded.
	 */
	private int lastDirection = 0;

	public Block(ListStorage owner) {
		this.owner = owner;
		children = new Vector();
		
		if(owner != null) {
			width = owner.getChildWidth();
			height = owner.getChildHeight();
		}
		
		focusIndex = -1;
	}
	
	public final void load(DataInputStream in) {
		
		try {
			byte tag;
			// A zero tag ends the record and unknown tags go to skipParam. Any exception, including
			// end of stream, stops reading and keeps the fields read so far.
			while((tag = in.readByte()) != 0) {
				switch(tag) {
					case 63:
						index = in.readInt();
						break;
						
					case 53:
						width = in.readInt();
						break;

					case 51:
						backgroundColor = in.readInt();
						break;
						
					case 18:
						shown = in.readByte() > 0;
						break;
						
					case 20:
						alignment = in.readByte();
						break;
						
					case -127:
						short numChildren = in.readShort();
						
						// create all our child components, saving the last radio button group index as we go 
						byte currentRadioGroup = -1;
						for(int i = 0; i < numChildren; i++) {
							// create the component
							Message element = Page.parseComponent(in, this);
							// Children that parseComponent returns null for are skipped, so the
							// block may hold fewer than numChildren.
							if(element != null) {
								//add the child
								addChild(element);
								
								// if adding a radio button remember its group index
								if(element instanceof MenuCheckBox) {
									currentRadioGroup = ((MenuCheckBox)element).getGroupIndex();
								}
							}
						}
						
						// pass the last radio button group index on to the radio groups
						ByteSingleton.remove(currentRadioGroup);
						break;
						
					default:
						skipParam(tag, in);
						break;
				}
			}
		} 
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		// The image bank is closed after reading whether or not reading failed.
		Belrivex.images.requestFlush();
	}
	
	public final String toString() {
		return "Block " + index + " with " + children.size() + " components";
	}

	/**
	 * add a child component to this block
	 * @param child 
	 */
	public final void addChild(Message child) {
		synchronized(children) {
			// Owner is set inside the lock so iterating code never sees a child with a stale
			// owner.
			child.owner = this;
			children.addElement(child);
		}
	}
	
	/**
	 * increment this component's position by the given amount 
	 * @param amount 
	 */
	public final void shiftY(int amount) {
		super.shiftY(amount);
		// increment all our children components as well
		synchronized(children) {
			for (int i = 0; i < children.size(); i++) {
				Message element = (Message)children.elementAt(i);
				
				element.shiftY(amount);
			}
		}
	}

	/**
	 * get a component based on its index 
	 * @param target_index 
	 * @return Message
	 */
	public final Message getMessage(int target_index) {
		try {
			// Depth-first in child order, so the first match wins. Any exception yields null.
			for(int i = 0; i < children.size(); i++) {
				Message element = (Message)children.elementAt(i);
				
				if (element.index == target_index)
					return element;
				else {
					if(element instanceof ListStorage) {
						Message found_element = ((ListStorage)element).getMessage(target_index);
						if(found_element != null)
							return found_element;
					}
				}
			}
		}
		catch(Exception ex) {
			return null;
		}
		
		return null;
	}

	/**
	 * get the name of the focused component 
	 * @return String 
	 */
	public final String getLabel() {
		String name_s = null;
		
		Message element;
		// Expects focusIndex to be a valid index; Vector.elementAt throws otherwise.
		if ((element = (Message)children.elementAt(focusIndex)) != null) {
			name_s = element.getLabel();
		}
		
		return name_s;
	}
	
	/**
	 * lays out the children in rows
	 * @param xpos 
	 * @param ypos
	 * @param row 
	 * @param max_width 
	 */
	public final void layout(int xpos, int ypos, Vector row, int max_width) {
		int x = xpos, y = ypos;
		int y2; // the max y-position of any element 
		int maxWidth, height; // the max_width and height of all our child components
		
		int largestHeight = 0; // the largest element in the current row
		
		// alignment 2: take all the width we're given
		if(alignment == 2) {
			// Width is fixed before the children are laid out. E.g. xpos 5 and max_width 100 give
			// 95.
			width = max_width - xpos;
		}
		
		this.x = xpos;
		this.y = ypos;
		maxWidth = xpos; 
		
		synchronized(children) {
			Vector currentRow = new Vector();
			
			Enumeration elements = children.elements();
			y2 = ypos;
			
			// go through each child, and move it to its proper position
			while (elements.hasMoreElements()) {
				Message element;
				
				element = (Message)elements.nextElement();
				
				// A row break moves y down by the tallest element plus a 3-pixel gap, but never
				// above y2, the lowest bottom seen so far.
				if(!element.sameRow || x + 2 > max_width) {
					// start a new row for disabled elements or if we can't go any further
					x = this.x;
					y += largestHeight + 3;
					if(y < y2)
						y = y2;
					largestHeight = 0;
					currentRow.removeAllElements();
				}
				
				// make sure the element is ready
				element.refreshFont();
				
				// place it on the screen
				element.layout(x, y, currentRow, max_width);
				height = element.getHeight();
				int newY = element.getY();
				
				// check if we're starting a new row
				if (y != newY || largestHeight < height) 
					largestHeight = height;
				
				x = element.getRight();
				y = newY;
				
				// add the element to the current row
				currentRow.addElement(element);
				
				// update width and height of this block
				if(y + height > y2)
					y2 = y + height;
				if(y > y2)
					y2 = y;
				
				maxWidth = Math.max(maxWidth, element.x + element.getWidth());
			}
		}
		
		// alignment 1: shrink our width to fit the children
		if(alignment == 1) {		
			// Alignment 1 shrinks the width after layout to the rightmost child edge.
			width = maxWidth - this.x;
		}
		
		// Inclusive height. E.g. ypos 10 and y2 40 give 31.
		this.height = y2 - ypos + 1;
		
		// set the focus to the first focusable component
		if(focusIndex < 0) {
			int new_focus = focusIndex;
			while(new_focus < children.size() - 1) {
				new_focus++;
				Message element = (Message)children.elementAt(new_focus);
				if(element.isFocusable()) {
					focusIndex = new_focus;
					return;
				}
			}
		}
	}
	
	/**
	 * return the component at the given coordinate 
	 * @param xx 
	 * @param yy 
	 * @return Filter 
	 */
	public final Filter childAt(int xx, int yy) {
		Filter hit = null;
		for(int i = 0; i < children.size(); i++) {
			if(((Message)children.elementAt(i)).contains(xx, yy)) {
				hit =  (Filter) children.elementAt(i);
				break;
			}
		}
		
		return hit;
	}

	/**
	 * handle user input
	 * <br>true if we used the input, false if we ignored it
	 * @param stamp 
	 * @return boolean 
	 */
	public final boolean handleEvent(Stamp stamp) {
		boolean result = false; // assume we don't use the input
		int oldFocus = focusIndex;
		
		// make sure we have some children elements
		if (children.size() == 0)
			return false;
		
		if(stamp.type < 7 || stamp.type > 9) {
			// not a pointer event; key events carry the key in y
			if(oldFocus < 0) {
				//no component has focus yet
				if(stamp.thirdValue == Canvas.DOWN) {
					// start this page from the beginning
					focusIndex = 0;
					Screen.refresh();
				}
				else if(stamp.thirdValue == Canvas.UP) {
					// start this page from the end
					focusIndex = children.size() - 1;
					Screen.refresh();
				}
					
				// True only when a first key set the focus.
				result = (focusIndex >= 0);
			}
			else {
				// find the currently focused component
				Message element;
				if ((element = (Message)children.elementAt(oldFocus)) != null) {
				
					// pass on the input
					if(!element.handleEvent(stamp)) {
						// scroll as necessary
						if(stamp.type == 1 || stamp.type == 3) {
							// Only a fresh press (type 1) records the direction. Focus moves only
							// if lastDirection still matches once the target is scrolled in, and
							// it is then cleared to 0. A held key (type 3) stops scrolling at the
							// target without moving focus.
							if(stamp.type == 1) {
								lastDirection = stamp.thirdValue;
							}
							// move focus to next/prev component
							if( stamp.thirdValue == Canvas.DOWN ) {
								int new_focus = oldFocus;
								element = null;
								int nextHeight = 0;
								
								// find the next focusable and enabled element or return if we find none
								while (new_focus < children.size() - 1) {
									new_focus++;
									element = (Message)children.elementAt(new_focus);

									// get the height of the element
									nextHeight = element.getContentHeight();
									
									// if its too large to fit on the screen reset it to 40
									if (nextHeight > (Screen.screenHeight >> 1))
										nextHeight = 40;
									
									if(element.isFocusable()) {
										// scroll the next element to the screen
										if(owner.isVisible(element.y, element.y + nextHeight) && stamp.type == 1) {
											// we've scrolled to the next element so move focus
											if(lastDirection == stamp.thirdValue) {
												focusIndex = new_focus;
												Screen.refresh();
											}
											lastDirection = 0;
											return owner.isVisible(element.y, element.y + element.getContentHeight());
										}
										else if(owner.isVisible(element.y, element.y + nextHeight) && stamp.type == 3) {
											// key held: stop here
											return false;
										}
									}
								}
								return false;
							}
							else if( stamp.thirdValue == Canvas.UP) {
								int new_focus = oldFocus;
								element = null;
								
								// find the previous focusable and enabled element or return if we find none
								while (new_focus > 0) {
									new_focus -= 1;
									element = (Message)children.elementAt(new_focus);
									
									// The bottom edge of the previous element; Math.max keeps it
									// at y if the height is negative. E.g. y 50 and height 20 give
									// 70.
									int startY = Math.max(element.y + element.getContentHeight(), element.y);
									
									if(element.isFocusable()) {
										// scroll the previous element to the screen
										if(owner.isVisible(startY, startY) && stamp.type == 1) {
											// we've scrolled to the previous element so move focus
											if(lastDirection == stamp.thirdValue) {
												focusIndex = new_focus;
												Screen.refresh();
											}
											lastDirection = 0;
											return owner.isVisible(element.y, element.y + element.getContentHeight());
										}
										else if(owner.isVisible(element.y, element.y) && stamp.type == 3) {
											// key held: stop here
											return false;
										}
									}
								}
								result = false;						}
						}
					}
					else {result = true;}
				}
			}
		}
		else {
			// handle a pointer event
			Message hitElement;
			
			// determine which, if any, component was hit
			if ((hitElement = (Message)childAt(stamp.secondValue, stamp.thirdValue)) != null) {
				switch (stamp.type) {
					case 7:
						// select hitEl if it's selectable
						if (hitElement.isFocusable()) {
							// change the focus
							focusIndex = children.indexOf(hitElement);
							
							// pass it the input
							hitElement.handleEvent(stamp);
							
							// force the screen to update
							Screen.refresh();
						}
						break;
						
					case 9:
						if (hitElement.isFocusable()) {
							// change the focus
							int hit_index;
							// Type 9 refreshes only when focus actually changes; type 7 always
							// refreshes.
							if ((hit_index = children.indexOf(hitElement)) != focusIndex) {
								focusIndex = hit_index;
								Screen.refresh();
							}
							
							// pass it the input
							hitElement.handleEvent(stamp);
						}
						break;
				}
			}
		}
		
		return result;
	}

	/**
	 * replace a component 
	 * @param element_mod 
	 * @return boolean 
	 */
	public final boolean accepts(Message element_mod) {
		synchronized(children) {
			// look for the element to replace
			for(int i = 0; i < children.size(); i++) {
				Message child = (Message)children.elementAt(i);
				
				// Nested children get the first chance, so a deeper element with the same index is
				// replaced before this child is compared.
				if(child.accepts(element_mod)) {
					return true;
				}
				
				// see if this component is the modified one
				if (child.index == element_mod.index) {
					children.setElementAt(element_mod, i);
					
					// Focus first searches backward from the previous index, or from index 0 when
					// focus was at 0. If that child is still not focusable, it searches forward.
					// If none is focusable, focusIndex is left unchanged.
					if(i == focusIndex && !element_mod.isFocusable()) {
						// if the current component had focus move it backward or forward to the first focusable component
						int new_focus = focusIndex;
						if(focusIndex > 0) {
							new_focus = focusIndex - 1;
						}
						
						while(new_focus >= 0) {
							child = (Message)children.elementAt(new_focus);
							if (child.isFocusable()) {
								focusIndex = new_focus;
								break;
							}
							new_focus--;
						}
						
						child = (Message)children.elementAt(focusIndex);
						if(!child.isFocusable()) {
							new_focus = focusIndex + 1;
							while(new_focus < children.size()) {
								if ((child = ((Message)children.elementAt(new_focus))).isFocusable()) {
									focusIndex = new_focus;
									break;
								}
								new_focus++;
							}
						}
					}
					
					element_mod.owner = child.owner;
					
					return true;
				}
			}
		}
		
		return false;
	}

	public final void paint(javax.microedition.lcdui.Graphics g) {
		// paint all children normally
		paintChildren(g, false);
	}

	public final void paintSelection(javax.microedition.lcdui.Graphics g) {
		// paint the children, drawing the focused one as selected
		paintChildren(g, true);
	}
	
	private void paintChildren(javax.microedition.lcdui.Graphics g, boolean onlySelected) {
		// A negative backgroundColor, as in the default -1, leaves the background unfilled.
		if(backgroundColor >= 0) {
			g.setColor(backgroundColor);
			g.fillRect(x, y, width, height);
		}
		
		//paint each child
		Message focus = null;
		synchronized(children) {
			for (int i = 0; i < children.size(); i++) {
				Message element;
				
				element = (Message)children.elementAt(i);
				
				// The focused child is painted last so it draws over its siblings. Its hint shows
				// only with no overlay and blockTimer between 1 and 2999.
				if (onlySelected && focusIndex >= 0 && i == focusIndex)
					focus = element;
				else
					element.paint(g);
			}
			if(focus != null) {
				focus.paintSelection(g);
				if(!MainCanvas.overlayActive && MainCanvas.blockTimer > 0) {
					if(MainCanvas.blockTimer < 3000) {
						focus.paintHint(g);
					}
				}
			}
		}
	}

	public final int getWidth() {
		return width;
	}

	public final int getContentHeight() {
		return height;
	}

	public final int getChildWidth() {
		if(owner != null) {
			return owner.getChildWidth();
		}
		else {
			// A block without an owner gets the screen width minus the arrow image width.
			return Screen.screenWidth - MainCanvas.separatorImage.getWidth();
		}
	}

	public final int getChildHeight() {
		if(owner != null) {
			return owner.getChildHeight();
		}
		else {
			return 0;
		}
	}

	/**
	 * have the parent scroll the given y coord into view
	 * @param startY 
	 * @param endY 
	 * @return boolean true if we scrolled the screen, false otherwise
	 */
	public final boolean isVisible(int startY, int endY) {
		return owner.isVisible(startY, endY);
	}
	
	public final void onChildResized(Message element) {
		int elementIndex = children.indexOf(element);
		int distance = 0;
		int height = element.getContentHeight();
		
		if(elementIndex < (children.size() - 1)) {
			Message next = (Message)children.elementAt(elementIndex + 1);
			// Distance restores the 3-pixel gap below the resized child. E.g. child y 10, new
			// height 30 and next.y 35 give 10+30-35+3 = 8, so later children move down 8 and the
			// block grows 8. The distance is negative when the child shrank.
			distance = element.y + height - next.y + 3;
			
			for(int i = elementIndex + 1; i < children.size(); i++) {
				Message later = (Message)children.elementAt(i);
				
				later.shiftY(distance);
			}
			
			this.height += distance;
		}
		else {
			// For the last child, height runs from the block top to that child's bottom.
			this.height = element.y + height - y;
		}
		
		// let our parent know our size changed
		owner.onChildResized(this);
	}
	
	public final void showMenu(MenuItem menu) {
		synchronized(children) {
			for(int i = 0; i < children.size(); i++) {
				Message active = (Message)children.elementAt(i);
				
				// Only a direct match stops the loop; a match inside a nested container lets the
				// loop continue.
				if(active.index == menu.targetId) {
					menu.targetItem = active;
					MainCanvas.pageStack.showPopup(menu);
					break;
				}
				else if(active instanceof ListStorage) {
					((ListStorage)active).showMenu(menu);
				}
			}
		}
	}
	
	public final boolean tick(long bullseye) {
		boolean data_updated = false;
		
		for(int i = 0; i < children.size(); i++) {
			// |= does not short-circuit, so every child is updated even after one reports true.
			data_updated |= ((Message)children.elementAt(i)).tick(bullseye);
		}
		
		return data_updated;
	}
	
	/**
	 * sets focus to first eligible element 
	 */
	public final void selectFirst() {
		synchronized(children) {
			for(int i = 0; i < children.size(); i++) {
				if (((Message)children.elementAt(i)).isFocusable()) {
					focusIndex = i;
					break;
				}
			}
		}
	}
	/**
	 * sets focus to last eligible element 
	 */
	public final void selectLast() {
		synchronized(children) {
			for(int i = children.size() - 1; i >= 0; i--) {
				if (((Message)children.elementAt(i)).isFocusable()) {
					focusIndex = i;
					break;
				}
			}
		}
	}
	
	public final void refresh() {
		owner.refresh();
	}

	/**
	 *  determine if this component is visible
	 * @return boolean true if it is visible and contains elements, false otherwise 
	 */
	public final boolean isFocusable() {
		// True for a visible block with any children, even if none of them is focusable.
		if(shown && children.size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	// writes the data to a DataOutputStream in binary format so it can be easily read 
	public final void writeTo(DataOutputStream dos) throws IOException	{
		// write out the children
		for (int i = 0; i < children.size(); i++)
			((Message)children.elementAt(i)).writeTo(dos);
	}
	
	public final Message getCurrentMessage() {
		try {
			Message child;
			// Descends through nested containers to the focused leaf. Any exception, such as
			// focusIndex -1, yields null.
			if(!((child = ((Message)children.elementAt(focusIndex))) instanceof ListStorage)) {
				return child;
			}
			else {
				return ((ListStorage)child).getCurrentMessage();
			}
		}
		catch(Exception ex) {
			return null;
		}
	}

	public final Page getPage() {
		return owner.getPage();
	}

	public final void select(int index) {
		focusIndex = index;
	}
	
	public final boolean moveFocusUp() {
		return Page.navigateUp(this, children, focusIndex);
	}
	
	public final boolean moveFocusDown() {
		return Page.navigateDown(this, children, focusIndex);
	}
	
	public final boolean moveFocusLeft() {
		return Page.navigateLeft(this, children, focusIndex);
	}
	
	public final boolean moveFocusRight() {
		return Page.navigateRight(this, children, focusIndex);
	}
}
