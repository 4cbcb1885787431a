/*
 * Keeps the application's pages in several navigation stacks, shows the top page of the selected
 * one and routes input to it. addWebPage puts each incoming page either on a stack taken from
 * history or on a new stack inserted just before the last one. popPage and removePage take pages
 * and emptied stacks away again. The last stack acts as the home stack: goHome selects it, and
 * popPage(false) removes nothing from it. paint draws the page with a slide started by
 * showNextPage or showPrevPage, then the scrollbar, the bars, any popup and the menu; handleEvent
 * turns unconsumed horizontal keys and swipes into stack switches, and tick fires a page's delayed
 * packet once its deadline has passed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

/**
 * Screen holding a list of navigation stacks: stacks holds one Vector of pages per stack, and
 * currentIndex selects the visible stack, whose last element is the page shown.
 */
public final class PageStack extends Screen {

    public static Page sharedPage = null;

    // each element is a Vector of pages forming one navigation stack
    public Vector stacks = null;
    /**
     * Index into stacks. getCurPage pulls it back into 0..size-1 whenever it looks up a page, so a
     * caller that decrements it past 0 is corrected on the next lookup.
     */
    public int currentIndex = 0;
    /**
     * Horizontal shift of the incoming page during a transition: +screenWidth after showNextPage,
     * -screenWidth after showPrevPage, 0 when no slide is running. paint moves it toward 0.
     */
    private int slideOffset = 0;
    /**
     * Snapshot of the outgoing page, drawn beside the incoming one while slideOffset is non-zero.
     * paint releases it once the slide has ended.
     */
    private Image slideImage = null;

    /**
     * Stacks saved by pushHistory and taken back last-in-first-out by popHistory. addWebPage uses
     * them to choose the stack a new page joins.
     */
    private Vector history = null;

    /**
     * Page whose blob tick should fire, with its deadline in milliseconds. addWebPage sets or
     * clears both, and tick reads and clears them; Long.MAX_VALUE means no deadline is armed.
     */
    private volatile Page pendingPage;
    private volatile long pendingDeadline = Long.MAX_VALUE;
    /**
     * Distance from the scrollbar thumb's top to the press point while the thumb is being dragged,
     * -1 otherwise.
     */
    private int dragOffset = -1;
    /**
     * Press point recorded by a type 7 press and used by type 8 to detect swipes. touchX goes back
     * to -1 after a swipe, so one gesture switches stacks at most once.
     */
    private int touchX = -1;
    private int touchY = -1;

    public PageStack() {
        stacks = new Vector();
        history = new Vector();
    }

    /**
     * Clamps currentIndex into range first; with no stacks it stays 0. Returns the last element of
     * the selected stack, or null when that stack is null or empty. An exception is reported in an
     * error dialog and also yields null.
     */
    public final Page getCurPage() {
        try {
            if (currentIndex < 0) {
                currentIndex = 0;
            } else if (currentIndex >= stacks.size() && stacks.size() > 0) {
                currentIndex = stacks.size() - 1;
            }
            if (currentIndex >= 0 && currentIndex < stacks.size()) {
                Vector pageVec;
                if ((pageVec = (Vector) stacks.elementAt(currentIndex)) != null && pageVec.size() > 0) {
                    return (Page) pageVec.lastElement();
                }
            }
        } catch (Exception ex) {
            MainCanvas.addDialog(Lang.getString(Lang.errorTitle), "Ошибка в getCurPage():\n" + ex.toString(), (byte) 1);
        }
        return null;
    }

    /**
     * Drops every stack but leaves currentIndex and history as they are. getCurPage returns null
     * until addWebPage adds a stack again.
     */
    public final Page clearPages() {
        stacks.setSize(0);
        return null;
    }

    /**
     * Size of the selected stack. Unlike getCurPage it does not clamp currentIndex, so it needs
     * the index to be in range already.
     */
    private int getPageCount() {
        if (stacks.size() > 0 && currentIndex >= 0) {
            return (((Vector) stacks.elementAt(currentIndex)).size());
        }
        return 0;
    }

    /**
     * Label for the left soft key: the page's name. With no page or no name it falls back to the
     * menu title while the panel is open, and to the default title otherwise.
     */
    public final String getLeftText() {
        Page page;
        String title;
        if ((title = (page = this.getCurPage()) != null ? page.getName() : null) == null) {
            title = !this.hasPanel() ? Lang.getString(Lang.defaultTitle) : Lang.getString(Lang.menuTitle);
        }

        return title;
    }

