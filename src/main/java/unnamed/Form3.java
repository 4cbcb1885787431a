/*
 * A Screen that shows Page objects, picks the current page, moves selection and scrolling through
 * a page's Message components, and runs timed page packets. Depending on mode, addPage keeps a
 * single root page, one stack of pages, or a list of stacks. getCurrentPage returns the top page
 * of the active stack, and every other method works on that page. Being registered with MainCanvas
 * causes tick to run on each update, which fires delayed page data. navigateBack unregisters the
 * screen and returns to the parent.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

public final class Form3 extends Screen {

    /**
     * Page shown in mode 0. addPage replaces it each time.
     */
    private Page rootPage;
    /**
     * Mode 2 only. Each element is a Vector used as a stack of pages, and the last element is the
     * top.
     */
    private Vector pageStacks = null;
    /**
     * Position in pageStacks that getCurrentPage and onBack work on.
     */
    private int currentIndex;
    /**
     * Mode 1 only. A single stack of pages whose last element is shown.
     */
    private Vector pageStack = null;
    /**
     * Packet bytes that are handed again to PacketReader when a FIRE click arrives on a root page
     * with no components.
     */
    public byte[] pageBytes = null;
    /**
     * Chooses how pages are stored: 0 for a single root page, 1 for one stack, 2 for several
     * stacks.
     */
    private int mode = 0;

    /**
     * The int argument is not used. Registering with MainCanvas here is what lets tick run;
     * navigateBack undoes it.
     */
    public Form3(int unused, Screen parent) {
        this.parentScreen = parent;
        MainCanvas.addUpdatable(this);
    }

    public final void addPage(Page page) {
        // Gives the page a reference back to this screen before it is stored.
        page.layout = this;
        switch (mode) {
            case 0:
                // A new root page replaces the old one, and both stack fields are cleared.
                rootPage = page;
                pageStacks = null;
                pageStack = null;
                break;

            case 1:
                pageStack.addElement(page);
                break;

            case 2:
                // A page whose enabled flag is false is pushed onto the stack at currentIndex. An
                // enabled page starts a new stack at the end of the list, and currentIndex stays
                // where it was.
                if (!page.enabled) {
                    Vector stack = (Vector) pageStacks.elementAt(currentIndex);
                    stack.addElement(page);
                    return;
                }

                Vector newStack = new Vector();
                newStack.addElement(page);
                pageStacks.addElement(newStack);
                break;
        }
    }

    public final boolean handleEvent(Stamp event) {
        // While a panel is open it receives every event.
        if (hasPanel()) {
            return activePanel.handleEvent(event);
        }
        
        // When the root page has no components, a FIRE click hands pageBytes to
        // PacketReader again, and every other event goes to the base screen.
        if (rootPage.components.size() == 0) {
            if (event.type == 3 && event.thirdValue == Canvas.FIRE) {
                PacketReader.handlePacket(pageBytes);
                return true;
            }
            return super.handleEvent(event);
        } 
        
        // Soft keys always go to the base Screen so its menu commands keep working, even when the
        // page has components.
        if (event.secondValue == Config.keyLeftSoft || event.secondValue == Config.keyRightSoft) {
            return super.handleEvent(event);
        }
        
        return rootPage.handleEvent(event);
    }
    
    public final void onCommandDown() {
        Page page = getCurrentPage();
        if (page != null) {
            // Chooses a target. If the current selection is visible, the target is the next
            // focusable component after it; otherwise it is the first focusable component that
            // overlaps the viewport.
            int visibleHeight = computeScrollHeight();
            int nextIndex;
            if (hasSelectionVisible()) {
                nextIndex = findNextVisible();
            } else {
                nextIndex = findVisibleIndex(page.scrollY, visibleHeight);
            }

            boolean handled = false;
            synchronized (page.components) {
                // If there is no target, or it starts below the viewport, the screen scrolls
                // instead of moving the selection.
                if (nextIndex == -1 || ((Message) page.components.elementAt(nextIndex)).y >= page.scrollY + visibleHeight) {
                    // A 40 px scroll step is only requested when the content is taller than the
                    // view.
                    if (visibleHeight < page.contentHeight) {
                        page.scrollVelocity = 40;
                    }

                    // Clamps to the bottom. With contentHeight 500, visibleHeight 200 and scrollY
                    // 350, 550 is greater than 500, so scrollY becomes 300.
                    if (page.scrollY + visibleHeight > page.contentHeight && visibleHeight < page.contentHeight) {
                        page.scrollY = page.contentHeight - visibleHeight;
                    }

                    // After the scroll, selects the next focusable component if it now fits.
                    updateSelection();
                    handled = true;
                }
                if (!handled) {
                    Message component = (Message) page.components.elementAt(nextIndex);
                    page.selectedIndex = nextIndex;
                    if (component.y + component.getContentHeight() > page.scrollY + visibleHeight) {
                        int scrollHeight = computeScrollHeight();
                        if (component.y + component.getContentHeight() > page.scrollY + scrollHeight) {
                            // The component's bottom lies below the viewport, so the scroll step
                            // equals its height, for example 30 px for a 30 px component.
                            page.scrollVelocity = component.getContentHeight();
                        }
                    }
                }
            }
        }
    }
    
    public final void onCommandUp() {
        Page page = getCurrentPage();
        if (page != null) {
            int visibleHeight = computeScrollHeight();

            int prevIndex;
            boolean hasUpSelection = hasSelectionVisible();
            if (hasUpSelection) {
                // Chooses the previous focusable component before a visible selection; otherwise
                // it chooses the last focusable component that overlaps the viewport.
                prevIndex = findPreviousVisible();
            } else {
                prevIndex = findLastVisible(page.scrollY, visibleHeight);
            }

            boolean handled = false;
            synchronized (page.components) {
                // If there is no target, or its bottom is above the viewport, the screen scrolls
                // up by 40 px unless it is already at the top.
                if (prevIndex == -1 || ((Message) page.components.elementAt(prevIndex)).y + ((Message) page.components.elementAt(prevIndex)).getContentHeight() < page.scrollY) {
                    if (page.scrollY <= 0) {
                        handled = true;
                    } else {
                        page.scrollVelocity = -40;

                        if (page.scrollY <= 0) {
                            page.scrollY = 0;
                        }

                        handled = true;
                    }
                }

                if (!handled) {
                    page.selectedIndex = prevIndex;
                    if (((Message) page.components.elementAt(prevIndex)).y < page.scrollY) {
                        // Scrolls up so the component's top shows with a 3 px margin. For y 100
                        // and scrollY 120 the step is -23.
                        page.scrollVelocity = ((Message) page.components.elementAt(prevIndex)).y - page.scrollY - 3;
                    }
                }
            }
        }
    }
    
    private void updateSelection() {
        Page page = getCurrentPage();
        int visibleHeight = computeScrollHeight();
        int nextIndex = findNextVisible();

        synchronized(page.components) {
            if (nextIndex != -1) {
                // Selects the next focusable component only when nothing is selected yet or when
                // that component fits entirely inside the viewport.
                if (page.selectedIndex == -1 || ((Message)page.components.elementAt(nextIndex)).y + ((Message)page.components.elementAt(nextIndex)).getContentHeight() <= page.scrollY + visibleHeight) {
                    page.selectedIndex = nextIndex;
                }
            }
        }
    }

    public final int computeViewHeight() {
        // Offset of the content below the top bar. It is 0 in full-screen mode.
        return !isFullScreen() ? MainCanvas.topBarHeight() : 0;
    }

    private boolean hasSelectionVisible() {
        Page page = getCurrentPage();
        synchronized(page.components) {
            if (page.selectedIndex >= 0) {
                // Overlap test: the bottom of the selection is below scrollY and its top is above
                // the end of the view. With y 90, height 20, scrollY 100 and view height 200, 110
                // > 100 and 90 < 300, so the selection counts as visible.
                if (((Message)page.components.elementAt(page.selectedIndex)).y + ((Message)page.components.elementAt(page.selectedIndex)).getContentHeight() > page.scrollY && ((Message)page.components.elementAt(page.selectedIndex)).y < page.scrollY + computeScrollHeight())
                    return true;
                else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    private int findNextVisible() {
        Page page = getCurrentPage();
        if (page != null && page.components.size() > 0) {
            boolean found = false;
            // Starts right after the selection. A selectedIndex of -1 makes the search start at 0.
            // Null and non-focusable entries are skipped, and -1 is returned when nothing is
            // found.
            int index = page.selectedIndex + 1;
            synchronized (page.components) {
                while (index < page.components.size() && !found) {
                    Message component = (Message) page.components.elementAt(index);
                    if (component != null && component.isFocusable()) {
                        found = true;
                        continue;
                    }
                    index++;
                }
            }
            if (found) {
                return index;
            }
        }
        return -1;
    }

    private int findVisibleIndex(int scrollOffset, int viewHeight) {
        Page page = getCurrentPage();
        if (page != null && page.components.size() > 0) {
            boolean found = false;
            int index = 0;
            Message component;
            synchronized (page.components) {
                while (index < page.components.size() && !found) {
                    component = (Message) page.components.elementAt(index);
                    // Returns the first focusable component that overlaps the window from
                    // scrollOffset to scrollOffset + viewHeight.
                    if (component.y + component.getContentHeight() > scrollOffset && component.y < scrollOffset + viewHeight && component.isFocusable()) {
                        found = true;
                        continue;
                    }
                    index++;
                }
            }
            if (found) {
                return index;
            }
        }
        return -1;
    }

    private int findPreviousVisible() {
        Page page = getCurrentPage();
        if (page != null && page.components.size() > 0) {
            boolean found = false;
            // Searches downward from the selection. When the selection is 0 or -1 the loop does
            // not run, and the result is -1.
            int index = page.selectedIndex - 1;
            synchronized (page.components) {
                while (index >= 0 && !found) {
                    Message component = (Message) page.components.elementAt(index);
                    if (component != null && component.isFocusable()) {
                        found = true;
                        continue;
                    }
                    index--;
                }
            }
            if (found) {
                return index;
            }
        }
        return -1;
    }

    private int findLastVisible(int scrollOffset, int viewHeight) {
        Page page = getCurrentPage();
        if (page != null && page.components.size() > 0) {
            boolean found = false;
            int index;
            Message component;
            synchronized (page.components) {
                // Scans from the end, so the lowest component that overlaps the window wins.
                index = page.components.size() - 1;
                while (index >= 0 && !found) {
                    component = (Message) page.components.elementAt(index);
                    if (component.y + component.getContentHeight() > scrollOffset && component.y < scrollOffset + viewHeight && component.isFocusable()) {
                        found = true;
                        continue;
                    }
                    index--;
                }
            }

            if (found) {
                return index;
            }
        }

        return -1;
    }

    public final Page getCurrentPage() {
        Page page = null;

        switch (mode) {
            case 0:
                page = rootPage;
                break;

            case 1:
                // Returns null when the stack is empty. Callers check for null before using the
                // page.
                if (pageStack.size() > 0) {
                    page = (Page) pageStack.lastElement();
                }
                break;

            case 2:
                if (pageStacks.size() > 0) {
                    Vector stack = (Vector) pageStacks.elementAt(currentIndex);
                    if (stack != null && stack.size() > 0) {
                        page = (Page) stack.lastElement();
                    }
                }
                break;
        }

        return page;
    }

    private static boolean tickPage(Page page, long time) {
        // A page's blob fires once, after minTime has passed. Setting minTime to Long.MAX_VALUE
        // stops it from firing again. A blob whose first byte is 0 is sent out with the page
        // through PacketSender; any other blob is handled locally as an incoming packet.
        if (page.blob != null && page.minTime < System.currentTimeMillis()) {
            byte[] data = page.blob;
            page.minTime = Long.MAX_VALUE;
            if (data[0] == 0) {
                PacketSender.enqueueMessage(page);
            } else {
                PacketReader.handlePacket(data);
            }
        }
        return page.update(time);
    }

	public final boolean tick(long elapsed) {
        boolean result = false;

        switch (mode) {
            case 0:
                result = tickPage(rootPage, elapsed);
                break;

            case 1:
                if (pageStack.size() > 0) {
                    Page page = (Page) pageStack.lastElement();
                    result = tickPage(page, elapsed);
                }
                break;

            case 2:
                if (pageStacks.size() > 0) {
                    for (int index = 0; index < pageStacks.size(); ++index) {
                        Vector stack = (Vector) pageStacks.elementAt(index);
                        if (stack != null && stack.size() > 0) {
                            Page page = (Page) stack.lastElement();
                            // Ticks the top page of every stack, not only the current one. Putting
                            // tickPage before the || operator makes sure it is called even when
                            // result is already true.
                            result = tickPage(page, elapsed) || result;
                        }
                    }
                }
                break;
        }

        return result;
    }

    public final void setHandler(MenuItem handler) {
        activePanel = handler;
    }

    public final String getLeftText() {
        Page page = getCurrentPage();
        // The page caption is shown only when the page has no root panel and no panel is active.
        if ((page == null || page.root == null) && activePanel == null) {
            if (page != null) {
                return page.caption;
            }
            if (hasPanel()) {
                return Lang.getString(Lang.leftPanelLabel);
            }
            return Lang.getString(Lang.leftLabel);
        }

        return Lang.getString(Lang.leftLabel);
    }

    public final String getRightText() {
        String text = null;
        Page page = getCurrentPage();
        if (page != null) {
            // The page title is used when there is a page. Without a page, the right label is used
            // while the screen is busy or a panel exists. A null result falls back to the back
            // label.
            text = page.title;
        } else if (busy || hasPanel()) {
            text = Lang.getString(Lang.rightLabel);
        }

        if (text == null) {
            text = Lang.getString(Lang.backLabel);
        }

        return text;
    }

    public final String getTitle() {
        Page page = getCurrentPage();
        return page != null ? page.name : "";
    }

    public final void onSelect() {
        Page page = getCurrentPage();
        if (page != null && page.rawData != null) {
            loadData(page.rawData);
        } else if (activePanel != null) {
            // With no page data to load, opens the active panel at full height and plays sound 4.
            activePanel.setPosition(0, activePanel.getMaxHeight());
            MainCanvas.playSound(4);
        }
    }

    public final void onBack() {
        Page page = getCurrentPage();
        // Page data for the back key takes priority over navigation.
        if (page != null && page.extraData != null) {
            loadData(page.extraData);
        } else {
                switch (mode) {
                case 0:
                    navigateBack();
                    break;

                case 1:
                    // Pops the top page. The last remaining page is never popped; the screen
                    // leaves instead.
                    if (pageStack.size() > 1) {
                        pageStack.removeElementAt(pageStack.size() - 1);
                    } else {
                        navigateBack();
                    }
                    break;

                case 2:
                    // Pops the current stack's top page. A stack with a single page is removed
                    // entirely. For example, with 3 stacks and currentIndex 2, removing that stack
                    // leaves 2 stacks, and currentIndex moves back to 1.
                    if (pageStacks.size() > 1) {
                        Vector stack = (Vector) pageStacks.elementAt(currentIndex);
                        if (stack != null) {
                            if (stack.size() > 1) {
                                stack.removeElementAt(stack.size() - 1);
                            } else {
                                pageStacks.removeElementAt(currentIndex);
                            }

                            if (currentIndex >= pageStacks.size()) {
                                currentIndex--;
                            }
                        }
                    } else {
                        navigateBack();
                    }
                    break;
            }
        }
    }

    private void navigateBack() {
        // Unregisters before switching screens so tick stops running for this screen.
        MainCanvas.removeUpdatable(this);
        if (parentScreen != null) {
            MainCanvas.setCurrentScreen(parentScreen);
        } else {
            MainCanvas.resetScreen();
        }
    }

    public final void paint(Graphics g) {
        Page page = getCurrentPage();
        if (page != null) {
            g.setColor(page.backgroundColor);
            g.fillRect(0, 0, screenWidth, screenHeight);
            setFullScreen(isFullScreen());
            MobileUtils.pushClip(g);
            // Clips drawing to the content area below the top bar.
            g.setClip(0, viewHeight, screenWidth, scrollHeight);
            // Maps page coordinates to the screen. With viewHeight 20 and scrollY 100, scrollPos
            // is -80, so content at y 100 is drawn at screen y 20. The translation is undone
            // before the scroll bar, top bar and menu are drawn in screen coordinates.
            scrollPos = viewHeight - page.scrollY;
            g.translate(0, scrollPos);
            page.paint(g);
            g.translate(0, -scrollPos);
            MobileUtils.popClip(g);
            paintScrollBar(g);
            MainCanvas.drawTopBar(g, getTitle());
            paintMenu(g);
        }
    }

    protected final void setScroll(int offset) { }

    public final int getContentHeight() {
        // Without a page, the screen height is used as the content height.
        int height = screenHeight;
        Page page = getCurrentPage();

        if (page != null) {
            height = page.contentHeight;
        }

        return height;
    }

    public final int getScrollPosition() {
        Page page = getCurrentPage();
        // The scroll position includes the top-bar offset, so it is measured in screen
        // coordinates.
        return page != null ? page.scrollY + computeViewHeight() : computeViewHeight();
    }

    protected final MenuItem createPanel() {
        Page page = getCurrentPage();
        // The page's root item serves as the panel. It is null when there is no page.
        return page != null ? page.root : null;
    }

    public final int getScreenId() {
        return 0;
    }

    private void loadData(byte[] data) {
        // Null, empty, and negative-first-byte data are ignored; anything else goes to
        // PacketReader.
        if (data == null || data.length == 0) {
            return;
        }

        if (data[0] < 0) {
            return;
        }

        PacketReader.handlePacket(data);
    }

}
