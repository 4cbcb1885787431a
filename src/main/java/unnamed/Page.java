/*
 * Holds one screen page. A stream of tagged records fills its settings and a flat Vector of
 * components. prepare() lays those components out in rows and sets contentHeight. paint() draws
 * the components that intersect the window from scrollY to scrollY plus the view height, and draws
 * the selected one last. handleEvent routes key events through the static navigate methods, which
 * nested ListStorage containers share, and routes pointer events through hit tests in page
 * coordinates. Navigation mostly sets scrollVelocity rather than scrollY, and update() turns that
 * velocity into scroll steps over time, so scrolling only moves while update is called.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class Page implements ListStorage {

    /**
     * Horizontal tolerance, in pixels, between press and release for a release to count as a tap
     * in handleEvent; the vertical tolerance there is a fixed 4.
     */
    private static final byte DRAG_THRESHOLD = 10;
    /**
     * Pixel distance that one navigation step adds to or sets on scrollVelocity; update() consumes
     * it at Config.scrollSpeed. The scrollIntoView methods turn a velocity larger than one step
     * into exactly two steps.
     */
    private static final int SCROLL_STEP = 40;
    public boolean visible = true;
    /**
     * When true, update() records scrollY through Dialogs.writeInt after every scroll step.
     */
    public boolean logging = false;
    public boolean showHints = false;
    public boolean enabled = false;
    public MenuItem header = null;
    /**
     * Set by tag -89 in parse; if the stream has none, parse puts the page stack's default menu
     * here.
     */
    public MenuItem root = null; // Root menu
    /**
     * update, drag handling and onChildResized keep it at 0 or above, and at or below
     * contentHeight minus the view height.
     */
    public int scrollY = 0; //смещение текущей позиции обзора страницы
    /**
     * Positive scrolls down and negative scrolls up; the magnitude is the pixels still to travel,
     * and update() moves it toward zero.
     */
    public int scrollVelocity; // velocity of the scrolling
    /**
     * Set by prepare() to the last row's bottom plus 3; onChildResized adjusts it when an item
     * changes height.
     */
    public int contentHeight = 0; // full height of the page
    public long minTime = Long.MAX_VALUE;
    /**
     * Index into components of the focused item, -1 for none; prepare() picks the first focusable
     * item when it is -1.
     */
    public int selectedIndex = -1;
    public String caption;
    public String title;
    public byte[] rawData;
    public byte[] extraData;
    /**
     * LEFT or RIGHT key code held from a type 1 event on a container, or 0 when none is held.
     */
    private int pendingKey = 0;
    private int wrapWidth;
    public String name = null;
    /**
     * Default colour; tag 50 in parse replaces it with an int read from the stream.
     */
    public int backgroundColor = ColorSchemes.getColor(50);
    /**
     * Top-level items in display order; layout, painting, navigation and hit tests all follow this
     * order, and additions and most traversals lock on this Vector.
     */
    public final Vector components = new Vector();
    /**
     * prepare() sets this true; relayout and replaceComponent clear it before calling prepare()
     * again.
     */
    public boolean prepared = false;
    public byte pageType;
    public byte flags = 0;
    public int anchor = 0;
    public byte[] blob = null;
    /**
     * Screen that supplies the view height and visibility tests; isVisible falls back to the
     * current screen when this is null.
     */
    public Screen layout = null;
    /**
     * Pointer state is -1 between gestures; a type 7 event sets all four fields, and type 9 resets
     * dragStart and lastDragY so drags stop until the next press.
     */
    private int dragStart = -1;
    private int lastDragY = -1;
    private int pressY = -1;
    public int pressX = -1;

    /**
     * Uses page type 1 and no flags.
     */
    public Page(String name) {
        this(name, (byte) 1, (byte) 0);
    }

    /**
     * The layout screen is taken from MainCanvas.pageStack as it is at construction time.
     */
    public Page(String name, byte pageType, byte flags) {
        // Row wrap limit used by prepare(), equal to getChildWidth().
        wrapWidth = Screen.screenWidth - 6;
        this.pageType = pageType;
        this.name = name;
        this.flags = flags;
        layout = MainCanvas.pageStack;
    }

    /**
     * Reads tag bytes until a zero tag, and each tag's payload is read right after it. An
     * exception stops the loop and shows an error dialog. Execution still falls through to install
     * a default root menu, reset Screen and flush image requests, so a partly read page keeps what
     * it loaded.
     */
    public final void parse(DataInputStream in) {
        byte tag = 0;
        try {
            while ((tag = in.readByte()) != 0) {
                Message msg = null;
                switch (tag) {
                    // Tags 19 to 21 each carry one byte; only a positive value means true.
                    case 19:
                        visible = in.readByte() > 0;
                        break;
                    case 20:
                        logging = in.readByte() > 0;
                        break;
                    case 21:
                        enabled = in.readByte() > 0;
                        break;
                    // A short count is followed by that many components; parseComponent returns
                    // null for unknown types and for type 21, which goes to MainCanvas.overlay, so
                    // those are not added.
                    case -122: {
                        // A zero or negative count reads no components.
                        int count = in.readShort();
                        for (int i = 0; i < count; i++)
                            if ((msg = parseComponent(in, this)) != null) {
                                addComponent(msg);
                                msg = null;
                            }
                        // The page's radio groups are its own: a later page starts new ones.
                        for (int i = 0; i < components.size(); i++)
                            if (components.elementAt(i) instanceof MenuCheckBox)
                                ByteSingleton.remove(((MenuCheckBox) components.elementAt(i)).getGroupIndex());

                        break;
                    }

                    case 50:
                        backgroundColor = in.readInt();
                        break;

                    case 65:
                        name = in.readUTF();
                        break;

                    // Tags 24 and 63 are read and dropped so that the following tags stay aligned.
                    case 24:
                        in.readByte();
                        break;

                    case 63:
                        in.readInt();
                        break;

                    // Each -89 record builds a new root from the stream, replacing any earlier
                    // one.
                    case -89: {
                        MenuItem menu = new MenuItem("root");
                        menu.loadChildren(in);
                        root = menu;
                        break;
                    }
                    // Any other tag is passed to Message.skipParam so its payload is consumed;
                    // an unknown tag that is not consumed there would misalign the rest of the
                    // stream.
                    default:
                        Message.skipParam(tag, in);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MainCanvas
                    .addDialog(
                            Lang.getString(Lang.errorTitle),
                            "Ошибка в page.parse:\n" + e.toString()
                    );
        }
        // Runs after a read error too, so root is filled even when the stream broke off.
        if (root == null)
            root = MainCanvas.pageStack.createDefaultMenu();

        Screen.reset();
        // The page's image requests go out now.
        Belrivex.images.requestFlush();
    }

    /**
     * Reads one type byte and builds the matching component, which then loads its own payload from
     * the same stream. Type 9 and unknown types consume only the type byte and give null. An error
     * is printed and shown in a dialog that names the type byte, and whatever item was built
     * before the error is still returned.
     */
    public final static Message parseComponent(DataInputStream dis,
                                                ListStorage owner) {
        Message newItem = null;
        byte itemType = 0;

        try {
            switch (itemType = dis.readByte()) {
                // Types 12 and 6 both build a MenuCheckBox.
                case 12:
                case 6:
                    newItem = new MenuCheckBox(owner);
                    newItem.load(dis);
                    break;

                case 11:
                    newItem = new NumberRow(owner);
                    newItem.load(dis);
                    break;

                case 5:
                    newItem = new EditField(owner);
                    newItem.load(dis);
                    break;

                case 18:
                    newItem = new ProgressItem(owner);
                    newItem.load(dis);
                    break;

                case 17:
                    newItem = new GaugeItem(owner);
                    newItem.load(dis);
                    break;

                case 7: {
                    newItem = new SliderItem(owner);
                    newItem.load(dis);
                    break;
                }

                case 19:
                    newItem = new TickerItem(owner);
                    newItem.load(dis);
                    break;

                case 20:
                    newItem = new ChoiceItem(owner);
                    newItem.load(dis);
                    break;

                case 3: {
                    newItem = new LinkText(owner);
                    newItem.load(dis);
                    break;
                }

                case 2:
                    newItem = new TextItem(owner);
                    newItem.load(dis);
                    break;

                // The ScrollMenu becomes the canvas overlay and is laid out at once instead of
                // joining the page, so null goes back to the caller.
                case 21:
                    newItem = new ScrollMenu(owner);
                    newItem.load(dis);
                    MainCanvas.overlay = (ScrollMenu) newItem;
                    MainCanvas.overlay.relayout();
                    newItem = null;
                    break;

                case 22:
                    newItem = new ActionButton(owner);
                    newItem.load(dis);
                    break;

                case 10:
                    newItem = new MenuSpacer(owner);
                    newItem.load(dis);
                    break;

                case 15:
                    newItem = new Metrics(owner);
                    newItem.load(dis);
                    break;

                case 4: {
                    newItem = new FieldEditor(owner);
                    newItem.load(dis);
                    break;
                }

                case 1: {
                    newItem = new TextField(owner);
                    newItem.load(dis);
                    break;
                }

                case 16:
                    newItem = new MarqueeItem(owner);
                    newItem.load(dis);
                    break;

                case 14:
                    newItem = new ImageItem(owner);
                    newItem.load(dis);
                    break;

                case 8:
                    newItem = new MenuCommand(owner);
                    newItem.load(dis);
                    break;

                case 13:
                    newItem = new Bubble(owner);
                    newItem.load(dis);
                    break;

                // Type 9 is recognised but yields no component.
                case 9:
                default:
                    newItem = null;
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            MainCanvas.addDialog(
                    Lang.getString(Lang.errorTitle),
                    "parseComponent("
                            + itemType
                            + "):\n"
                            + e.toString()
            );
        }
        return newItem;
    }

    /**
     * Every added component is re-owned by this page, because navigation calls owner.isVisible and
     * owner.getWidth on it.
     */
    public final void addComponent(Message msg) {
        // The lock keeps the add from interleaving with prepare, paint and the other synchronized
        // traversals of the list.
        synchronized (components) {
            msg.owner = this;
            components.addElement(msg);
        }
    }

    public final String toString() {
        return "[" + pageType + "] " + name;
    }

    /**
     * While Screen.busy is set, returns the loading caption. Otherwise returns the focused leaf's
     * value text, falling back to title, and returns null when both are null.
     */
    public final String getCaption() {
        String caption_ = null;
        if (Screen.busy) {
            return Lang.getString(Lang.loadingCaption);
        }
        Message msg = getCurrentMessage();
        if (msg != null) {
            caption_ = msg.getValueText();
        }
        if ((caption_ == null) && (title != null)) {
            caption_ = title;
        }
        return caption_;
    }

    /**
     * Called when a component's height changes. If the component is not the last, every later
     * component moves by shiftBy so that the gap below it stays 3 pixels, and contentHeight grows
     * by the same amount. If it is the last, contentHeight is recomputed from its bottom. Example:
     * msg.y 10, new height 50 and next item at 45 give shiftBy 10+50-45+3 = 18.
     */
    public final void onChildResized(Message msg) {
        int itemIndex = components.indexOf(msg);
        int itemHeight = msg.getContentHeight();
        if (itemIndex < components.size() - 1) {
            Message nextItem = (Message) components.elementAt(itemIndex + 1);
            int shiftBy = msg.y + itemHeight - nextItem.y + 3;
            for (int i = itemIndex + 1; i < components.size(); i++) {
                Message followingItem = (Message) components.elementAt(i);
                followingItem.shiftY(shiftBy);
            }
            contentHeight += shiftBy;
        } else {
            contentHeight = (msg.y + msg.getContentHeight() + 3);
        }
        // Scrolling is adjusted only when the item fits in the view. The item's top is kept on
        // screen, then its bottom, then scrollY is clamped so the view does not pass the content
        // end. Example: view 200, item y 300, height 50 and scrollY 0 give scrollY 300-200+50+3 =
        // 153.
        int viewHeight = layout.computeScrollHeight();
        if (itemHeight < viewHeight) {
            if (scrollY > msg.y)
                scrollY = msg.y;
            if (msg.y + itemHeight - scrollY > viewHeight) {
                scrollY = msg.y - viewHeight + itemHeight + 3;
            }
            if ((scrollY + viewHeight > contentHeight)
                    && (viewHeight < contentHeight))
                scrollY = contentHeight - viewHeight;
        }
    }

    /**
     * Restoring selectedIndex undoes the first-focusable choice that prepare() makes when the
     * index was -1, so a page with no focus stays without focus.
     */
    public final synchronized void relayout() {
        prepared = false;
        int savedIndex = selectedIndex;
        int savedScrollY = scrollY;
        prepare();
        selectedIndex = savedIndex;
        scrollY = savedScrollY;
    }

    /**
     * Converts page coordinates to view coordinates by subtracting scrollY, then asks the layout
     * screen whether that span is shown.
     */
    public final boolean isVisible(int minY, int maxY) {
        if (layout == null)
            layout = MainCanvas.getCurrentScreen();
        return layout.contains(minY - scrollY, maxY - scrollY);
    }

    /**
     * Descends through nested containers to the focused leaf. An out-of-range selectedIndex,
     * including -1, makes elementAt throw, and the catch turns that into null.
     */
    public final Message getCurrentMessage() {
        try {
            Message msg = (Message) components.elementAt(selectedIndex);
            if (!(msg instanceof ListStorage)) return msg;
            return ((ListStorage) msg).getCurrentMessage();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The static navigate methods call getPage on their container to reach scrollY and
     * scrollVelocity; for the page itself that is this object.
     */
    public final Page getPage() {
        return this;
    }

    /**
     * The navigate* methods call it through ListStorage to move focus.
     */
    public final void select(int index) {
        selectedIndex = index;
    }

    /**
     * Depth-first search on the index field. Each item is tested before its children are searched,
     * and the first match at any depth ends the search. Any exception gives null.
     */
    public final Message getMessage(int id) {
        try {
            for (int i = 0; i < components.size(); i++) {
                Message item = (Message) components.elementAt(i);
                if (item.index == id) return item;
                if (item instanceof ListStorage) {
                    Message item2 = ((ListStorage) item).getMessage(id);
                    if (item2 != null) return item2;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Selects the first focusable component; selectLast() below selects the last. Scrolling down
     * into a nested container calls selectFirst and scrolling up calls selectLast, so focus enters
     * at the near edge.
     */
    public final void selectFirst() {
        synchronized (components) {
            for (int i = 0; i < components.size(); i++)
                if (((Message) components.elementAt(i)).isFocusable()) {
                    selectedIndex = i;
                    break;
                }

        }
    }

    /**
     * Like selectFirst, leaves selectedIndex unchanged when no component is focusable.
     */
    public final void selectLast() {
        synchronized (components) {
            for (int i = components.size() - 1; i >= 0; i--)
                if (((Message) components.elementAt(i)).isFocusable()) {
                    selectedIndex = i;
                    break;
                }

        }
    }

    public final void refresh() {
        layout.onRefresh(this);
    }

    /**
     * Only the components write here, in list order; the page adds no count or tags of its own.
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        for (int i = 0; i < components.size(); i++) {
            Message msg = (Message) components.elementAt(i);
            msg.writeTo(out);
        }
    }

    /**
     * Picks a target: the previous focusable item when the selection is on screen, otherwise the
     * last focusable item overlapping the view. With no target, or a target wholly above the view,
     * the page only scrolls up one step. Otherwise the target is selected, a container entering at
     * its last child, and if its top is above the view the page scrolls to bring that top in, or
     * one step when the item is taller than the view.
     */
    public final void scrollIntoViewUp() {
        int viewHeight = layout.computeScrollHeight();
        int targetIndex;
        if (hasVisibleSelected()) targetIndex = findPrevSelectable();
        else targetIndex = findLastVisibleAt(scrollY, viewHeight);
        synchronized (components) {
            if (targetIndex == -1) {
                if (scrollY > 0) {
                    scrollVelocity = -SCROLL_STEP;
                    if (scrollY <= 0) scrollY = 0;
                }
            } else {
                Message item = (Message) components.elementAt(targetIndex);
                if (item.y + item.getContentHeight() < scrollY) {
                    if (scrollY > 0) {
                        scrollVelocity = -SCROLL_STEP;
                        if (scrollY <= 0) scrollY = 0;
                    }
                } else {
                    selectedIndex = targetIndex;
                    if (item instanceof ListStorage) {
                        ((ListStorage) item).selectLast();
                    }
                    MainCanvas.setBlockTimer();
                    if (item.y < scrollY) {
                        if (item.getContentHeight() < getViewHeight()) {
                            // Example: item.y 100 and scrollY 160 give -63; the clamp below then
                            // makes it -80, because 63 exceeds one step.
                            scrollVelocity = item.y - scrollY - 3;
                        } else scrollVelocity = -SCROLL_STEP;
                    }
                }
                // Any upward velocity larger than one step becomes exactly two steps up.
                if (-scrollVelocity > SCROLL_STEP) scrollVelocity = -SCROLL_STEP * 2;
            }
        }
    }

    /**
     * Targets the next focusable item when the selection is on screen, else the first focusable
     * item overlapping the view. If there is no target or it starts below the view, the page
     * scrolls one step when the content is taller than the view, and scrollY is pulled back inside
     * the content. In that case the next focusable item is selected only when nothing was selected
     * or it ends inside the view. Otherwise the target is selected, a container entering at its
     * first child, and the page scrolls by the item's height when its bottom is hidden and it
     * fits.
     */
    public final void scrollIntoViewDown() {
        int viewHeight = layout.computeScrollHeight();
        int targetIndex;
        if (hasVisibleSelected()) targetIndex = findNextSelectable();
        else targetIndex = findVisibleAt(scrollY, viewHeight);
        synchronized (components) {
            if (targetIndex == -1 || ((Message) components.elementAt(targetIndex)).y >= scrollY + viewHeight) {
                if (viewHeight < contentHeight) {
                    scrollVelocity = SCROLL_STEP;
                }
                if ((scrollY + viewHeight > contentHeight) && (viewHeight < contentHeight)) {
                    scrollY = contentHeight - viewHeight;
                }
                targetIndex = findNextSelectable();
                if (targetIndex != -1
                        && (selectedIndex == -1 || ((Message) components.elementAt(targetIndex)).y
                        + ((Message) components.elementAt(targetIndex)).getContentHeight() <= scrollY + viewHeight)) {
                    selectedIndex = targetIndex;
                    MainCanvas.setBlockTimer();
                }
            } else {
                Message item = (Message) components.elementAt(targetIndex);
                selectedIndex = targetIndex;
                if (item instanceof ListStorage) {
                    ((ListStorage) item).selectFirst();
                }
                MainCanvas.setBlockTimer();
                if (item.y + item.getContentHeight() > scrollY + viewHeight) {
                    viewHeight = getViewHeight();
                    if (item.y + item.getContentHeight() > scrollY + viewHeight) {
                        if (item.getContentHeight() < getViewHeight()) {
                            scrollVelocity = item.getContentHeight();
                        }
                        // A velocity above one step becomes two steps; an item height of 60 thus
                        // becomes 80.
                        if (scrollVelocity > SCROLL_STEP) scrollVelocity = SCROLL_STEP * 2;
                    }
                }
            }
        }
    }

    public final int getViewHeight() {
        return layout.computeScrollHeight();
    }

    /**
     * True when selectedIndex is set and the selected item's span from y to y plus height overlaps
     * the view from scrollY to scrollY plus the view height.
     */
    private boolean hasVisibleSelected() {
        boolean flag = false;
        synchronized (components) {
            if (selectedIndex >= 0
                    && ((Message) components.elementAt(selectedIndex)).y
                    + ((Message) components.elementAt(selectedIndex)).getContentHeight() > scrollY
                    && ((Message) components.elementAt(selectedIndex)).y < scrollY
                    + getViewHeight())
                flag = true;
        }
        return flag;
    }

    /**
     * Scans forward from the item after the selection, starting at 0 when selectedIndex is -1,
     * skipping null and unfocusable items; returns -1 if none is left.
     */
    private int findNextSelectable() {
        if (components.size() > 0) {
            boolean found = false;
            int i = selectedIndex + 1;
            synchronized (components) {
                while (i < components.size() && !found) {
                    Message item = (Message) components.elementAt(i);
                    if (item != null && item.isFocusable())
                        found = true;
                    else
                        i++;
                }

            }
            if (found)
                return i;
        }
        return -1;
    }

    /**
     * Returns the first focusable component in list order whose vertical span overlaps the window
     * of the given height starting at minY, or -1.
     */
    private int findVisibleAt(int minY, int viewHeight) {
        if (components.size() > 0) {
            boolean found = false;
            int i = 0;
            synchronized (components) {
                while (i < components.size() && !found) {
                    Message item = (Message) components.elementAt(i);
                    if (item.y + item.getContentHeight() > minY && item.y < minY + viewHeight && item.isFocusable())
                        found = true;
                    else
                        i++;
                }
            }
            if (found)
                return i;
        }
        return -1;
    }

    /**
     * Scans backward from the item before the selection; with selectedIndex 0 or -1 the start is
     * below 0 and the result is -1.
     */
    private int findPrevSelectable() {
        if (components.size() > 0) {
            boolean found = false;
            int i = selectedIndex - 1;
            synchronized (components) {
                while (i >= 0 && !found) {
                    Message item = (Message) components.elementAt(i);
                    if (item != null && item.isFocusable())
                        found = true;
                    else
                        i--;
                }

            }
            if (found)
                return i;
        }
        return -1;
    }

    /**
     * Same test as findVisibleAt but searching from the end, so it returns the last overlapping
     * focusable item.
     */
    private int findLastVisibleAt(int minY, int viewHeight) {
        if (components.size() > 0) {
            boolean found = false;
            int i;
            synchronized (components) {
                i = components.size() - 1;
                while (i >= 0 && !found) {
                    Message item = (Message) components.elementAt(i);
                    if (item.y + item.getContentHeight() > minY && item.y < minY + viewHeight && item.isFocusable())
                        found = true;
                    else
                        i--;
                }

            }
            if (found)
                return i;
        }
        return -1;
    }

    /**
     * Dispatches a Stamp by type. Types 1, 4, 6 and 3 carry a key code in thirdValue and feed the
     * navigate methods. Type 7 starts a pointer gesture, 8 moves it and 9 ends it, with
     * secondValue as x and thirdValue as screen y. Any other type goes to the selected component.
     * Exceptions are printed, and the result reached so far is returned.
     */
    public final boolean handleEvent(Stamp stamp) {
        Screen current = MainCanvas.getCurrentScreen();
        boolean result = false;
        try {
            // Converts screen y to page y: subtract the area above the page, which is the
            // PageStack content offset or the screen's view height for other screens, then add
            // scrollY. Example: y 120, offset 20 and scrollY 300 give 400.
            int localY = stamp.thirdValue - (current instanceof PageStack ? ((PageStack) current).getContentOffset() : current.computeViewHeight()) + scrollY;
            switch (stamp.type) {
                case 1:
                case 4:
                case 6:
                    if (selectedIndex < 0) return false;
                    // On a container, the first key event for LEFT/RIGHT is held in
                    // pendingKey and not acted on; the following event of type 4 with the same key
                    // clears it and returns false, and an event of type 3 with the same key runs
                    // the navigation.
                    Message selected = (Message) components.elementAt(selectedIndex);
                    if ((selected instanceof ListStorage) && (stamp.type == 1) &&
                            ((stamp.thirdValue == Canvas.LEFT) || (stamp.thirdValue == Canvas.RIGHT))) {
                        pendingKey = stamp.thirdValue;
                        return true;
                    }
                    if ((pendingKey == stamp.thirdValue) && (selected instanceof ListStorage) && (stamp.type == 4) &&
                            ((stamp.thirdValue == Canvas.LEFT) || (stamp.thirdValue == Canvas.RIGHT))) {
                        pendingKey = 0;
                        return false;
                    }
                    switch (stamp.thirdValue) {
                        case Canvas.UP:
                            result = navigateUp(this, components, selectedIndex);
                            break;
                        case Canvas.LEFT:
                            result = navigateLeft(this, components, selectedIndex);
                            break;
                        case Canvas.RIGHT:
                            result = navigateRight(this, components, selectedIndex);
                            break;
                        case Canvas.DOWN:
                            result = navigateDown(this, components, selectedIndex);
                            break;
                        default:
                            result = false;
                            break;
                    }
                    // This test can never pass, because type is 1, 4 or 6 in this branch and
                    // never 3.
                    if ((!result) && (stamp.type != 1) && (stamp.type != 6) && (stamp.type == 3) &&
                            ((stamp.thirdValue == Canvas.UP) || (stamp.thirdValue == Canvas.DOWN))) {
                        result = true;
                    }
                    break;
                // A key held in pendingKey is navigated on this event. If that does not move
                // focus, or no key was pending, the selected item handles the event itself.
                case 3:
                    if (selectedIndex < 0) return false;
                    if (pendingKey == stamp.thirdValue) {
                        pendingKey = 0;
                        switch (stamp.thirdValue) {
                            case Canvas.UP:
                                result = navigateUp(this, components, selectedIndex);
                                break;
                            case Canvas.LEFT:
                                result = navigateLeft(this, components, selectedIndex);
                                break;
                            case Canvas.RIGHT:
                                result = navigateRight(this, components, selectedIndex);
                                break;
                            case Canvas.DOWN:
                                result = navigateDown(this, components, selectedIndex);
                                break;
                            default:
                                result = false;
                                break;
                        }
                    }
                    if (!result) {
                        Message currentItem = (Message) components.elementAt(selectedIndex);
                        result = currentItem.handleEvent(stamp);
                    }
                    MainCanvas.setBlockTimer();
                    break;

                // Records the press position for the drag and tap tests, then focuses a focusable
                // component under the pointer and forwards the event with y converted to page
                // coordinates.
                case 7:
                    dragStart = stamp.secondValue;
                    lastDragY = stamp.thirdValue;
                    pressY = stamp.thirdValue;
                    pressX = stamp.secondValue;

                    Message focusedItem = (Message) findComponentAt(stamp.secondValue, localY);
                    if (focusedItem != null && focusedItem.isFocusable()) {
                        selectedIndex = components.indexOf(focusedItem);
                        result = focusedItem.handleEvent(new Stamp(stamp.type, stamp.secondValue, localY, stamp.timeMillis));
                    }
                    break;

                case 8:
                    // Without a preceding press, or when the content is shorter than the screen,
                    // the move is reported handled and nothing scrolls.
                    if (dragStart < 0 || lastDragY < 0) return true;
                    if (contentHeight < current.getContentHeight()) return true;
                    focusedItem = (Message) findComponentAt(stamp.secondValue, localY);
                    if (focusedItem != null && focusedItem.isFocusable()) {
                        selectedIndex = components.indexOf(focusedItem);
                        result = focusedItem.handleEvent(stamp);
                    }
                    // When no component takes the move, scrollY follows the pointer. Moving up by
                    // 15 pixels scrolls 15 down, clamped to 0 and to contentHeight minus the
                    // screen content height.
                    if (!result) {
                        scrollY += (lastDragY - stamp.thirdValue);
                        if (scrollY < 0) scrollY = 0;
                        else if (scrollY > contentHeight - current.getContentHeight()) scrollY = contentHeight - current.getContentHeight();
                        lastDragY = stamp.thirdValue;
                        result = true;
                    }
                    break;

                case 9:
                    Message clickedItem = null;
                    // A release within 3 pixels vertically and 9 horizontally of the press counts
                    // as a tap on the component under it; focus is not changed here.
                    if (Math.abs(pressY - stamp.thirdValue) < 4 &&
                            Math.abs(pressX - stamp.secondValue) < DRAG_THRESHOLD) {
                        clickedItem = (Message) findComponentAt(stamp.secondValue, localY);
                    }
                    if (clickedItem != null) {
                        result = clickedItem.handleEvent(new Stamp(stamp.type, stamp.secondValue, localY, stamp.timeMillis));
                    }
                    // Clearing these makes later type 8 events return early until the next press.
                    dragStart = -1;
                    lastDragY = -1;
                    break;

                // Other types go straight to the selected component; with no selection they are
                // reported unhandled.
                default:
                    if (selectedIndex >= 0) {
                        Message msg = (Message) components.elementAt(selectedIndex);
                        return msg.handleEvent(stamp);
                    }
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Flows components into rows starting at (2,2). Each component gets the current x and y, lays
     * itself out with the siblings already on its row and the wrap width, then reports its height,
     * end y and right edge. The next component continues from that right edge. A new row starts
     * below the current row and never above maxY, the lowest bottom seen so far. Errors show a
     * dialog that includes the stage number reached.
     */
    public final void prepare() {
        int maxY = 0;
        int x = 2;
        int y = 2;
        int rowHeight = 0;
        int stage = 0;
        try {
            synchronized (components) {
                Enumeration enum_ = components.elements();
                Vector siblings = new Vector();
                while (enum_.hasMoreElements()) {
                    Message msg = (Message) enum_.nextElement();
                    // A component starts a new row when its sameRow flag is false or when x+10
                    // would pass wrapWidth (Screen.screenWidth - 6).
                    if ((!msg.sameRow) || (x + 10 > wrapWidth)) {
                        x = 2;
                        // Rows are 3 pixels apart, except before a MenuSpacer or an unfocusable
                        // ImageItem, which follow with no gap; a row of height 20 at y 2 puts the
                        // next row at 25.
                        y += rowHeight + ((msg instanceof MenuSpacer) || ((msg instanceof ImageItem)) && (!msg.isFocusable()) ? 0 : 3);
                        if (y < maxY) {
                            y = maxY;
                        }
                        rowHeight = 0;
                        siblings.removeAllElements();
                    }
                    // A MenuSpacer keeps its own x.
                    if (!(msg instanceof MenuSpacer)) {
                        msg.x = x;
                    }
                    msg.y = y;
                    msg.refreshFont();
                    // The stage number marks how far the current component got, for the error
                    // dialog.
                    stage = 1;
                    msg.layout(x, y, siblings, wrapWidth);
                    stage = 2;
                    int itemHeight = msg.getHeight();
                    stage = 3;
                    int endY = msg.getY();
                    stage = 4;
                    // The row takes this item's height when the item ended on another line or is
                    // taller; otherwise the row keeps its height.
                    if ((y != endY) || (rowHeight < itemHeight)) {
                        rowHeight = itemHeight;
                    }
                    x = msg.getRight();
                    y = endY;
                    stage = 5;
                    if (y + itemHeight > maxY) {
                        maxY = y + itemHeight;
                    }
                    if (endY > maxY) {
                        maxY = endY;
                    }
                    siblings.addElement(msg);
                }
            }
            contentHeight = (y + rowHeight + 3);
            prepared = true;
            // j starts at -1, so index 0 is the first one tested.
            if (selectedIndex < 0) {
                for (int j = selectedIndex; j < components.size() - 1; j++) {
                    Message msg = (Message) components.elementAt(j + 1);
                    if (msg.isFocusable()) {
                        selectedIndex = j + 1;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MainCanvas.addDialog(Lang.getString(Lang.prepareErrorTitle),
                    "Ошибка в Page.prepare():\n " + stage + "\n"
                            + e.toString(), (byte) 1);
        }
    }

    /**
     * Draws only items whose span crosses the top edge of the view, crosses the bottom edge, or
     * lies fully inside it. The view height here comes from MainCanvas.pageStack rather than from
     * layout.
     */
    public final void paint(Graphics g) {
        int viewHeight = MainCanvas.pageStack.computeScrollHeight();
        if (components.size() > 0) {
            synchronized (components) {
                try {
                    // Фаза 1 - прорисовываем всё кроме фокусированного
                    for (int i = 0; i < components.size(); i++) {
                        //проверка на расположение в выделенном интервале прорисовки - должен быть более чем scrollY но менее чем scrollY + viewHeight
                        if (i == selectedIndex) continue;
                        Message item = (Message) components.elementAt(i);
                        if (item.y < scrollY && item.y + item.getContentHeight() > scrollY
                                || item.y < scrollY + viewHeight && item.y + item.getContentHeight() > scrollY + viewHeight
                                || item.y >= scrollY && item.y + item.getContentHeight() <= scrollY + viewHeight)
                            item.paint(g);
                    }
                    // Фаза 2 - пробегаем по всем и прорисовываем оверлеи
                    for (int i = 0; i < components.size(); i++) {
                        if (i == selectedIndex) continue;
                        Message item = (Message) components.elementAt(i);
                        if (item.y < scrollY && item.y + item.getContentHeight() > scrollY
                                || item.y < scrollY + viewHeight && item.y + item.getContentHeight() > scrollY + viewHeight
                                || item.y >= scrollY && item.y + item.getContentHeight() <= scrollY + viewHeight)
                            item.paintOverlay(g);
                    }
                    // Фаза 3 - прорисовывем фокусированный
                    Message item;
                    if (selectedIndex >= 0) {
                        item = (Message) components.elementAt(selectedIndex);
                        if (item.y < scrollY && item.y + item.getContentHeight() > scrollY
                                || item.y < scrollY + viewHeight && item.y + item.getContentHeight() > scrollY + viewHeight
                                || item.y >= scrollY && item.y + item.getContentHeight() <= scrollY + viewHeight) {
                            item.paintSelection(g);
                            // и фаза 4 - прорисовываем оверлеи
                            item.paintOverlay(g);
                            // The hint shows only while no overlay is active and the block timer
                            // is between 0 and 3000, both excluded.
                            if ((!MainCanvas.overlayActive) && (MainCanvas.blockTimer > 0L) && (MainCanvas.blockTimer < 3000L))
                                item.paintHint(g);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves scrollY toward scrollVelocity at Config.scrollSpeed pixels per second without
     * overshooting the remaining velocity; for example timeDelta 50 ms and scroll speed 400 give a
     * 20-pixel step. Returns true while scrolling so the caller keeps redrawing.
     */
    public final boolean update(long timeDelta) {
        boolean updated;
        updated = false;
        // Every component ticks first, even while the page scrolls; the method then returns true
        // if any of them asked for a redraw.
        for (int i = 0; i < components.size(); i++) {
            Message item = (Message) components.elementAt(i);
            updated = item.tick(timeDelta) || updated;
        }

        if (scrollVelocity > 0) {
            // The step is an integer, so a short frame can give 0. For example 2 ms at a speed of
            // 400 gives 800/1000 = 0, which leaves the velocity unchanged while still returning
            // true.
            long scrollStep = timeDelta * Config.scrollSpeed / 1000L;
            if (scrollVelocity < scrollStep) scrollStep = scrollVelocity;
            scrollVelocity = (int) (scrollVelocity - scrollStep);
            scrollY = (int) (scrollY + scrollStep);
            // Keeps the view from passing the content end after a downward step.
            if (scrollY + layout.computeScrollHeight() > contentHeight)
                scrollY = contentHeight - layout.computeScrollHeight();
            if (logging) Dialogs.writeInt("Book", (byte) 2, scrollY);
            return true;
        } else if (scrollVelocity < 0) {
            long scrollStep = timeDelta * Config.scrollSpeed / 1000L;
            if (-scrollVelocity < scrollStep) scrollStep = -scrollVelocity;
            scrollVelocity = (int) (scrollVelocity + scrollStep);
            scrollY = (int) (scrollY - scrollStep);
            if (scrollY < 0) scrollY = 0;
            if (logging) Dialogs.writeInt("Book", (byte) 2, scrollY);
            return true;
        }
        return updated;

    }

    /**
     * Returns the first component in list order whose contains test accepts the point; callers
     * pass page coordinates.
     */
    private Filter findComponentAt(int x, int y) {
        for (int i = 0; i < components.size(); i++) {
            Message item = (Message) components.elementAt(i);
            if (item.contains(x, y)) return item;
        }
        return null;
    }

    /**
     * getWidth and getChildWidth are the ListStorage width values; navigation uses getWidth as the
     * full span when testing overlap.
     */
    public final int getWidth() {
        return Screen.screenWidth;
    }

    public final int getChildWidth() {
        return Screen.screenWidth - 6;
    }

    public final int getChildHeight() {
        return -1;
    }

    /**
     * Swaps newItem in for the top-level component with the same index and lays the page out
     * again. If an earlier item's accepts test takes newItem first, the page is only laid out
     * again, with no swap at this level. When the swapped item held focus and newItem is not
     * focusable, focus goes to the nearest earlier focusable item, or else to the next later one.
     * With no match the list is left unchanged.
     */
    public final void replaceComponent(Message newItem) {
        synchronized (components) {
            for (int i = 0; i < components.size(); i++) {
                Message item = (Message) components.elementAt(i);
                if (item.accepts(newItem)) {
                    prepared = false;
                    prepare();
                    break;
                }
                if (item.index == newItem.index) {
                    components.setElementAt(newItem, i);
                    // newItem takes the old item's owner so that visibility and width queries
                    // reach the same container.
                    newItem.owner = item.owner;
                    if (i == selectedIndex && !newItem.isFocusable()) {
                        int j = selectedIndex > 0 ? selectedIndex - 1 : selectedIndex;
                        for (; j >= 0; j--) {
                            Message prevItem = (Message) components.elementAt(j);
                            if (prevItem.isFocusable()) {
                                selectedIndex = j;
                                break;
                            }
                        }

                        for (j = selectedIndex; j < components.size(); j++) {
                            Message focusedItem = (Message) components.elementAt(j);
                            if (focusedItem.isFocusable()) {
                                selectedIndex = j;
                                break;
                            }
                        }

                    }
                    prepared = false;
                    prepare();
                    break;
                }
            }
            return;
        }
    }

    /**
     * Resets the block timer, then finds the component whose id equals menu.targetId, attaches
     * it as the target item and shows the menu; containers are searched too, and a nested match does
     * not stop the outer loop.
     */
    public final void showMenu(MenuItem menu) {
        MainCanvas.blockTimer = 0L;
        synchronized (components) {
            for (int i = 0; i < components.size(); i++) {
                Message msg = (Message) components.elementAt(i);
                if (msg.index == menu.targetId) {
                    menu.targetItem = msg;
                    MainCanvas.pageStack.showPopup(menu);
                    break;
                }
                if (msg instanceof ListStorage) {
                    ((ListStorage) msg).showMenu(menu);
                }
            }

            return;
        }
    }

    public final String getName() {
        return name;
    }

    /**
     * Offers the command to the top-level components in order; the first whose onCommand returns
     * true ends the loop.
     */
    public final void handleCommand(int menuId, String commandText) {
        synchronized (components) {
            for (int i = 0; i < components.size(); i++) {
                Message msg = (Message) components.elementAt(i);
                if (msg.onCommand(menuId, commandText)) break;
            }

        }
    }

    /**
     * Moves focus to the nearest earlier focusable item on screen whose horizontal span overlaps
     * the current one. Otherwise an item already above the view is selected, or the page scrolls
     * up one step. Returns true when the current item keeps the key (moveFocusUp) or a target was
     * found.
     */
    public static boolean navigateUp(ListStorage container, Vector components, int currentIndex) {
        int bestIndex = -1;
        int fallbackIndex = -1;
        int fallbackY = -1;
        if (currentIndex < 0) return false;
        Message current = (Message) components.elementAt(currentIndex);
        if (current.moveFocusUp()) return true;
        // Scans backward; only focusable items whose bottom is on screen and whose top is above
        // the current item are candidates, and the first one overlapping horizontally wins.
        for (int i = currentIndex; i > 0; ) {
            i--;
            Message c = (Message) components.elementAt(i);
            int s = c.y + c.getContentHeight();
            if (c.isFocusable() && c.owner.isVisible(s, s) && c.y < current.y) {
                if (rangesOverlap(current.getX(), current.getWidth(), c.getX(), c.getWidth())) {
                    bestIndex = i;
                    break;
                } else if ((c.y > current.y + current.getContentHeight() && fallbackIndex < 0)
                        && (rangesOverlap(0, c.owner.getWidth(), c.x, c.getWidth()))) {
                    if (fallbackY <= c.y) {
                        continue;
                    }
                    fallbackY = c.y;
                    fallbackIndex = i;
                }
            }
        }
        if (bestIndex < 0 && fallbackIndex >= 0) {
            bestIndex = fallbackIndex;
        }
        Page page = container.getPage();
        if (bestIndex >= 0) {
            Message target = (Message) components.elementAt(bestIndex);
            // A target whose top is off screen is not selected while the page can still scroll up;
            // the velocity grows by one step instead, so repeated presses scroll until it appears.
            if (container.isVisible(target.y, target.y) || page.scrollY <= 0) {
                container.select(bestIndex);
            } else {
                page.scrollVelocity = page.scrollVelocity - SCROLL_STEP;
            }
            return true;
        }
        if (page.scrollY > 0) {
            page.scrollVelocity = -SCROLL_STEP;
        }
        return false;
    }

    /**
     * Moves focus to a later focusable item whose top is on screen. The first choice is the first
     * item below the current one that overlaps it horizontally. Next comes the first later item
     * starting below the current bottom that overlaps the container width. A same-row item at or
     * left of the current x that reaches further down is also taken. With no selection, the first
     * focusable item is selected at once. Returns true when the current item kept the key, a
     * target was found, or a scroll toward it began.
     */
    public static boolean navigateDown(ListStorage container, Vector components, int currentIndex) {
        int bestIndex = -1;
        int fallbackIndex = -1;
        int fallbackY = -1;
        Page page = container.getPage();
        int viewHeight = page.layout.computeScrollHeight();
        if (currentIndex < 0) {
            for (int i = currentIndex; i < components.size() - 1; ) {
                i++;
                Message m = (Message) components.elementAt(i);
                if (m.isFocusable()) {
                    bestIndex = i;
                    container.select(bestIndex);
                    break;
                }
            }
        } else {
            Message current = (Message) components.elementAt(currentIndex);
            if (current.moveFocusDown()) return true;
            for (int i = currentIndex; i < components.size() - 1; ) {
                i++;
                Message c = (Message) components.elementAt(i);
                // Visibility is tested on the item's top edge only.
                int s = c.y;
                if (!c.isFocusable() || !c.owner.isVisible(s, s)) {
                    continue;
                }
                // Once a fallback is set, the scan stops at items lower than it, so an overlapping
                // item on the fallback's row can still win.
                if (fallbackY > 0 && c.y > fallbackY) {
                    break;
                }
                if (current.y < c.y) {
                    if (rangesOverlap(current.getX(), current.getWidth(), c.getX(), c.getWidth())) {
                        bestIndex = i;
                        break;
                    } else if ((c.y > current.y + current.getContentHeight()) && (fallbackIndex < 0)
                            && (rangesOverlap(0, c.owner.getWidth(), c.x, c.getWidth()))) {
                        if (fallbackY >= c.y) {
                            continue;
                        }
                        fallbackY = c.y;
                        fallbackIndex = i;
                    }
                } else {
                    if ((current.y == c.y) && (c.getX() <= current.x) &&
                            (current.y + current.getContentHeight() < c.y + c.getContentHeight())) {
                        bestIndex = i;
                        break;
                    }
                }
            }
            if (bestIndex < 0 && fallbackIndex >= 0) {
                bestIndex = fallbackIndex;
            }
        }

        if (bestIndex >= 0) {
            Message target = (Message) components.elementAt(bestIndex);
            // Probes the target's bottom, or 40 pixels into it when it is taller, so a tall item
            // is selected once its first step is visible; y 500 with height 120 probes 540.
            int probeY = Math.min(target.y + target.getContentHeight(), target.y + SCROLL_STEP);
            if (page.isVisible(probeY, probeY)) {
                container.select(bestIndex);
            } else {
                page.scrollVelocity = SCROLL_STEP;
            }
            return true;
        }

        // Scrolls down one more step only while content remains below the view, that is while
        // contentHeight minus scrollY exceeds the view height.
        if ((page.contentHeight - page.scrollY > viewHeight)
                && (page.contentHeight > viewHeight)) {
            page.scrollVelocity = page.scrollVelocity + SCROLL_STEP;
        }

        return false;
    }

    /**
     * True when the spans from aX to aX+aWidth and from bX to bX+bWidth share a start or an end,
     * or one starts strictly inside the other. Spans 0..50 and 40..90 overlap because 0 < 40 and
     * 50 > 40; spans 0..40 and 40..90 do not.
     */
    private static boolean rangesOverlap(int aX, int aWidth, int bX, int bWidth) {
        boolean atEdge = aX == bX || aX + aWidth == bX + bWidth;
        boolean overlaps = atEdge || aX < bX && aX + aWidth > bX;
        return overlaps || aX > bX && bX + bWidth > aX;
    }

    /**
     * Scans backward, ending at the first focusable item that starts at or beyond the current
     * item's right edge, or whose bottom reaches the current top, which becomes the target, or
     * that starts above the current item.
     */
    public static boolean navigateLeft(ListStorage container, Vector components, int currentIndex) {
        int bestIndex = -1;
        if (currentIndex < 0) return false;
        Message current = (Message) components.elementAt(currentIndex);
        if (current.moveFocusLeft()) return true;
        for (int i = currentIndex; i > 0; ) {
            i--;
            Message c = (Message) components.elementAt(i);
            if (c.isFocusable()) {
                if (current.x + current.getWidth() <= c.getX())
                    break;
                if (c.y + c.getContentHeight() >= current.y) {
                    bestIndex = i;
                    break;
                }
                if (c.y < current.y) {
                    break;
                }
            }
        }
        if (bestIndex >= 0) {
            container.select(bestIndex);
            Message candidate = (Message) components.elementAt(bestIndex);
            int bottom = candidate.y + candidate.getContentHeight();
            Page page = container.getPage();
            // After selecting, scrolls down one step if the new item's bottom is off screen.
            if (!container.isVisible(bottom, bottom)) {
                page.scrollVelocity = page.scrollVelocity + SCROLL_STEP;
            }
            return true;
        }
        return false;
    }

    /**
     * Scans forward, ending at the first focusable item that starts at or left of the current x,
     * or whose top lies within the current item's vertical span, which becomes the target, or that
     * starts below the current item.
     */
    public static boolean navigateRight(ListStorage container, Vector components, int currentIndex) {
        int bestIndex = -1;
        if (currentIndex < 0) return false;
        Message current = (Message) components.elementAt(currentIndex);
        if (current.moveFocusRight()) return true;
        for (int i = currentIndex; i < components.size() - 1; ) {
            i++;
            Message c = (Message) components.elementAt(i);
            if (c.isFocusable()) {
                if (current.getX() >= c.x) {
                    break;
                }
                if ((c.y >= current.y) && (c.y <= current.y + current.getContentHeight())) {
                    bestIndex = i;
                    break;
                }
                if (c.y > current.y) {
                    break;
                }
            }
        }
        if (bestIndex >= 0) {
            container.select(bestIndex);
            Message selected = (Message) components.elementAt(bestIndex);
            int bottom = selected.y + selected.getContentHeight();
            Page page = container.getPage();
            if (!container.isVisible(bottom, bottom)) {
                page.scrollVelocity = page.scrollVelocity + SCROLL_STEP;
            }
            return true;
        }
        return false;
    }

}