    /**
     * Label for the right soft key. With no panel open and nothing busy, a page caption wins.
     * Without a caption: on the home (last) stack with one page the label is the empty string, on
     * another stack with one page it is close, and with two or more pages it is back. While the
     * panel is open or a request is busy it is cancel, and with no page it is null.
     */
    public final String getRightText() {
        String text = null;
        Page page;
        if ((page = this.getCurPage()) != null) {
            String caption = page.getCaption();
            if (!this.hasPanel() && !this.busy) {
                if (caption != null) {
                    text = caption;
                } else {
                    int count = this.getPageCount();
                    if (currentIndex == stacks.size() - 1 && count == 1) {
                        text = "";
                    } else if (count < 2) {
                        text = Lang.getString(Lang.closeLabel);
                    } else {
                        text = Lang.getString(Lang.backLabel);
                    }
                }
            } else {
                text = Lang.getString(Lang.cancelLabel);
            }
        }

        return text;
    }

    /**
     * Saves the selected stack so the next addWebPage puts its page onto that stack. The home
     * stack is never saved here.
     */
    public final void pushHistory() {
        if (currentIndex == stacks.size() - 1) {
            return;
        }
        Vector stack = (Vector) stacks.elementAt(currentIndex);

        history.addElement(stack);
    }

    /**
     * When history is empty, falls back to the current stack, so the caller always receives some
     * stack while stacks is not empty.
     */
    public final Vector popHistory() {
        if (history.size() > 0) {
            // Last in, first out: the most recently saved stack is removed from history and
            // returned.
            Vector stack = (Vector) history.lastElement();
            history.removeElementAt(history.size() - 1);
            return stack;
        }

        return (Vector) stacks.elementAt(currentIndex);
    }

    /**
     * The page's anchor is added to the current time in milliseconds. For example, an anchor of
     * 2000 lets tick fire the page's blob about two seconds later. A null page leaves the old
     * deadline in place.
     */
    private void setPendingPage(Page p) {
        pendingPage = p;
        if (pendingPage != null) {
            pendingDeadline = System.currentTimeMillis() + pendingPage.anchor;
        }
    }

    private void clearPending() {
        pendingPage = null;
        pendingDeadline = Long.MAX_VALUE;
    }

    /**
     * The pending blob fires only while its page is still on top, nothing is busy, no panel is
     * open and the deadline has passed. Until then it stays armed, unless addWebPage arms or
     * clears another page first.
     */
    public final boolean tick(long time) {
        Page page = this.getCurPage();
        if (pendingPage != null && page == pendingPage && pendingPage.blob != null && !this.busy && !this.hasPanel() && this.pendingDeadline < System.currentTimeMillis()) {
            byte[] blob = pendingPage.blob;
            // Pending state is cleared before the packet is handled. Any pending page set while
            // the packet is handled therefore survives, and this blob fires only once.
            pendingPage = null;
            pendingDeadline = Long.MAX_VALUE;
            // A blob whose first byte is zero first saves the selected stack through pushHistory,
            // so the next addWebPage takes that stack from history. Other blobs go straight to the
            // packet reader.
            if (blob[0] == 0) {
                this.pushHistory();
                PacketReader.handlePacket(blob);
            } else {
                PacketReader.handlePacket(blob);
            }
        }

        // Returns the page's own update result, or false when there is no page.
        if (page != null) {
            return page.update(time);
        }
        return false;
    }

    /**
     * Высота заголовка. Если страниц нет - заголовок имеет высоту 0
     */
    public final int getHeaderHeight() {
        // Font height plus a quarter of it, using integer division. A font height of 16 gives 16 +
        // 4 = 20 pixels, and 3 gives 3 + 0.
        int headerHeight = (stacks.size() > 0 ? MainCanvas.currentFontHeight() + MainCanvas.currentFontHeight() / 4 : 0);

        return headerHeight;
    }

    /**
     * Removes the selected stack and selects the one before it; on the home stack nothing happens.
     * From index 0 the index becomes -1, which getCurPage turns back into 0, now pointing at the
     * stack that followed.
     */
    public final void dropForwardPage() {
        if (currentIndex < stacks.size() - 1) {

            --currentIndex;
            stacks.removeElementAt(currentIndex + 1);
        }
    }

    /**
     * Hands the handler to every page of every stack through replaceComponent, including pages
     * that are not shown.
     */
    public final void setHandler(Message handler) {
        for (int stackIndex = 0; stackIndex < stacks.size(); ++stackIndex) {
            Vector stack = (Vector) stacks.elementAt(stackIndex);

            for (int pageIndex = 0; pageIndex < stack.size(); ++pageIndex) {
                Page page;
                (page = (Page) stack.elementAt(pageIndex)).replaceComponent(handler);
            }
        }
    }

