/*
 * Pairs one item's image with a cached flag that starts false; BackgroundPaintTask blits a cached
 * image as is, repaints one that isn't, and sets the flag after painting a cacheable item.
 */
package hms.map.paint;

import java.awt.image.BufferedImage;

/**
 * Tracks the state of an individual item image.
 */
public class ImageLayer {
    private BufferedImage image;
    private boolean cached;
    final MapCanvas owner;

    public ImageLayer(MapCanvas canvas, BufferedImage image) {
        owner = canvas;
        cached = false;
        this.image = image;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public BufferedImage getImage() {
        return image;
    }
}
