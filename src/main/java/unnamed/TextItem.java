package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

/**
 * Text label that splits its text into positioned segments during layout, wrapping around earlier
 * objects on the same screen. Before layout, or when layout produced nothing, it is painted and
 * hit-tested as one block at posX/posY.
 */
public class TextItem extends Message {

    public int wrapMode;
    private int pendingLine;
    /** Позиция X начала текста */
    private int minX;
    /** Лист структур этой метки */
    protected final Vector segments;
    /** Отступ слева */
    protected int indent;
    public static int counter;
    /** Режим переноса строки  */
    private static int WRAP_WORD = 1;              // перенос по словам

    {
        wrapMode = TextItem.WRAP_WORD;
        pendingLine = 0;
        // Negative means no segment has been added yet. addSegment then takes the first segment's
        // x as the minimum.
        minX = -1;
        segments = new Vector();
        indent = 0;
    }

    /**
     * Установка источника ресурсов
     * @param source Источник ресурсов
     */
    public TextItem(ListStorage owner) {
        this.owner = owner;
    }

    /**
     * Создание текстовой метки
     * @param text  Текст
     */
    public TextItem(String label) {
        this(label, false);
    }

    /**
     * Создание текстовой метки
     * @param source Источник ресурсов
     * @param text  Текст
     */
    public TextItem(ListStorage owner, String label) {
        // 0x656565 is the default text color, which a color tag in the text can override per
        // segment.
        this((byte) 0, label, (byte) MainCanvas.getFontSizeIndex(),
                null, 0x656565);
        this.owner = owner;
    }

    /**
     * Создание текстовой метки
     * @param text  Текст
     */
    public TextItem(String label, boolean sameRow) {
        this(sameRow ? (byte) 1 : (byte) 0,
                label, (byte) MainCanvas.getFontSizeIndex(), null, 0x656565);
    }

    /**
     * Создание текстовой метки
     * @param type          Флаги объекта
     * @param text          Текст
     * @param fontStyle     Стиль шрифта
     * @param hint          Подсказка
     * @param color         Цвет текста
     */
    public TextItem(byte type, String label, byte fontStyle, String hint,
            int color) {
        // Only bit 0 of the type byte is used, so type 3 still sets sameRow.
        sameRow = (type & 1) != 0;
        this.label = label;
        this.font = MainCanvas.getFontForStyle(fontStyle);
        this.hint = hint;
        this.color = color;
    }

    /**
     * Получение ширины текста
     * @return int - ширина текстовой метки
     */
    final public int getWidth() {
        return width;
    }

    /**
     * Получение нижней границы текста относительно начала метки
     * @return int  - нижняя граница
     */
    final public int getContentHeight() {
        // The bottom is the y of the last segment plus the height of its text, made relative to
        // the label's top.
        return getY() + getHeight() - this.y;
    }

    /**
     * Расчёт высоты по числу строк
     */
    public final int measureSpan(int minLines, int maxLines) {
        int result = 0;
        if (segments.size() > 0) {
            int lineHeight = getHeight();

            if (minLines >= segments.size()) {
                result = minLines * lineHeight;
            } else {
                if (maxLines < segments.size()) {
                    result = maxLines * lineHeight;
                } else {
                    result = segments.size() * lineHeight;
                }
            }
        } else {
            result = MainCanvas.measureTextHeight(label, font);
            if (minLines > 1) {
                result *= minLines;
            }
        }
        return result;
    }

    /**
     * Возможность взаимодействия с меткой
     * @return boolean  - возвращает результат
     */
    public boolean isFocusable() {
        return false;
    }

