// Stand-in for rma.util.wmf.WMF (outside library, not served): a picture drawn through G2dWMFGraphics2D, kept as an image.
package rma.util.wmf;

import java.awt.image.BufferedImage;

public class WMF {
    private BufferedImage image;

    public BufferedImage getImage() {
        return image;
    }

    public void setImage(BufferedImage image) {
        this.image = image;
    }
}
