/*
 * Shows one image as a list item that can scroll sideways when it is wider than the screen. The
 * image comes either from bytes passed to the constructor or from a key read by load, which asks
 * Belrivex.images to fetch it; the fetched picture arrives later through setImage, matched by the
 * hash of cacheKey. layout decodes or scales the image, pads the box and sets its position, and
 * only after layout does paint draw anything. Key and pointer events move scrollX, which paint and
 * paintSelection add to x.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class ImageItem extends Message {
	// 0 = left, 1 = centered, 2 = right
	private int alignment = 0;
	/**
	 * Horizontal draw offset, zero or negative; it is kept so that the image's right edge stays on
	 * screen.
	 */
	private int scrollX = 0;
	private byte[] imageData;
	private int imageWidth = 0;
	private int imageHeight = 0;
	/**
	 * When set, setImage does not keep the raw bytes of an item that is not visible.
	 */
	private boolean keepImage = false;
	/**
	 * While true, paint and paintSelection draw nothing; setImage sets it and the end of layout
	 * clears it.
	 */
	private boolean layoutDone = true;
	/**
	 * Pointer x from the last press or drag, so each drag adds only the movement since then.
	 */
	private int lastX;

	public ImageItem(byte[] imageData) {
		this.imageData = imageData;
		alignment = 1;
	}

	public ImageItem(ListStorage owner) {
		this.owner = owner;
	}

	public final int getRight() {
		return x + width + 2;
	}

	public final int getY() {
		return y;
	}

	// Scrolls a wide image horizontally; returns true when the key was not consumed.
	private boolean checkScroll(int key, int gameAction) {
		// Images narrower than the screen less its 6-pixel margin never scroll, so the key is left
		// for other handlers.
		if (this.width < Screen.screenWidth - 6) {
			return true;
		} else if (gameAction == Canvas.LEFT || key == Canvas.KEY_NUM4) {
			this.scrollX += 10;

			// scrollX stays within [Screen.screenWidth - 6 - width, 0]; 0 means the left edge is
			// showing.
			if (scrollX > 0) {
				scrollX = 0;
			}

			return false;
		} else if (gameAction == Canvas.RIGHT || key == Canvas.KEY_NUM6) {
			this.scrollX -= 10;

			// Clamp so the right edge never leaves the screen; with Screen.screenWidth 240 and width
			// 300, scrollX stops at -66.
			if (scrollX + this.width < Screen.screenWidth - 6) {
				scrollX = Screen.screenWidth - 6 - this.width;
			}

			return false;
		}

		return true;
	}

	public final boolean handleEvent(Stamp stamp) {
		switch (stamp.type) {
		case 4:
			return false;
		case 1:
		case 6:
			// checkScroll returns true when it did not use the key, so the result is inverted to
			// mean "handled".
			return !checkScroll(stamp.secondValue, stamp.thirdValue);
		case 3:
		case 5: {
			boolean handled = !checkScroll(stamp.secondValue, stamp.thirdValue);

			// When the key did not scroll the image, the centre key or fire activates the item.
			if (!handled && (stamp.secondValue == Canvas.KEY_NUM5 || stamp.thirdValue == Canvas.FIRE)) {
				activate();
				return true;
			}

			return handled;
		}
		case 7:
			this.onPointerPressed(stamp.secondValue, stamp.thirdValue);
			break;
		case 8:
			this.onPointerDragged(stamp.secondValue, stamp.thirdValue);
			break;
		case 9:
			this.onPointerReleased(stamp.secondValue, stamp.thirdValue);
		}

		return false;
	}

	public final void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		this.lastX = x;
	}

	/**
	 * The image follows the finger: with lastX 100 and a drag to 80, scrollX falls by 20 and is
	 * then clamped as in checkScroll.
	 */
	public final void pointerDragged(int x, int y) {
		scrollX += x - lastX;
		lastX = x;

		if (scrollX > 0) {
			scrollX = 0;
		} else if (scrollX + this.width < Screen.screenWidth - 6) {
			scrollX = Screen.screenWidth - 6 - this.width;
		}
	}

	public final void onPointerReleased(int x, int y) {
		super.onPointerReleased(x, y);
	}

	// Reads tagged fields until a zero tag.
	public final void load(DataInputStream in) {
		try {
			byte tag;

			while ((tag = in.readByte()) != 0) {
				switch (tag) {
				case 17:
					this.sameRow = (in.readByte() & 1) != 0;
					continue;
				case 77:
					this.hint = in.readUTF();
					continue;
				case 18:
					this.alignment = in.readByte();
					continue;
				case 117:
					this.image = readImage(in);
					continue;
				case 26:
					this.visible = in.readByte() <= 0;
					continue;
				case 27:
					this.keepImage = in.readByte() > 0;
					continue;
				case 28:
					this.focusable = in.readByte() > 0;
					continue;
				case 63:
					this.index = in.readInt();
					continue;
				case 68:
					this.imageKey = in.readUTF();
					continue;
				case 54:
					this.width = in.readInt();
					continue;
				case 55:
					this.height = in.readInt();
					continue;
				case 56:
					this.imageWidth = in.readInt();
					continue;
				case 57:
					this.imageHeight = in.readInt();
					continue;
				case 83:
					this.data = readBytes(in);
					continue;
				default:
					skipParam(tag, in);
				}
			}

			// The image is requested only after every tag is read, so imageWidth and imageHeight
			// are set whatever order the tags come in.
			if (imageKey != null) {
				this.image = Belrivex.images.loadImage(imageKey, this, imageWidth, imageHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The cache key includes the requested size, e.g. "pic?64x48". */
	private String cacheKey() {
		String url = this.imageKey;
		if (url != null && (imageWidth > 0 || imageHeight > 0)) {
			url = url + '?' + imageWidth + 'x' + imageHeight;
		}
		return url;
	}

	public final boolean accepts(int key) {
		String url = cacheKey();
		// Loaded images are matched by the hash of the same key string, so the requested size must
		// still match the size when the load finishes.
		return url != null && url.hashCode() == key;
	}

	public final void setImage(int key, Image image, byte[] data) {
		String url = cacheKey();
		if (accepts(key)) {
			// Painting stays off until the next layout sizes the item for the new image.
			this.layoutDone = true;
			this.image = image;

			// A visible item's bytes go to ImageCache under the key's hash; otherwise they are
			// kept in imageData unless keepImage is set.
			if (visible && image != null) {
				ImageCache.queueWrite(url.hashCode(), data);
			} else if (!keepImage && image != null) {
				this.imageData = data;
			}
		}
	}

	public final void paint(Graphics g) {
		if (image != null && !layoutDone) {
			// With an icon the image is inset by 2 so that it sits inside the two-pixel selection
			// frame.
			int offset = hasIcon() ? 2 : 0;

			g.drawImage(image, scrollX + x + offset, y + offset, Graphics.LEFT | Graphics.TOP);
		}
	}

	public final void paintSelection(Graphics g) {
		if (image != null && !layoutDone) {
			int offset = hasIcon() ? 2 : 0;

			g.drawImage(image, scrollX + x + offset, y + offset, Graphics.LEFT | Graphics.TOP);
			g.setColor(ColorSchemes.getColor(75));
			// Two nested rectangles, the outer one 3 pixels and the inner one 1 pixel larger than
			// the image, make a 2-pixel frame.
			g.drawRect(scrollX + x, y, image.getWidth() + 3, image.getHeight() + 3);
			g.drawRect(scrollX + x + 1, y + 1, image.getWidth() + 1, image.getHeight() + 1);
		}
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getContentHeight() {
		return this.height;
	}

	public final boolean hasIcon() {
		return this.data != null;
	}

	public final void layout(int left, int top, Vector siblings, int right) {
		if (image != null || imageData == null) {
			if (image != null) {
				this.x = left;
				this.y = top;
				this.width = image.getWidth();
				this.height = image.getHeight();
			} else if (imageWidth > 0 || imageHeight > 0) {
				this.width = imageWidth;
				this.height = imageHeight;
			} else {
				this.width = 0;
				this.height = 0;
			}
		} else {
			// imageData is decoded only while image is null; after that, later layouts take the
			// first branch.
			image = Image.createImage(imageData, 0, imageData.length);
			this.y = top;
			// h is the space between the top and bottom bars.
			int h = Screen.screenHeight - MainCanvas.topBarHeight() - MainCanvas.bottomBarHeight();

			if (image.getHeight() > h || image.getWidth() > Screen.screenWidth) {
				int newHeight;
				int newWidth;

				// Compares aspect ratios without division: with h 280, screen width 240 and a
				// 480x600 image, 134400 < 144000, so the height limits the size: 280 high and
				// 480*280/600 = 224 wide.
				if (h * image.getWidth() < Screen.screenWidth * image.getHeight()) {
					newHeight = h;
					newWidth = image.getWidth() * newHeight / image.getHeight();
				} else {
					newWidth = Screen.screenWidth;
					newHeight = image.getHeight() * newWidth / image.getWidth();
				}

				image = MobileUtils.scaleImage(image, newWidth, newHeight);
			}

			this.width = image.getWidth();
			this.height = image.getHeight();
		}

		// Padding: with an icon, width grows by 4, height by 7 and the border is 2; without one,
		// both grow by 2 and the border is 1.
		int border = hasIcon() ? 2 : 1;
		this.width = this.width + (hasIcon() ? 4 : 2);
		this.height = this.height + (hasIcon() ? 7 : 2);
		switch (alignment) {
		case 0:
			this.x = left + border;
			break;
		case 2:
			this.x = right - this.width - border;
			break;
		case 1:
			// A box wider than the span gets a negative x, which moves into scrollX so the left
			// part can be scrolled to; left 0, right 234 and width 300 give scrollX -33.
			this.x = left + (right - left - this.width) / 2;

			if (x < 0) {
				scrollX = x;
				x = 0;
			}

			// A narrower centred item is widened to the full span.
			if (this.width < right - left) {
				this.width = right - left;
			}
		}

		layoutDone = false;
	}

	public final boolean isFocusable() {
		return focusable;
	}
}
