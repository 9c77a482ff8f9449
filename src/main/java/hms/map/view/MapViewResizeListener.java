/*
 * On resize, waits for any running background paint, copies the component's bounds into the
 * scale's view rectangle, marks the layers stale and asks for a repaint.
 */
package hms.map.view;

import hec.map.LocalRect;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.logging.Level;

class MapViewResizeListener extends ComponentAdapter {

    final MapView2 view;


    MapViewResizeListener(MapView2 cmp) {
        super();
        view = cmp;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        try {
            view.awaitBackground();

            Rectangle bounds = e.getComponent().getBounds();

            view.getScale().setViewRect(new LocalRect(bounds.x, bounds.y, bounds.width, bounds.height));

            view.invalidateLayers();
            view.repaint();
        } catch (NullPointerException ex) {
            // A null pointer, for example from getScale after dispose, is logged and the resize is
            // ignored.
            MapView2.logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
