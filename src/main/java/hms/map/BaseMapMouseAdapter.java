/*
 * Base for the map's mouse tools. It shows the pointer's map coordinates as a tooltip on a
 * MapView2 and zooms a MapPanel around the pointer when the wheel turns. It also keeps a list of
 * MapListener objects that notifyListeners calls in the order they were added. Subclasses add
 * press, drag and release handling and reuse mouseMoved, getCursor and beep. The wheel direction
 * is fixed when the adapter is built.
 */
package hms.map;

import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.WorldPt;

import hms.map.view.MapView2;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public abstract class BaseMapMouseAdapter extends MouseAdapter {

    private static Logger logger = Logger.getLogger(BaseMapMouseAdapter.class.getName());
    /**
     * Registration order is kept, and addListener keeps each listener in the list at most once.
     */
    private List<MapListener> listeners;
    /**
     * Built lazily by getCursor on first use.
     */
    private Cursor cursor;
    /**
     * When true, turning the wheel away from the user zooms out instead of in.
     */
    private final boolean wheelInverted;

    public BaseMapMouseAdapter() {
        this(false);
    }
    public BaseMapMouseAdapter(boolean wheelInverted) {
        listeners = new ArrayList<>();
        cursor = null;
        this.wheelInverted = wheelInverted;
    }

    public void addListener(MapListener listener) {
        // A listener that is already registered is ignored, so it is notified once per event.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(MapListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(Object event) {
        for (MapListener i : listeners) {
            (i).onNotify(event);
        }
    }

    public void mouseMoved(MouseEvent e) {
        if (e.getSource() instanceof MapView2) {
            MapView2 mapView = (MapView2) e.getSource();
            Point2D mapPoint = mapView.toMapPoint(e.getX(), e.getY(), null);
            int precision = 2;
            // The larger absolute coordinate sets the number of decimals.
            double maxDistance = Math.max(Math.abs(mapPoint.getX()), Math.abs(mapPoint.getY()));
            if (maxDistance > 0) {
                // Decimals are 4 minus the rounded log10 of that coordinate, and never fewer than
                // 0. A coordinate of 12345 gives log10 4.09, rounded to 4, so 0 decimals; 0.5
                // gives -0.30, rounded to 0, so 4 decimals. At the origin the default of 2 is
                // kept.
                precision = (int) Math.max(0L, 4L - Math.round(Math.log10(maxDistance)));
            }
            String toolTip;
            // Above 6 decimals the coordinates are too small for fixed notation, which happens
            // once the rounded log10 is below -2, so scientific notation is used.
            if (precision <= 6) {
                // With precision 3 this builds the pattern "%.3f, %.3f", which the next format
                // call fills with the coordinates.
                String formatter = "%%.%1$df, %%.%1$df"; // Double escape is intentional
                toolTip = String.format(formatter, precision);
            } else {
                toolTip = "%.3e, %.3e";
            }
            mapView.setToolTipText(String.format(toolTip, mapPoint.getX(), mapPoint.getY()));
            mapView.setCursor(getCursor());
        }
    }

    public Cursor getCursor() {
        if (cursor == null) {
            cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
        }
        return cursor;
    }

    /**
     * A source that is not a MapView2 gets the world origin (0, 0) rather than null.
     */
    public WorldPt toWorldPoint(MouseEvent e, Point pt) {
        if (e.getSource() instanceof MapView2) {
            MapView2 mapView = (MapView2) e.getSource();
            LocalPt lpt = new LocalPt(pt.x, pt.y);
            return mapView.getScale().lp2wp(lpt);
        } else {
            return new WorldPt(0D, 0D);
        }
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        // Only a MapPanel source zooms; other sources are ignored.
        if (e.getSource() instanceof MapPanel) {
            MapPanel mapView = (MapPanel) e.getSource();
            // Each wheel notch counts 10 percent, capped at ±50 so a fast spin zooms at most by
            // half.
            int rotation = 10*e.getWheelRotation();

            if (rotation < -50) {
                rotation = -50;
            } else if (rotation > 50) {
                rotation = 50;
            }

            // If not inverted, a notch toward the user (rotation -1) gives percent +10, which
            // shrinks the rectangle and zooms in.
            int percent = rotation * (this.wheelInverted ? 1 : -1);
            int width = mapView.getWidth() * (100 - percent) / 100;
            int height = mapView.getHeight() * (100 - percent) / 100;
            int xborder = mapView.getWidth() - width;
            int yborder = mapView.getHeight() - height;
            Point pt = e.getPoint();

            // The border is split in proportion to the pointer's position, so the pointer stays on
            // the same map spot. For a width of 800, x 200 and percent 10: width 720, xborder 80,
            // left 20, right 740. The pointer then sits a quarter of the way across both the old
            // and the new span.
            int left = xborder * pt.x / mapView.getWidth();
            int top = yborder * pt.y / mapView.getHeight();
            // With a negative percent the borders are negative, so the rectangle extends past the
            // panel for a zoom out.
            int right = mapView.getWidth() - xborder * (mapView.getWidth() - pt.x)
                    / mapView.getWidth();
            int bottom = mapView.getHeight() - yborder * (mapView.getHeight() - pt.y)
                    / mapView.getHeight();

            LocalRect rect = new LocalRect(left, top,
                                      right, bottom);

            mapView.zoomTo(percent, rect, true);
        }
    }

    protected void beep() {
        Toolkit.getDefaultToolkit().beep();
    }
}
