/*
 * Draws a text link that can take focus and reads its settings from a byte stream. The
 * constructors set the colours and font, and the three-argument one also stores a data array. load
 * then reads attribute codes until a zero byte and makes sure label is not null. paint and
 * paintSelection both call drawText and differ only in the highlighted flag. drawText walks the
 * inherited segments, each an int array of start and length in label, x, y and an optional hyphen
 * flag.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.MainCanvas;

/**
    * Текстовый элемент-ссылка. При выделении фон закрашивается
    * цветом текста, а сам текст рисуется цветом подсветки.
 */
public final class LinkText extends TextItem {
    /* Цвет, используемый для текста ссылки,
     * если она выбрана. */
    private int highlightColor;

    /* Рисовать ли подчёркивание особой линией; такое
     * подчёркивание видно и при выделении. */
    private boolean underlined = false;

    /**
     * Создание объекта представления для элемента списка.
     */
    public LinkText(ListStorage owner) {
        super(owner);
        // The selected-text colour comes from scheme index 57 and the normal colour from index 56,
        // the same pair the public two-argument constructor passes.
        this.highlightColor = ColorSchemes.getColor(57);
        this.color = ColorSchemes.getColor(56);
        this.font = MainCanvas.getFontForStyle((byte) MainCanvas.getFontSizeIndex());
    }

    public LinkText(String url, byte[] action) {
        this((byte) 0, url, (byte) MainCanvas.getFontSizeIndex(), null, ColorSchemes.getColor(56), ColorSchemes.getColor(57), action);
    }

    private LinkText(byte type, String sourceText, byte fontNumber, String name, int color, int highlightColor, byte[] data) {
        super((byte) 0, sourceText, fontNumber, null, color);
        this.highlightColor = highlightColor;
        this.data = data;

        if (data != null && data.length > 2) {
            // Bytes 1 and 2 form a big-endian number; for example data[1]=0x27 and data[2]=0x12
            // give 9984+18=10002, which falls in the grey range.
            short command = (short)((data[1] << 8) + data[2]);

            /* Для версий данных 10001–10099 используется серый цвет. */
            if (command > 10000 && command < 10100) {
                this.color = 0x848484;
            }
        }
    }

    public final void load(DataInputStream is) {
        try {
            byte code;

            /* Чтение атрибутов, пока не встретится
             * нулевой байт. */
            while ((code = is.readByte()) != 0) {

                switch (code) {

                    /* Стиль */
                    case 17:
                        // Only the lowest bit is read.
                        sameRow = (is.readByte() & 1) != 0;
                        break;

                    case 23:
                        underlined = is.readByte() > 0;
                        break;

                    case 28:
                        autoSubmit = is.readByte() > 0;
                        break;

                    /* Параметры форматирования */
                    case 56:
                        // The indent is stored in pixels, computed with the font current at read
                        // time, so a later code 19 does not rescale it; for example 4 spaces of 5
                        // px give 20.
                        indent = is.readInt() * font.charWidth(' ');
                        break;

                    case 57:
                        // The int is read only so the stream stays aligned on the next code.
                        is.readInt();
                        break;

                    case 19:
                        font = MainCanvas.getFontForStyle(is.readByte());
                        break;

                    case 63:
                        index = is.readInt();
                        break;

                    /* Параметры ссылки */
                    case 30:
                        pressed = is.readByte() > 0;
                        if (pressed) {
                            // This grey applies only if no code 52 follows in the same stream,
                            // because codes are applied in the order read.
                            this.color = 0xa1a2a2;
                        }
                        break;

                    case 52:
                        color = is.readInt();
                        break;

                    case 53:
                        highlightColor = is.readInt();
                        break;

                    case 66:
                        label = is.readUTF();
                        break;

                    case 77:
                        hint = is.readUTF();
                        break;

                    case 86:
                        data = readBytes(is);
                        break;

                    /* Остальные атрибуты читает базовый класс. */
                    default:
                        // Codes not handled here go to skipParam together with the stream.
                        skipParam(code, is);
                        break;
                }
            }

            /* Избегайте возникновения исключения нулевого указателя, если
             * текст пустой. */
            if (label == null) {
                this.label = "";
            }

        } catch (Exception e) {
            // A read error, including the stream ending before the zero byte, ends loading here.
            // Attributes read so far stay set, but the empty-label default above is not applied.
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        drawText(g, false);
    }

    public final void paintSelection(Graphics g) {
        drawText(g, true);
    }

    public final boolean isFocusable() {
        return true;
    }

    /**
         * Рисует видимые сегменты текста.
         *
         * @param highlighted - рисовать ли сегменты как выделенные.
     */
    private void drawText(Graphics g, boolean highlighted) {
        int[] locator;
        boolean nonEmpty;
        // The stroke style is restored on both normal exits, so the caller's style is unchanged
        // after drawing.
        int strokeStyle = g.getStrokeStyle();

        if (segments.size() == 0) {
            g.setStrokeStyle(strokeStyle);
            return;
        }

        Screen screen = MainCanvas.getCurrentScreen();

        for (int i = 0; i < segments.size(); i++) {
            locator = (int[]) segments.elementAt(i);

            /* Пропускаем сегменты за границами экрана. */
            if (locator[3] + screen.scrollPos <= 0 || locator[3] + screen.scrollPos >= Screen.screenHeight) {
                continue;
            }

            /* Рендеринг элемента.  Если требуется перенос, добавьте a
             * тире до конца первого сегмента. */
            int x = locator[2];
            String token = this.label.substring(locator[0], locator[0] + locator[1]);

            // The hyphen becomes part of the token, so the measured width and the highlight cover
            // it.
            if (locator.length == 5 && locator[4] > 0) {
                StringBuffer augmented = new StringBuffer(token);
                augmented.append('-');
                token = augmented.toString();
            }

            nonEmpty = !token.equals("");

            if (nonEmpty) {
                /* Измерьте, насколько широким будет текст при отображении. */
                int w = MainCanvas.measureText(token, font);
                // Both the fill (from y+1) and the underline (at y+h) use this height, one less
                // than the font height, so the line sits on the last row of the fill.
                int h = font.getHeight() - 1;

                /* Подсветка фона */
                if (highlighted) {
                    // When selected, the colours swap: the fill takes the text colour, and the
                    // text and underline below use highlightColor.
                    g.setColor(this.color);
                    g.fillRect(x, (locator[3] + 1), w, h);
                }

                /* Добавьте подчеркивание. */
                if (!highlighted || underlined) {
                    // A selected link without the underlined flag gets no line, because the fill
                    // already marks it.
                    g.setColor((highlighted) ? highlightColor : this.color);

                    if (underlined) {
                        // Ending at x+w-1 makes the line exactly w pixels wide.
                        MobileUtils.drawStraightLine(g, x, (locator[3] + h), (x + w - 1), (locator[3] + h), 3);
                    } else {
                        g.drawLine(x, (locator[3] + h), (x + w - 1), (locator[3] + h));
                    }
                }

                /* Визуализация отдельных сегментов текста. */
                MainCanvas.drawFormattedText(g, x, locator[3], token, font, (highlighted) ? highlightColor : this.color);
            }
        }
        g.setStrokeStyle(strokeStyle);
    }
}
