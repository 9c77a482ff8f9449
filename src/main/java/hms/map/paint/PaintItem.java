package hms.map.paint;

import java.awt.Graphics;

public interface PaintItem {
    /**
     * Paint this item using the given graphics object.
     *
     * @param graphics   Graphics object to draw into
     * @throws Exception Runtime exceptions
     */
    void paint(Graphics graphics) throws Exception;

    /**
     * Attempt a paint.
     *
     * @param immediate Paint now if true
     * @return result of the attempt
     * @throws Exception
     */
    boolean tryPaint(boolean immediate) throws Exception;

    /**
     * Returns true if cacheable
     *
     * @return true if the painted image may be cached
     */
    boolean isCacheable();

    /**
     * Turns this item on or off
     *
     * @param visible
     */
    void setVisible(boolean visible);

    /**
     * Gets on/off status of this item
     *
     * @return true if visible
     */
    boolean isVisible();

    /**
     * Item name - used as key of the item's image layer
     *
     * @return the name
     */
    String getName();
}
