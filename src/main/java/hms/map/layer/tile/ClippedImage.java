/*
 * A BufferedImage that also carries a LocalRect clip area, set from left, top, width and height
 * and read back through getRect.
 */
package hms.map.layer.tile;

import hec.map.LocalRect;

import java.awt.image.BufferedImage;
import java.util.logging.Logger;

public class ClippedImage extends BufferedImage {

    private static Logger logger = Logger.getLogger(ClippedImage.class.getName());

    private LocalRect clipRect;

    public ClippedImage(int width, int height, int imageType) {
        super(width, height, imageType);
        clipRect = new LocalRect();
    }

    public void setRect(int left, int top, int width, int height) {
        clipRect.init(left, top, width, height);
    }

    public LocalRect getRect() {
        return clipRect;
    }
}
