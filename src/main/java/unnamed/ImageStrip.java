/*
 * Draws one frame at a time from a horizontal strip image, picked with setFrameIndex, by clipping
 * to that frame and shifting the image left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Holds a horizontal strip of 16x16 image frames
public final class ImageStrip {
	private Image image;
	private int frameWidth;
	private int frameHeight;
	private int frameIndex;

	
	public ImageStrip(String imageName, int frameW, int frameH) {
		try {
			image = Image.createImage(imageName);			
			frameWidth = 16;
			frameHeight = 16;
			frameIndex = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void setFrameIndex(int index) {
		frameIndex = index;
	}
	
	public final int getFrameWidth() {
		return frameWidth;
	}
	
	// this draws the image while clipping only the region needed
	public final void drawFrame(Graphics g, int x, int y) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.setClip(x,y,frameWidth,frameHeight);
		// Shifts the strip so the chosen frame lands at x; frame 3 of 16-pixel frames draws the
		// image at x - 48.
		g.drawImage(image, x - (frameIndex * frameWidth), y, Graphics.LEFT | Graphics.TOP);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
