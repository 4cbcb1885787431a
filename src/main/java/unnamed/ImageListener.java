/*
 * Implementers receive a loaded image and its raw bytes through setImage, and answer accepts for
 * an id.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface ImageListener
{
    void setImage(int id, Image image, byte[] imageData);
    
    boolean accepts(int id);
}