    /**
     * Разложение текста на элементы
     * @param xPos  Позиция Х
     * @param yPos  Позиция Y
     * @param objectList   Список объектов
     * @param width Ширина окна
     */
    final public void layout(int xPos, int yPos, Vector objectList, int width) {
        // The width passed in is the right edge of the window, not a span. The usable width is
        // what is left after posX, so posX 10 with width 240 gives 230.
        this.x = xPos + indent;
        this.y = yPos;
        this.width = width - this.x;

        // Segments are rebuilt on every layout, and smiles are replaced in text before any indices
        // are stored. Stored start indices refer to the replaced text.
        segments.setSize(0);
        label = SmileTable.replaceSmiles(label);

        int maxRight = this.x;
        int maxHeight = MainCanvas.measureTextHeight(label, font);

        if (image != null) {
            // иконка выше текста
            if (image.getHeight() > maxHeight) {
                maxHeight = image.getHeight();
            }
        }//end if image

        int x = 0;
        int lineWidth = 0;
        // lineX is the x where the current line starts, shifted right past the icon on the first
        // line only.
        int lineX = image == null ? this.x : this.x + image.getWidth();
        int y = yPos;
        StringBuffer sb = new StringBuffer();
        int room = width - this.x;
        int segStart = 0;
        int colorTag = -1;
        Font f = this.font;

        try {
            while (x < label.length()) {
                switch (label.charAt(x)) {
                    case '\t':
                        // тег цвета вида \t<цвет>;
                        int tag = parseColorTag(label, x);

                        x++;
                        if (tag >= 0) {
                            int end = label.indexOf(';', x);

                            // запоминаем текст предыдущего сегмента
                            String str = sb.toString();
                            int maxTmp = MainCanvas.measureTextHeight(str, f);
                            if (maxHeight < maxTmp) {
                                maxHeight = maxTmp;
                            }
                            // The text collected so far is closed under the previous color, and
                            // the next segment starts just after the ';'. The following segment is
                            // placed on the same line, to the right of the text just closed.
                            addSegment(segStart, str, lineX, y, colorTag);

                            x = segStart = end + 1;
                            sb = new StringBuffer("");
                            lineX += MainCanvas.measureText(str, f);
                            lineWidth = 0;
                            colorTag = tag;

                            // A positive top byte, 0x01 to 0x7F, switches the font for the
                            // following text. Values with the sign bit set fail this > 0 test.
                            if ((tag & 0xFF000000) > 0) {
                                f = MainCanvas.getFontForStyleSized((byte) (tag >> 24));
                            }
                        }
                        break;

                    case '\n':
                        lineWidth = 0;

                        String str = sb.toString();
                        int maxTmp = MainCanvas.measureTextHeight(str, f);
                        if (maxHeight < maxTmp) {
                            maxHeight = maxTmp;
                        }

                        addSegment(segStart, str, lineX, y, colorTag);
                        segStart = x + 1;

                        sb = new StringBuffer("");
                        // The line advances by the tallest piece seen on it. maxHeight is reset
                        // only after the next line's x is worked out.
                        y += maxHeight;
                        if (objectList != null) {
                            lineX = this.x;
                            // The list is walked from last to first, so the first object in the
                            // list decides the final indent. An object that ends above the new y
                            // no longer pushes the line right.
                            for (int s = objectList.size() - 1; s >= 0; s--) {
                                Message other = (Message) objectList.elementAt(s);
                                // если находится ниже, то обтекание не производится,
                                // но перенос строки будет справа
                                if (((other.y + other.getContentHeight()) - 1) < y) {
                                    lineX = other.x;

                                } else {
                                    lineX = other.x + other.getWidth();
                                }
                            }
                        } else {
                            lineX = this.x;
                        }
                        room = width - lineX;
                        maxRight = Math.max(maxRight, lineX + room);
                        maxHeight = 0;
                        x++;
                        break;

                    case '\r':
                        x++;
                        // A carriage return produces no text. segStart moves past it so the stored
                        // indices stay aligned with text.
                        segStart++;
                        break;

                    default:
                        if (wrapMode == WRAP_WORD // перенос по словам
                                && (label.charAt(x) > 32 // 1 пробелом считаем любой непечатный символ
                                || label.charAt(x) == 0
                                || (x == 0 && label.charAt(x) == ' '))) {
                            String word = nextToken(label, x);
                            room = width - lineX;
                            int breakWithoutSpace = 0;
                            int wordWidth = MainCanvas.measureText(word, f);
                            // The word fits on the current line: it is appended whole, and
                            // continue skips the shared x++ because x already moved by the word's
                            // length.
                            if (wordWidth + lineWidth <= room) {
                                sb.append(word);
                                lineWidth += wordWidth;
                                x += word.length();
                                continue;

                            } else {
                                // A word wider than an empty, unindented line would never fit, so
                                // it is cut at the width instead of being moved down forever.
                                if (lineWidth == 0 && lineX == this.x && wordWidth > 0) {
                                    breakWithoutSpace = 1;
                                }
                                str = sb.toString();
                                maxTmp = MainCanvas.measureTextHeight(str, f);
                                if (maxHeight < maxTmp) {
                                    maxHeight = maxTmp;
                                }

                                if (breakWithoutSpace != 0) {
                                    // findBreak can return 0 for a very narrow room; at least one
                                    // character is taken so that x advances.
                                    String part = word.substring(0, Math.max(1, findBreak(word, room, f)));
                                    sb.append(part);
                                    lineWidth += MainCanvas.measureText(part, f);
                                    x += part.length();
                                    continue;

                                } else {

                                    // An empty buffer means the word failed at the start of an
                                    // indented line, or just after a colour change; the line moves
                                    // down by what it holds (nothing on a fresh indented line).
                                    if (!str.equals("")) {
                                        addSegment(segStart, str, lineX, y, colorTag);
                                        segStart += str.length();
                                        maxRight = Math.max(maxRight, lineX + lineWidth);
                                    }
                                    y += maxHeight;
                                }
                                sb = new StringBuffer();
                                if (objectList != null) {
                                    lineX = this.x;
                                    for (int s = objectList.size() - 1; s >= 0; s--) {
                                        Message other = (Message) objectList.elementAt(s);
                                        // если находится ниже, то обтекание не производится,
                                        // но перенос строки будет справа
                                        if (((other.y + other.getContentHeight()) - 1) < y) {
                                            lineX = other.x;
                                        } else {
                                            lineX = other.x + other.getWidth();
                                        }
                                    }
                                } else {
                                    lineX = this.x;
                                }
                                room = width - lineX;
                                maxHeight = 0;
                                lineWidth = 0;
                                // слово будет обработано заново на новой строке
                                continue;
                            }
                        } else if (wrapMode != 0) {		// перенос по символам
                            // The fit test measures with the item font, but the width is added
                            // with the current tagged font f. Mixed fonts can therefore wrap
                            // slightly off.
                            if (lineWidth + this.font.charWidth(label.charAt(x)) > room
                                    && lineWidth != 0) {
                                str = sb.toString();
                                maxTmp = MainCanvas.measureTextHeight(str, f);
                                if (maxHeight < maxTmp) {
                                    maxHeight = maxTmp;
                                }
                                addSegment(segStart, str, lineX, y, colorTag);
                                // Shifts back one so that the shared x++ below leaves the same
                                // character to be placed again on the new line.
                                x = x - 1; //повтор
                                segStart += str.length();
                                maxRight = Math.max(maxRight, lineX + lineWidth);
                                sb = new StringBuffer("");
                                lineWidth = 0;
                                y += maxHeight;
                                if (objectList != null) {
                                    lineX = this.x;
                                    for (int s = objectList.size() - 1; s >= 0; s--) {
                                        Message other = (Message) objectList.elementAt(s);
                                        // если находится ниже, то обтекание не производится,
                                        // но перенос строки будет справа
                                        if (((other.y + other.getContentHeight()) - 1) < y) {
                                            lineX = other.x;
                                        } else {
                                            lineX = other.x + other.getWidth();
                                        }
                                    }
                                } else {
                                    lineX = this.x;
                                }
                                room = width - lineX;
                                maxHeight = 0;
                            } else {
                                sb.append(label.charAt(x));
                                lineWidth += f.charWidth(label.charAt(x));
                            }
                        } else { //wrapMode == 0
                            sb.append(label.charAt(x));
                            lineWidth += f.charWidth(label.charAt(x));
                        }
                        x++;
                        break;
                }
            }//end while (x < label.length())

            String str = sb.toString();
            if (!str.equals("")) {
                int maxTmp = MainCanvas.measureTextHeight(str, f);
                if (maxHeight < maxTmp) {
                    maxHeight = maxTmp;
                }
                addSegment(segStart, str, lineX, y, colorTag);
                y += maxHeight;
                maxRight = Math.max(maxRight, lineX + lineWidth);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("PrepError: \n" + e.toString() + " in " + getClass().getName());
        }

        // width becomes the widest line reached, measured from posX. The width argument is hidden
        // by the field only after this point.
        this.width = maxRight - this.x;
        this.height = y - this.y;

        // Labels whose source is a Metrics get a 4 px frame on each side. A right gap under 10 px
        // is absorbed into the width together with an extra 4 px.
        if (owner instanceof Metrics) {
            this.x -= 4;
            this.width += 8;

            int dif = (width - (this.x + this.width));
            if (dif > 0 && dif < 10) {
                this.width += dif + 4;
            }

            this.height += 8;
        }
    }

    /**
     * Добавление сегмента текста
     */
    private void addSegment(int start, String text, int x, int y, int color) {
        if (minX < 0 || x < minX) {
            minX = x;
        }
        // Index 0 is never trimmed. A segment that starts with a space drops that space, so the
        // wrap space is not drawn at the start of a line.
        if (start > 0 && label.charAt(start) == ' ') { // начальный пробел сегмента пропускается
            segments.addElement(new int[]{start + 1, text.length() - 1, x, y, color});
        } else {
            segments.addElement(new int[]{start, text.length(), x, y, color});
        }
    }

    /**
     * Поиск разрыва строки
     */
    private static int findBreak(String word, int width, Font f) {
        int count;
        for (count = 1; count < word.length() && MainCanvas.measureText(word.substring(0, count), f) < width; count++) {
        }
        return count - 1;
    }

    /**
     * Получение x позиции следующей строки
     * @return int позиция следущей строки
     */
    final public int getRight() {
        int[] data;
        int size = segments.size();
        if (size == 0) {
            return this.x;
        }
        data = (int[]) segments.lastElement();
        try {
            // An empty last segment, such as one from a blank line, ends at its own x.
            if (data[1] == 0) {
                return data[2];
            } else {
                return data[2]
                        + MainCanvas.measureText(
                        label.substring(data[0], data[0] + data[1]),
                        font);
            }
        } catch (Exception e) {
            MainCanvas.addDialog(Lang.getString(Lang.ERROR), "Text.getRight():\n" + e.toString() + "\ndata[0]= " + data[0] + "\ndata[1]= " + data[1]);
            return this.x;
        }
    }

    /**
     * Получение y позиции последнего сегмента
     * @return int позиция последнего сегмента
     */
    final public int getY() {
        if (segments.size() == 0) {
            return this.y;
        }
        int[] data = (int[]) segments.lastElement();
        return data[3];
    }

    /**
     * Позиция начала текстовой метки
     * @return int  - возвращается минимальный X
     */

    final public int getMinX() {
        return minX;
    }

    /**
     * Получение высоты последнего сегмента
     * @return int  - высота последнего сегмента
     */
    final public int getHeight() {
        int height = 0;
        int[] segment;
        int size = segments.size();
        if (size > 0) {
            segment = (int[]) segments.lastElement();
            try {
                height = MainCanvas.measureTextHeight(label.substring(segment[0], segment[0] + segment[1]), font);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return height;
    }

    /**
     * Смещение метки по вертикали
     * @param x  - величина смещения
     */
    final public void shiftY(int offset) {
        for (int si = 0; si < segments.size(); si++) {
            int[] data = (int[]) segments.elementAt(si);
            data[3] += offset;
        }
        this.y += offset;
    }

    /**
     * Отрисовка текстового объекта
     * @param g Canvas
     */
    public void paintSelection(Graphics g) {
        paintSegments(g);
    }

    /**
     * Загрузка данных
     * @param dis Поток данных
     */
    public void load(DataInputStream dis) {
        byte type;
        try {
            while ((type = dis.readByte()) != 0) {
                switch (type) {
                    case 19:
                        font = MainCanvas.getFontForStyle(dis.readByte());
                        break;
                    case 52:
                        color = dis.readInt();
                        break;
                    case 66:
                        label = dis.readUTF();
                        break;
                    case 17:
                        sameRow = (dis.readByte() & 1) != 0;
                        break;
                    case 53:
                        indent = dis.readInt() * font.charWidth(' ');
                        break;
                    case 63:
                        index = dis.readInt();
                        break;
                    case 54:
                        dis.readInt();
                        break;
                    default:
                        skipParam(type, dis);
                        break;
                }
            }//end while ((type = dis.readByte()) != 0)
            // A missing text field becomes empty so that layout and painting never meet null.
            if (label == null) {
                label = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Отрисовка элемента
     * @param g Canvas
     */
    public void paint(Graphics g) {
        paintSegments(g);
    }

    /**
     * Отрисовка текста
     * @param g Canvas
     */
    private void paintSegments(Graphics g) {
        int color = this.color;
        if (image != null) {
            if (this.y > 0 - image.getHeight()) {
                g.drawImage(image, this.x, this.y, Graphics.LEFT | Graphics.TOP);
            }
        }

        if (segments.size() == 0) {
            // одиночный текст без сегментов
            MainCanvas.drawFormattedText(g, this.x + ((image != null) ? image.getWidth() : 0),
                    this.y, label, font, color);

        } else {
            int yOff, xOff;
            int tag = -1;
            Font f;
            Screen screen = MainCanvas.getCurrentScreen();
            // цикл печати
            for (int si = 0; si < segments.size(); si++) {
                int[] data = (int[]) segments.elementAt(si);
                yOff = data[3];
                xOff = data[2];
                tag = data[4];
                // A negative tag keeps the color of the previous tagged segment, not the item
                // color, because color is not reset between segments.
                if (tag >= 0) {
                    color = tag & 0x00FFFFFF;
                }
                f = this.font;
                if ((tag & 0xFF000000) > 0) {
                    f = MainCanvas.getFontForStyleSized((byte) (tag >> 24));
                }
                // если отрисовываемая позиция реально видимая
                int ys = yOff + screen.scrollPos;
                // Drawn if the scrolled y is on screen, or if the unscrolled y is within one line
                // of the screen.
                if ((ys > 0 && ys < Screen.screenHeight)
                        || (yOff < Screen.screenHeight && yOff > -this.font.getHeight())) {
                    MainCanvas.drawFormattedRange(g, xOff, yOff, label, data[0], data[1], f,
                            color);
                }
            }
        }
    }

    /**
     * Проверка попадания точки в метку
     * @return boolean - результат проверки
     */
    public final boolean contains(int x, int y) {
        if (segments.size() != 0) {
            int[] p;
            int si;
            for (si = 0; si < segments.size(); si++) {
                p = (int[]) segments.elementAt(si);
                int xOff = p[2];
                int yOff = p[3];
                // Each segment is hit-tested as its own rectangle using the item font, so gaps
                // between lines and around wrapped objects do not count.
                String t = label.substring(p[0], p[0] + p[1]);

                if (y >= yOff && y < yOff + MainCanvas.measureTextHeight(t, font)) {
                    if (x >= xOff && x < xOff + MainCanvas.measureText(t, font)) {
                        return true;
                    }
                }
            }//end for (int si = 0; si < segments.size(); si++)

        } else {    // сегментов нет

            if (y >= this.y && y < this.y + getContentHeight()) {
                if (x >= this.x && x < this.x + width) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Выделение следующего слова
     * @param text  Общий текст
     * @param idx   Позиция в тексте
     * @return String слово
     * Начало слова - любой печатный символ или пробел в начале текста.
     * Непечатный символ - любой символ с кодом меньше или равным 32-ому символу
     * (пробелу), согласно таблице ASCII
     * Конец слова - любой непечатный символ, знаки - . , (включаются в слово)
     * или знак ( (не включается)
     */
    private static String nextToken(String label, int idx) {
        StringBuffer sb = new StringBuffer();
        char c = label.charAt(idx);
        while (idx < label.length() && (c > 32 || (idx == 0 && c == ' '))) {
            sb.append(c);
            if (c == '-' || c == '.' || c == ',') {
                break;
            }
            if (c == 0) {
                idx++;
                sb.append(label.charAt(idx));
                break;
            }
            idx++;
            if (idx < label.length()) {
                c = label.charAt(idx);
            }
            if (c == '(') {
                break;
            }
        }// end while (idx < label.length() && (c > 32 || (idx == 0 && c == ' ')))
        if (c == 0 && sb.length() == 0) {
            sb.append(c);
            idx++;
            sb.append(label.charAt(idx));
        }
        return sb.toString();
    }

    /**
     * парсинг тега цвета
     */
    private static int parseColorTag(String label, int idx) {
        // Throws when no ';' follows the index, which ends the layout through its catch. An
        // optional "0x" or "#" prefix is stripped before parsing as hex.
        String value = label.substring(idx + 1, label.indexOf(';', idx));
        int result = -1;
        try {
            if (value.startsWith("0x")) {
                value = value.substring(2);
            }
            if (value.startsWith("#")) {
                value = value.substring(1);
            }
            result = Integer.parseInt(value, 16);
        } catch (Exception e) {
        }
        return result;
    }
}