    public final void paint(Graphics g) {
        Page page;
        if ((page = this.getCurPage()) == null) {
            return;
        }

        g.setColor(page.backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        this.setFullScreen(isFullScreen());
        MobileUtils.pushClip(g);
        int headerHeight = this.getHeaderHeight();
        // Page coordinates start at the top of the content area and are shifted by the page's
        // scroll. For example, viewHeight 20, header 20 and scrollY 100 give offsetY -60.
        int offsetY = -page.scrollY + viewHeight + getHeaderHeight();

        scrollPos = offsetY;

        // Clips to the header and scroll area, so neither the page nor the snapshot draws over the
        // top bar.
        g.setClip(0, viewHeight, screenWidth, scrollHeight + headerHeight);
        // The snapshot sits one screen width beside the incoming page. With width 240 and
        // slideOffset 180 after showNextPage, the old image is at -60 and the page at 180, so both
        // move left together; a negative offset mirrors this from the left.
        if (this.slideOffset != 0) {
            g.drawImage(this.slideImage, (this.slideOffset > 0 ? this.slideOffset - screenWidth : screenWidth + this.slideOffset), viewHeight + getHeaderHeight(), 0);
        } else {
            this.slideImage = null;
        }

        g.translate(this.slideOffset, offsetY);
        page.paint(g);
        g.translate(-this.slideOffset, -offsetY);
        // Each paint moves the slide a quarter of the width toward zero, stopping at zero, so a
        // slide takes four or five frames.
        int step = screenWidth >> 2;
        if (this.slideOffset > 0) {
            this.slideOffset = Math.max(0, this.slideOffset - step);
        } else if (this.slideOffset < 0) {
            this.slideOffset = Math.min(0, this.slideOffset + step);
        }

        // The scrollbar is drawn inside the clip. The top bar and hot bar come after the clip is
        // restored, and the hot bar only when the header has height, which means at least one
        // stack exists.
        this.paintScrollBar(g);
        MobileUtils.popClip(g);
        MainCanvas.drawTopBar(g, this.getPageSubtitle());
        if (headerHeight > 0) {
            HotBar.setState(stacks.size(), this.currentIndex);
            HotBar.paint(g);
        }

        // An expanded popup is drawn over MainCanvas.drawBackground. The menu is painted last, so
        // it lies on top of everything else.
        if (popupMenu != null && popupMenu.expanded) {
            MainCanvas.drawBackground(g);
            popupMenu.paint(g);
        }

        this.paintMenu(g);
    }

    /**
     * Converts a page y into a screen y by subtracting the page's scroll and adding the bars above
     * the content. For example, y 300, scrollY 100 and offset 40 put the popup at 240. A current
     * page is required.
     */
    public final void setPopupPosition(MenuItem popup, int x, int y) {
        popupMenu = popup;
        popup.setPosition(x, y - this.getCurPage().scrollY + MainCanvas.pageStack.getContentOffset());
    }

    /**
     * Anchors the popup at the centre of its target item, converted to screen coordinates the same
     * way.
     */
    public final void showPopup(MenuItem popup) {
        popupMenu = popup;
        popup.setPosition(popup.targetItem.x + popup.targetItem.getWidth() / 2,
                popup.targetItem.y + popup.targetItem.getContentHeight() / 2 - this.getCurPage().scrollY + MainCanvas.pageStack.getContentOffset());
    }

    /**
     * The header image's height, or the font height when no image is set. In full screen the bar
     * takes no space.
     */
    public final int getTopBarHeight() {
        int barHeight = (MainCanvas.headerImage != null ? MainCanvas.headerImage.getHeight() : MainCanvas.currentFontHeight());
        if (this.isFullScreen()) {
            return 0;
        }

        return barHeight;
    }

    public final int getContentOffset() {
        return this.getTopBarHeight() + this.getHeaderHeight();
    }

    /**
     * Recomputes and stores scrollHeight, the visible page area. For example, bottom 300 with bars
     * of 20 + 20 gives 260; in full screen it is the screen height minus the header. Scrolling and
     * the scrollbar call it first so they use the current bar sizes.
     */
    public final int updateHeight() {
        int barsHeight = this.getTopBarHeight() + this.getHeaderHeight();
        int h = Screen.getBottom();
        scrollHeight = (fullScreen ? screenHeight - this.getHeaderHeight() : h - barsHeight);
        return scrollHeight;
    }

    /**
     * Удаление страницы из стека страниц
     */
    public final void removePage(Page page) {
        // Only the first stack holding the page changes. If that stack becomes empty it is removed
        // and currentIndex moves back by one, whichever stack it was; getCurPage clamps the index
        // afterwards.
        for (int stackIndex = 0; stackIndex < stacks.size(); ++stackIndex) {
            Vector stack = (Vector) stacks.elementAt(stackIndex);

            if (stack.contains(page))
            {
                stack.removeElement(page);
                if (stack.size() != 0) {
                    break;
                }

                --currentIndex;
                stacks.removeElementAt(stackIndex);
                return;
            }
        }
    }

    /**
     * If setMenu has supplied a panel, builds a fresh root holding that panel's children, so
     * activePanel is a different object from defaultPanel. Otherwise builds the default menu.
     */
    public final void rebuildMenu() {
        if (defaultPanel != null) {
            MenuItem newRoot = new MenuItem("root");

            for (int childIndex = 0; childIndex < defaultPanel.getChildCount(); ++childIndex) {
                newRoot.addChild(defaultPanel.getChild(childIndex));
            }

            activePanel = newRoot;
            return;
        }

        activePanel = this.createDefaultMenu();
    }

    /**
     * Preference order: the panel given to setMenu, then the panel already built, then a newly
     * built default menu, which is kept in activePanel.
     */
    public final MenuItem getMenu() {
        if (defaultPanel != null) {
            return defaultPanel;
        }

        if (activePanel != null) {
            return activePanel;
        }

        activePanel = this.createDefaultMenu();
        return activePanel;
    }

    protected final MenuItem createPanel() {
        return createDefaultMenu();
    }

    /**
     * Top-level entries carry a packet that PacketBuilder builds from a code. The submenu's four
     * entries carry null instead.
     */
    public final MenuItem createDefaultMenu() {
        MenuItem rootItem;
        (rootItem = new MenuItem("root")).addChild(new MenuItem(Lang.getString(Lang.BOOK_TITLE), PacketBuilder.buildHelloPacket((short) 51)));
        MenuItem menu_sub;
        (menu_sub = new MenuItem("Ближайшее")).addChild(new MenuItem("Кафе", null, false));
        menu_sub.addChild(new MenuItem("Заправка", null, false));
        menu_sub.addChild(new MenuItem("Банкомат", null, false));
        menu_sub.addChild(new MenuItem("Другое...", null, false));
        rootItem.addChild(menu_sub);
        rootItem.addChild(new MenuItem(Lang.getString(Lang.settingsLabel), PacketBuilder.buildHelloPacket((short) 52)));
        rootItem.addChild(new MenuItem(Lang.getString(Lang.MINIMIZE), PacketBuilder.buildHelloPacket((short) 54)));
        rootItem.addChild(new MenuItem(Lang.getString(Lang.exitLabel), PacketBuilder.buildHelloPacket((short) 53)));
        return rootItem;
    }

    public final void setMenu(MenuItem m) {
        defaultPanel = m;
    }

    public final int getScreenId() {

        return 1;
    }

    /**
     * Clamps the offset to 0..contentHeight-scrollHeight. With content 1000 and scrollHeight 260,
     * 900 becomes 740 and -5 becomes 0. Content shorter than the view pins the scroll at 0.
     */
    protected final void setScroll(int offset) {
        Page page;
        (page = this.getCurPage()).scrollY = (offset < 0 ? 0 : offset > page.contentHeight - scrollHeight ? (page.contentHeight < scrollHeight ? 0 : page.contentHeight - scrollHeight) : offset);

    }

    private void scrollPage(boolean up) {
        if (up) {
            this.scrollUp();
        } else {
            this.scrollDown();
        }

    }

    /**
     * Returns the current page's content height, or the screen height when there is no page.
     */
    public final int getPageContentHeight() {
        Page page;

        return (page = this.getCurPage()) != null ? page.contentHeight : screenHeight;
    }

    public final int getScrollPos() {
        Page page;
        return ((page = this.getCurPage()) != null ? page.scrollY : 0);
    }

    /**
     * Thumb top equals the bar offset plus the scroll scaled by visible/total. For example, offset
     * 40, scrollY 500, visible 260 and total 1000 give 40 + 130 = 170. A zero or negative total
     * gives just the bar offset. Calling updateHeight also refreshes scrollHeight.
     */
    protected final int getScrollPixel() {
        int total = this.getPageContentHeight();
        return this.getTopBarHeight() + this.getHeaderHeight()
            + (total <= 0 ? 0 : this.getScrollPos() * this.updateHeight() / total);
    }

    /**
     * Reads the page's name field directly; paint shows it in the top bar.
     */
    public final String getPageSubtitle() {
        Page page;
        return ((page = this.getCurPage()) != null ? page.name : null);
    }

    /**
     * A page without raw data opens the menu: the menu is rebuilt, placed at its full height, and
     * screen 4 is selected. A page with raw data has that data handled as a packet instead. A
     * current page is required.
     */
    public final void loadCurrentPage() {
        Page page;
        byte[] data;
        if ((data = (page = this.getCurPage()).rawData) == null) {
            this.rebuildMenu();
            activePanel.setPosition(0, activePanel.getMaxHeight());
            MainCanvas.switchScreen(4);
            return;
        }
        PacketReader.handlePacket(data);
    }

    /**
     * A page with extra data hands it to the packet reader. Otherwise the sending flag is cleared,
     * busy is set, and the top page of the selected stack is popped.
     */
    public final void reloadPage() {
        Page page;

        if ((page = this.getCurPage()) != null && page.extraData != null) {
            PacketReader.handlePacket(page.extraData);
            return;
        }

        PacketSender.sending = false;
        if (this.getPageCount() > 0) {
            this.busy = true;
            this.popPage(false);
        }

    }

    public final void onHide() {
    }

    public final void onBlur() {
        // Losing focus scrolls the page back by one visible height.
        this.scrollUp();
    }

    public final void onFocus() {
        this.activateCurrent();
    }

    /**
     * Key up and key down are forwarded to the page's own scroll-into-view logic, upward and
     * downward respectively.
     */
    public final void onKeyUp() {
        this.activateCurrent();
    }

    public final void onKeyDown() {
        this.deactivateCurrent();
    }

    public final void onKeyRelease() {
        this.deactivateCurrent();
    }

    /**
     * Locks the page's component list while reading it. Returns the selected component only when
     * its moveFocusRight returns true; returns null when nothing is selected or the call returns
     * false.
     */
    private Message getFocusedItem() {
        Page page;
        synchronized ((page = this.getCurPage()).components) {
            if (page.selectedIndex >= 0 && page.components.elementAt(page.selectedIndex) != null
                    && ((Message) page.components.elementAt(page.selectedIndex)).moveFocusRight()) {
                return (Message) page.components.elementAt(page.selectedIndex);
            }
            return null;
        }
    }

    public final void onShow() {
    }

    public final void onEnter() {
    }

    public final void onExit() {
    }

    /**
     * Must run before currentIndex changes, so the image holds the page being left. The page is
     * drawn at its own origin into a screen-sized image, with no scroll or header offset.
     */
    private void captureSnapshot() {
        Page page = this.getCurPage();

        slideImage = Image.createImage(screenWidth, screenHeight);
        Graphics g;
        (g = slideImage.getGraphics()).setColor(page.backgroundColor);
        g.fillRect(0, 0, slideImage.getWidth() - 1, slideImage.getHeight() - 1);
        page.paint(g);
    }

    /**
     * Moves one stack to the right, with the new page sliding in from the right. At the last stack
     * nothing moves, but a repaint is still requested.
     */
    public final void showNextPage() {
        if (currentIndex < stacks.size() - 1) {
            this.captureSnapshot();
            ++currentIndex;
            slideOffset = screenWidth;
        }
        repaintNeeded = true;
    }

    /**
     * Moves one stack to the left, with the new page sliding in from the left. At index 0 nothing
     * moves, but a repaint is still requested.
     */
    public final void showPrevPage() {
        if (currentIndex > 0) {
            this.captureSnapshot();
            --currentIndex;
            slideOffset = -screenWidth;
        }
        repaintNeeded = true;
    }

    public final void invalidate() {
        repaintNeeded = true;
    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    public final void onPageDown() {
        this.scrollDown();
    }

    /** The left soft key by keyboard, as on the pointer path: the page's action or the menu. */
    public final void onSelect() {
        this.loadCurrentPage();
    }

    /** The right soft key: the page's back action, or back one page. */
    public final void onBack() {
        this.reloadPage();
    }

    /**
     * @param event - событие
     * @return true если объект это обработал
     */
    public final boolean handleEvent(Stamp event) {
        // An expanded popup takes every event. Otherwise the hot bar gets the first chance, then
        // the switch on the event type; types the switch does not finish go to the page.
        boolean handled = false;

        Page page = this.getCurPage();

        if (popupMenu != null && popupMenu.expanded) {
            popupMenu.handleEvent(event);
            handled = true;
        } else {
            if (HotBar.handlePointer(event)) {
                return true;
            }

            switch (event.type) {
                case 1:
                case 6:
                    if (this.hasPanel()) {
                        return activePanel.handleEvent(event);
                    }
                    break;
                case 3:
                    // While busy, the right soft key cancels: the sending flag is cleared, the
                    // screen is reset, and the key counts as handled.
                    if (!this.hasPanel() && this.busy && event.secondValue == Config.keyRightSoft) {
                        PacketSender.sending = false;
                        this.refresh();
                        return true;
                    }

                    // With the panel open, the panel takes the key and false is returned.
                    if (this.hasPanel()) {
                        activePanel.handleEvent(event);
                        return handled;
                    }

                    // Keys other than the two soft keys go straight to the page. A soft key goes
                    // to the page first and, if the page does not consume it, to handleCommand
                    // with the key and its third value; either way false is returned.
                    if (event.secondValue != Config.keyLeftSoft && event.secondValue != Config.keyRightSoft
                        || popupMenu != null && popupMenu.expanded) {
                        return page.handleEvent(event);
                    }

                    if (!page.handleEvent(event)) {
                        this.handleCommand(event.secondValue, event.thirdValue);
                    }

                    return handled;
                case 4:
                    if (!(handled = page.handleEvent(event))) {
                        // LEFT and RIGHT that the page does not consume move to the previous and
                        // next stack.
                        if (event.thirdValue == Canvas.LEFT) {
                            this.showPrevPage();
                            return true;
                        }

                        if (event.thirdValue == Canvas.RIGHT) {
                            this.showNextPage();
                            return true;
                        }
                    }

                    return handled;
                case 5:
                    // LEFT toggles the overlay when Belrivex.overlayToggle is set. Every other
                    // event of this type goes to the page.
                    if (event.thirdValue == Canvas.LEFT && Belrivex.overlayToggle) {
                        MainCanvas.overlayActive = !MainCanvas.overlayActive;
                        MainCanvas.applyOverlay();
                        return handled;
                    }

                    return page.handleEvent(event);
                case 7: {
                    // press on the scrollbar area
                    if (event.secondValue >= getScrollBarX()) {
                        int barY = this.getScrollPixel();
                        int barHeight = this.getThumbSize();
                        // A press above the thumb pages up and a press below it pages down. A
                        // press on the thumb starts a drag that remembers the grab point: with the
                        // thumb at 170, a press at 180 gives dragOffset 10.
                        if (event.thirdValue < barY) {
                            this.scrollPage(true);
                            return handled;
                        }

                        if (event.thirdValue > barY + barHeight) {
                            this.scrollPage(false);
                            return handled;
                        }

                        dragOffset = event.thirdValue - barY;
                        return handled;
                    }

                    // Every press outside the scrollbar records the touch point, so a later type 8
                    // event can recognise a swipe.
                    boolean pressed = false;
                    this.touchX = event.secondValue;
                    this.touchY = event.thirdValue;
                    int contentHeight = Screen.getBottom();
                    if (this.hasPanel()) {
                        pressed = activePanel.handleEvent(event);
                    } else if (event.thirdValue > contentHeight) {
                        // press on the softkey bar
                        if (event.secondValue > 0 && event.secondValue < 1 + MainCanvas.measureText(this.getLeftText(), MainCanvas.getFontBySize(true))) {
                            // The left key's hit area is the left label's width plus one pixel;
                            // the right key's starts at the right label's aligned x. Any press on
                            // the bar counts as consumed.
                            this.loadCurrentPage();
                        } else if (event.secondValue >= MainCanvas.rightAlignX(this.getRightText())) {
                            this.reloadPage();
                        }
                        pressed = true;
                    } else if (event.thirdValue > this.getContentOffset()) {
                        pressed = this.getCurPage().handleEvent(event);
                    }
                    return pressed;
                }
                case 8: {
                    // Horizontal distance a swipe must exceed; a width of 240 gives 24 pixels.
                    int threshold = screenWidth / 10;
                    // While the thumb is being dragged, the scroll follows the finger minus the
                    // grab point. With dragOffset 10, a drag to y 230 calls scrollTo(220).
                    if (dragOffset >= 0) {
                        this.scrollTo(event.thirdValue - dragOffset);
                        repaintNeeded = true;
                        return handled;
                    }

                    // A swipe has vertical drift under 4 pixels and a horizontal move past the
                    // threshold. A rightward swipe shows the previous stack, a leftward one the
                    // next; the newly shown page's pressX and this touchX are reset to -1, so the
                    // gesture cannot switch again.
                    if (Math.abs(event.thirdValue - touchY) < 4 && this.touchX >= 0 && event.secondValue - this.touchX > threshold) {
                        this.showPrevPage();
                        this.getCurPage().pressX = -1;
                        this.touchX = -1;
                        return true;
                    }

                    if (Math.abs(event.thirdValue - touchY) < 4 && this.touchX >= 0 && event.secondValue - this.touchX < -threshold) {
                        this.showNextPage();
                        this.getCurPage().pressX = -1;
                        this.touchX = -1;
                        return true;
                    }

                    return page.handleEvent(event);
                }
                case 9: {
                    // Release ends any thumb drag. It reaches the page only strictly inside the
                    // content area, between the bars and the bottom of the visible area.
                    dragOffset = -1;
                    boolean released = false;
                    int bottom = this.getContentOffset() + this.updateHeight();
                    if (this.hasPanel()) {
                        released = activePanel.handleEvent(event);
                    } else if (event.thirdValue <= bottom && event.thirdValue > this.getContentOffset() && event.thirdValue < bottom) {
                        released = this.getCurPage().handleEvent(event);
                    }

                    return released;
                }
                default:
                    break;
            }

            // Events the switch does not settle, such as types 1 and 6 with no panel open and
            // unlisted types, go to the page.
            handled = page.handleEvent(event);
        }

        return handled;
    }

    /**
     * Moves down one visible height, stopping where the last screen of content sits at the bottom.
     * With content 1000 and view 260, scrollY 0 becomes 260 and 520 becomes 740. Content that fits
     * sets scrollY to 0.
     */
    private void scrollDown() {
        Page page = this.getCurPage();
        int visible;
        if ((visible = this.updateHeight()) < page.contentHeight) {
            if (page.scrollY + visible >= page.contentHeight - visible) {
                page.scrollY = page.contentHeight - visible;
            } else {
                page.scrollY += visible;
            }
        }

        if (page.scrollY > 0) {
            visible = this.updateHeight();
        }

        if (visible < page.contentHeight) {
            if (page.scrollY + visible >= page.contentHeight - visible) {
                page.scrollY = page.contentHeight - visible;
            }
        } else {
            page.scrollY = 0;
        }

    }

    /**
     * Moves up one visible height without going below 0; for example, scrollY 100 with view 260
     * gives 0.
     */
    private void scrollUp() {
        Page page = this.getCurPage();
        int visible = this.updateHeight();
        if (page.scrollY >= visible) {
            page.scrollY -= visible;
        } else {
            page.scrollY = 0;
        }
    }

    private void activateCurrent() {
        Page page;
        if ((page = this.getCurPage()) == null) {
            return;
        }

        page.scrollIntoViewUp();
    }

    private void deactivateCurrent() {
        Page page;
        if ((page = this.getCurPage()) == null) {
            return;
        }

        page.scrollIntoViewDown();
    }

    public final void addWebPage(Page page) {
        if (!page.prepared) {
            page.prepare();
        }

        // The stack to join comes from history, or is the selected stack when history is empty.
        Vector stack = null;
        try {
            if (stacks.size() == 0) {
                stacks.addElement(new Vector(5));
            }

            stack = this.popHistory();
            Page last;
            // The top page of that stack is removed when the new page is not enabled and either
            // that top page is not visible or the new page has showHints. The removal stays even
            // if a later branch places the new page elsewhere.
            if ((last = stack == null ? this.getCurPage() : (stack.size() > 0 ? (Page) stack.lastElement() : null)) != null && (!last.visible || page.showHints) && !page.enabled) {
                stack.removeElementAt(stack.size() - 1);
            }
        } catch (Exception ex) {
            MainCanvas.addDialog(Lang.getString(Lang.errorTitle), "Ошибка в addWebPage():\n" + ex.toString(), (byte) 1);
        }

        switch (page.pageType) {
            // This branch adds the page only when its service needs login. An enabled page gets a
            // new stack appended at the end and selected; any other page replaces or joins the top
            // of the selected stack. If the service needs no login, nothing is added.
            case 2: {
                ServiceCard.setCurrentService(page.flags);
                if (ServiceCard.getCurrent().needsLogin()) {
                    PageStack pageStack = MainCanvas.pageStack;
                    if (page.enabled) {
                        Vector newStack;
                        (newStack = new Vector(5)).addElement(page);
                        pageStack.stacks.addElement(newStack);
                        pageStack.currentIndex = pageStack.stacks.size() - 1;
                    }
                    else {
                        Vector current = (Vector) pageStack.stacks.elementAt(pageStack.currentIndex);
                        if (page.showHints) {
                            current.setElementAt(page, current.size() - 1);
                        } else {
                            current.addElement(page);
                        }
                    }
                    // Arms tick with the page's blob when its anchor is positive; otherwise any
                    // earlier pending page is dropped.
                    if (page.anchor > 0 && page.blob != null) {
                        pageStack.setPendingPage(page);
                    } else {
                        pageStack.clearPending();
                    }

                    this.refresh();
                }
                break;
            }
            default: {
                // A non-empty stack reached while the home stack is selected is discarded, so the
                // page opens a new stack instead of piling onto home.
                if (stack != null && stacks.size() > 0 && stack.size() > 0 && currentIndex == stacks.size() - 1) {
                    stack = null;
                }
                PageStack pageStack = MainCanvas.pageStack;
                Vector target = stack;
                try {
                    // A stack from history that is no longer in stacks is not used.
                    if (pageStack.stacks.indexOf(target) < 0) {
                        target = null;
                    }

                    // A page that is not enabled joins the target stack, and that stack becomes
                    // selected.
                    if (!page.enabled && target != null) {
                        target.addElement(page);
                        int index;
                        if ((index = pageStack.stacks.indexOf(target)) < 0) {
                            pageStack.stacks.insertElementAt(target, pageStack.stacks.size() - 1);
                            pageStack.currentIndex = pageStack.stacks.size() - 2;
                        } else {
                            pageStack.currentIndex = index;
                        }
                    } else {
                        // An enabled page, or one with no usable target, gets a new stack inserted
                        // just before the home stack and selected. For example, stacks A, H become
                        // A, N, H with currentIndex 1.
                        Vector newStack;
                        (newStack = new Vector(5)).addElement(page);
                        pageStack.stacks.insertElementAt(newStack, pageStack.stacks.size() - 1);
                        pageStack.currentIndex = pageStack.stacks.size() - 2;
                    }

                    if (page.anchor > 0 && page.blob != null) {
                        pageStack.setPendingPage(page);
                        break;
                    }
                    pageStack.clearPending();
                    break;
                } catch (Exception ex) {
                    MainCanvas.addDialog(Lang.getString(Lang.errorTitle), "Ошибка в setWebPage():\n" + ex.toString(), (byte) 1);
                    break;
                }
            }
        }

        // Runs after either branch, whether or not the page was added.
        MainCanvas.onPageShown((int) page.pageType);
    }

    /**
     * With all set, the selected stack's first page is inspected; otherwise its top page. With no
     * pages nothing happens.
     */
    public final void popPage(boolean all) {
        this.getCurPage();
        int index = all ? 0 : this.getPageCount() - 1;
        if (this.getPageCount() <= 0) {
            // страниц нет, смотреть нечего
            return;
        }

        Vector stack;
        Page page = (Page) (stack = (Vector) stacks.elementAt(currentIndex)).elementAt(index);
        // When the current page has logging set, its scroll position is written to the Options
        // store.
        if (this.getCurPage().logging) {
            Dialogs.writeInt("Options", 15, this.getCurPage().scrollY);
        }

        // A type 2 page switches to a ListScreen and refreshes its service's login state. Any
        // other page is prepared if needed and the screen is reset.
        switch (page.pageType) {
            case 2: {
                MainCanvas.setCurrentScreen(new ListScreen());
                ServiceCard.setCurrentService(page.flags);
                ServiceCard.getCurrent().updateNeedsLogin();
                busy = false;
                break;
            }
            default:
                if (!page.prepared) {
                    page.prepare();
                }

                this.refresh();
                break;
        }

        // With all set, only the first stack is kept and only its first page; history is left
        // unchanged.
        if (all) {
            currentIndex = 0;
            stacks.setSize(1);
            Vector first;
            (first = (Vector) stacks.elementAt(currentIndex)).setSize(1);
            return;
        }
        // On a stack other than home, the top page is popped. If it was the last page there, the
        // whole stack is removed from stacks and history and the previous stack is selected. On
        // the home stack nothing is removed.
        if (currentIndex < stacks.size() - 1) {
            if (stack.size() > 1) {
                stack.removeElementAt(stack.size() - 1);
                return;
            }
            Vector removed = (Vector) stacks.elementAt(currentIndex);
            stacks.removeElementAt(currentIndex);
            history.removeElement(removed);
            --currentIndex;
        }
    }

    /** A reply has been handled (or a request cancelled): the busy state ends, the screen redraws. */
    public static void refresh() {
        Screen.reset();
    }

    /** Shows the home stack, the last one. */
    public final void goHome() {
        currentIndex = stacks.size() - 1;
        repaintNeeded = true;
    }

    /**
     * Selects the first component of the current page; a current page is required.
     */
    public final void clearCurrentPage() {
        Page page;
        (page = this.getCurPage()).selectFirst();
    }

    /**
     * Every page of every stack gets the command through handleCommand, not only the visible one.
     */
    public final void broadcast(int eventType, String data) {
        for (int stackIndex = 0; stackIndex < stacks.size(); ++stackIndex) {
            Vector stack = (Vector) stacks.elementAt(stackIndex);

            for (int pageIndex = 0; pageIndex < stack.size(); ++pageIndex) {
                Page page;
                (page = (Page) stack.elementAt(pageIndex)).handleCommand(eventType, data);
            }
        }

    }
}
