package hms.map;

import java.awt.Graphics;

/**
 * Something drawn over the map by the active overlay host.
 */
public interface MapOverlay {
    void paint(Graphics graphics) throws Exception;
}
