/*
 * Animates an emoticon by cutting frames out of one sprite-sheet image. The constructor parses
 * tab-separated text: the frame size, the x,y position of each frame in the sheet, the order in
 * which frames are shown, and how long each step lasts. tick adds the elapsed time and moves to
 * the next step when the current one has run out, returning true so the caller can repaint.
 * drawFrame clips to one frame's box and draws the whole sheet shifted so that only that frame
 * shows.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import ru.belrivex.mobile.Belrivex;

public final class Smile extends Message implements Filter {

    // Each entry: frame index into frameOffsets, frame duration
    private int[][] frameTimes;
    /**
     * One x,y pair per frame in the sheet, giving the pixel position of its top-left corner.
     */
    private int[][] frameOffsets;
    private int frameWidth;
    private int frameHeight;
    /**
     * Indexes frameTimes, the display order, not frameOffsets.
     */
    private int currentFrame = 0;
    private long frameElapsed = 0L;

    /**
     * timeData needs at least as many entries as mapData, and each map value must be a valid
     * frameOffsets index. Example: offsets "0,0\t16,0", map "0\t1\t0" and times "100\t100\t200"
     * give three steps over two frames.
     */
    public Smile(String imagePath, String sizeData, String offsetData, String mapData, String timeData) {
        this.image = Belrivex.theme.loadImage(imagePath);
        String[] pair;
        String[] size = MobileUtils.split(sizeData.trim(), "\t");
        this.frameWidth = Integer.parseInt(size[0]);
        this.frameHeight = Integer.parseInt(size[1]);
        String[] offsets = MobileUtils.split(offsetData.trim(), "\t");
        this.frameOffsets = new int[offsets.length][2];

        int i;
        for(i = 0; i < offsets.length; ++i) {
            pair = MobileUtils.split(offsets[i], ",");
            this.frameOffsets[i][0] = Integer.parseInt(pair[0]);
            this.frameOffsets[i][1] = Integer.parseInt(pair[1]);
        }

        String[] map = MobileUtils.split(mapData.trim(), "\t");
        String[] times = MobileUtils.split(timeData.trim(), "\t");
        this.frameTimes = new int[map.length][2];

        for(i = 0; i < this.frameTimes.length; ++i) {
            this.frameTimes[i][0] = Integer.parseInt(map[i]);
            this.frameTimes[i][1] = Integer.parseInt(times[i]);
        }

    }

    /**
     * The leftover time is carried forward, but at most one step is taken per call. Example: with
     * steps of 100, 100 and 200 ms, tick(250) on step 0 moves to step 1 with 150 left, and a
     * following tick(0) moves to step 2 with 50 left.
     */
    public final boolean tick(long elapsed) {
        this.frameElapsed += elapsed;
        if (this.frameElapsed >= (long)this.frameTimes[this.currentFrame][1]) {
            this.frameElapsed -= (long)this.frameTimes[this.currentFrame][1];
            if (this.currentFrame < this.frameTimes.length - 1) {
                ++this.currentFrame;
            } else {
                // After the last step the animation starts again from the first, so it loops
                // forever.
                this.currentFrame = 0;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The old clip is saved because clipRect only narrows it. It is restored afterwards so later
     * drawing is not confined to this frame.
     */
    public final void drawFrame(Graphics graphics, int x, int y) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(x, y, this.frameWidth, this.frameHeight);
        if (this.image != null) {
            // The sheet is moved left and up by the frame's offset so that the frame lands at x,y.
            // Example: an offset of (16,0) at x 40 draws the sheet at 24, and the clip shows only
            // the columns from 40 to 40 + frameWidth.
            graphics.drawImage(this.image, x - this.frameOffsets[this.frameTimes[this.currentFrame][0]][0], y - this.frameOffsets[this.frameTimes[this.currentFrame][0]][1], Graphics.TOP | Graphics.LEFT);
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void load(DataInputStream stream) {
    }

    public final void paint(Graphics graphics) {
        this.drawFrame(graphics, this.x, this.y);
    }

    public final void paintSelection(Graphics graphics) {
        this.drawFrame(graphics, this.x, this.y);
        graphics.setColor(ColorSchemes.getColor(75));
        // The selection outline sits 1 pixel outside the frame on each side.
        graphics.drawRect(this.x - 1, this.y - 1, this.frameWidth + 2, this.frameHeight + 2);
    }

    public final int getWidth() {
        return this.frameWidth;
    }

    public final int getContentHeight() {
        return this.frameHeight;
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerDragged(int x, int y) {
    }

    public final void onPointerReleased(int x, int y) {
    }

    public final void layout(int x, int y, Vector items, int width) {
    }
}
