package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class ImageElement extends Message {
	
	private Image picture = null;
	
	/**
	 * paint and paintFocused draw only while this is false; read, imageLoaded and layout change
	 * it.
	 */
	private boolean loaded = false;
		
	public ImageElement(ListStorage owner) {
		this.owner = owner;
	}
	
	public final void load(DataInputStream in) {
		try	{
			byte tag;
			
		    while ((tag = in.readByte()) != 0) {
		        switch (tag) {
		        	case 63:
		        		index = in.readInt();
		        		break;
		        		
		            case 65:
		            	imageKey = in.readUTF();
		            	// The element is passed to fetch so the image can arrive later through
		            	// imageLoaded; until then picture may be null.
		            	picture = Belrivex.images.loadImage(imageKey, this);
		            	break;
		            	
		        	case 28:
		        		autoSubmit = in.readByte() > 0;
		        		break;

					case 82:		            	
		            	data = readBytes(in);
		        		break;
		                  
		            default:
		            	skipParam(tag, in);
		            	break;
		        }
		    }
		    
		    // Set only when the whole record was read without an exception.
		    loaded = true;
		}
		catch (Exception ex)  {
			ex.printStackTrace();
		}
	}
	
	/**
	 * draw the image to the screen
	 * @param g 
	 */
	public final void paint(javax.microedition.lcdui.Graphics g) {
		// draw the image if we haven't loaded a downloaded image
		if(picture != null && loaded != true) {
			// The 2-pixel offset centres the image in the 4 extra pixels added to height.
			g.drawImage(picture, x, y + 2, 0);
		}
	}

	/**
	 * draw the image with a highlight box behind it
	 * @param g 
	 */
	public final void paintSelection(javax.microedition.lcdui.Graphics g) {
		if(loaded) {
			return;
		}
		
		g.setColor(ColorSchemes.getColor(52));
		// The highlight extends 2 pixels past each side of the image.
		g.fillRect(x - 2, y, width + 4, height);
		
		if(picture != null) {
			g.drawImage(picture, x, y + 2, 0);
		}
	}

	public final int getWidth() {
		return width;
	}

	public final int getContentHeight() {
		return height;
	}
	
	public final int getY() {
		return y;
	}
	
	public final boolean isFocusable() {
		// only focusable once we have an image
		if(picture != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * receive the image from the image loading thread
	 * @param index 
	 * @param image 
	 * @param data the image data
	 */
	public final void setImage(int index, Image image, byte[] data) {
		if(accepts(index)) {
			// got the image we wanted, save it
			picture = image;
			loaded = true;
			
			// save the image bytes for our image caching system
			if(visible) {
				// Cached under the hashCode of imageKey.
				ImageCache.queueWrite(imageKey.hashCode(), data);
			}
		}
	}

	/**
	 * set the position (x,y) and size (w,h) of this component
	 * @param x 
	 * @param y 
	 * @param siblings the elements on the current row
	 * @param right 
	 */
	public final void layout(int x, int y, Vector siblings, int right) {
		// Without an image the element takes the rest of the row with height 0.
		width = right - x;
		
		this.x = x;
		height = 0;
		// center the image horizontally if we have one
		if(picture != null) {
			// E.g. screen width 240, image 100 and side image 20 give x = 60.
			this.x = (Screen.screenWidth - picture.getWidth() - MainCanvas.separatorImage.getWidth()) >> 1;
            width = picture.getWidth();
            height = picture.getHeight() + 4;
		}
		
		this.y = y;
		
		// Clearing loaded after each layout lets paint draw the image again.
		loaded = false;	
	}
}
