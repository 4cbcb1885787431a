/*
 * Smiley picker shown in place of a text box: the smileys from SmileTable are laid out as a grid,
 * and the arrow and number keys move a selection through it with wrap-around. OK inserts the
 * chosen smiley's name at the caret, then hands the display back to the text box and its parent
 * screen. The number of smileys per row is computed once and shared by all editors. rowCount and
 * totalCount are derived from it in the constructor, and every navigation method relies on them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class ChatEditor
        extends Screen {

    private int selectedIndex = 0;
    private final TextBox textBox;
    /**
     * Zero means not yet computed; the first constructor fills it in.
     */
    private static int smilesPerLine = 0;
    private int rowCount = 0;
    private int totalCount = 0;

    public ChatEditor(TextBox textBox, Screen parent) {
        this.textBox = textBox;
        parentScreen = parent;

        // Tries 4 and then 3 per row. For each row start j, the widths of smileys j to j + i are
        // summed, skipping any past the end. The first count whose sums all fit the screen width
        // wins; if neither fits, 2 stays.
        if (smilesPerLine == 0) {
            smilesPerLine = 2;
            for (int i = 4; i > 2; i--) {
                int sum = 0;
                boolean ok = true;
                outer:
                for (int j = 0; j < SmileTable.count(); j += i) {
                    sum = 0;
                    for (int k = 0; k <= i; k++) {
                        if (j + k < SmileTable.count())
                            sum += SmileTable.smileAt(j + k).getWidth();
                    }
                    if (sum > screenWidth) {
                        ok = false;
                        break outer;
                    }
                }
                if (ok) {
                    smilesPerLine = i;
                    break;
                }
            }
        }
        totalCount = SmileTable.count();
        // Rounds up: 10 smileys at 4 per row give 2 full rows plus 1 partial, so 3.
        rowCount = totalCount / smilesPerLine;
        rowCount += totalCount % smilesPerLine > 0 ? 1 : 0;
        Belrivex.display.setCurrent(MainCanvas.instance);
    }

    public final void onCommandLeft() {
        selectedIndex -= 1;
        if (selectedIndex < 0) {
            // The expression equals totalCount - 1, so moving left from the first smiley wraps to
            // the last one.
            selectedIndex = totalCount % smilesPerLine + (totalCount / smilesPerLine) * smilesPerLine - 1;
        }
    }

    public final void onKey2() {
        onCommandUp();
    }

    public final void onCommandRight() {
        selectedIndex += 1;
        if (selectedIndex >= totalCount) {
            selectedIndex = 0;
        }
    }

    public final void onKey4() {
        onCommandLeft();
    }

    public final void onCommandUp() {
        // Wrap to the same column in the last row
        int wrapped = totalCount - totalCount % smilesPerLine + selectedIndex;
        // Example with 10 smileys at 4 per row: wrapped starts at 8. Column 1 gives 9. Column 3
        // gives 11, which is past the end and so drops one row to 7.
        if (selectedIndex - smilesPerLine < 0)
            selectedIndex = wrapped >= totalCount ? wrapped - smilesPerLine : wrapped;
        else
            selectedIndex -= smilesPerLine;
    }

    public final void onKey6() {
        onCommandRight();
    }

    public final void onCommandDown() {
        // Past the end, the selection wraps to the same column in the first row: with 10 smileys,
        // 4 per row and 3 rows, index 6 becomes 10, then -2, then 2.
        selectedIndex += smilesPerLine;
        if (selectedIndex >= totalCount) {
            selectedIndex -= rowCount * smilesPerLine;
            if (selectedIndex < 0)
                selectedIndex += smilesPerLine;
        }
    }

    public final void onKey8() {
        onCommandDown();
    }

    /**
     * Leaves without inserting anything.
     */
    public final void onBack() {
        Belrivex.display.setCurrent(textBox);
        MainCanvas.setCurrentScreen(parentScreen);
    }

    public final void onSelect() {
        int offset = textBox.getCaretPosition();
        // A caret at 0 in non-empty text is treated as the end, so the name is appended.
        if (offset == 0 && textBox.getString().length() > 0)
            offset = textBox.getString().length();
        textBox.insert(SmileTable.nameAt(selectedIndex), offset);
        Belrivex.display.setCurrent(textBox);
        MainCanvas.setCurrentScreen(parentScreen);
    }

    public final String getTitle() {
        return SmileTable.codeAt(selectedIndex);
    }

    public final void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int offsetY = MainCanvas.pageStack.getContentOffset();
        // Drawing is confined to the content area and shifted down by its offset, so row
        // coordinates below start at 0.
        g.setClip(0, MainCanvas.pageStack.getContentOffset(), screenWidth, computeScrollHeight());
        g.translate(0, offsetY);
        g.setColor(MainCanvas.pageStack.getCurPage().backgroundColor);
        g.fillRect(0, 0, screenWidth, computeScrollHeight());
        int startY = computeScrollHeight() / 2 - SmileTable.maxHeight() * rowCount / 2;
        if (startY < 0)
            startY = 0;
        // Rows are centred vertically, then scrolled up by whole rows so the selected row stays in
        // view. For example, with 200 px, 20 px rows and the selection in row 12, 2 rows are
        // skipped.
        int selectedRow = (selectedIndex / smilesPerLine) + 1;
        int visibleRows = computeScrollHeight() / SmileTable.maxHeight();
        int skip = 0;
        if (selectedRow > visibleRows)
            skip = (selectedRow - visibleRows);
        startY -= SmileTable.maxHeight() * skip;
        // Centres the grid horizontally using the widest smiley as the cell width. Each smiley is
        // then centred in its cell by padX and padY, and the selection frame sits 2 px outside it.
        int startX = screenWidth / 2 - SmileTable.maxWidth() * smilesPerLine / 2;
        for (int i = 0; i < rowCount; i++) {
            for (int k = 0; k < smilesPerLine; k++) {
                int index = i * smilesPerLine + k;
                if (index >= SmileTable.count())
                    break;
                int padX = SmileTable.maxWidth() / 2 - SmileTable.widthAt(index) / 2;
                int padY = SmileTable.maxHeight() / 2 - SmileTable.heightAt(index) / 2;
                if (index == selectedIndex) {
                    g.setColor(ColorSchemes.getColor(76));
                    g.drawRect(startX + padX - 2, startY + padY - 2, SmileTable.widthAt(index) + 4, SmileTable.heightAt(index) + 4);
                }
                SmileTable.draw(g, index, startX + padX, startY + padY);
                startX += SmileTable.maxWidth();
            }
            startY += SmileTable.maxHeight();

            // Rows starting below the visible height are not drawn.
            if (startY > computeScrollHeight())
                break;

            startX = screenWidth / 2 - SmileTable.maxWidth() * smilesPerLine / 2;
        }
        // Translation and clip are restored before the top bar and menu, so those are drawn over
        // the whole screen.
        g.translate(0, -offsetY);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        MainCanvas.drawTopBar(g, Lang.getString(Lang.smilesTitle));

        paintMenu(g);
    }

    public final String getLeftText() {
        return Lang.getString(Lang.okLabel);
    }

    public final String getRightText() {
        return Lang.getString(Lang.backLabel);
    }

    /**
     * Scrolling is derived from the selection in paint, so there is nothing to set here.
     */
    protected final void setScroll(int i) {
    }

    // Menu creator
    public final MenuItem createPanel() {
        return MainCanvas.pageStack.getMenu();
    }

    public final int getScreenId() {
        return 7;
    }
}
