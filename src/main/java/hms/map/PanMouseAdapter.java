/*
 * Pans the map from a snapshot. A left press copies the layer manager's image into panImage. Each
 * drag paints that copy onto the panel, shifted by the pointer offset, over a white fill. Release
 * moves the scale origin by the world distance dragged and rebuilds the map. Drag and release do
 * nothing unless a press has first set panImage.
 */
package hms.map;

import hec.map.WorldPt;

import hms.map.paint.PaintLayer;
import hms.model.data.ProjectDataRegistry;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.logging.Logger;

/**
 * <p>Title: PanMouseAdapter</p>
 * <p>Description: mouse listener that pans the map</p>
 */
@Deprecated
public class PanMouseAdapter extends BaseMapMouseAdapter {

    private static Logger logger = Logger.getLogger(PanMouseAdapter.class.getName());

    /**
     * Set to the move cursor in the constructor, so getCursor returns it in place of the base
     * crosshair.
     */
    protected Cursor cursor;
    protected Point currentPoint, startPoint;
    /**
     * Non-null only between a left press on a MapPanel and the following release, so it marks a
     * pan in progress.
     */
    private BufferedImage panImage = null;
    /**
     * A single white pixel that is stretched over the whole panel to clear the area the shifted
     * snapshot leaves bare.
     */
    private BufferedImage blankImage = null;
    /**
     * Holds the panel's double-buffer setting while it is forced on for the snapshot.
     */
    private boolean doubleBuffered = false;
    /**
     * True from the press until the first drag that passes the jitter threshold.
     */
    private boolean dragging = false;

    public PanMouseAdapter() {
        super();
        cursor = new Cursor(Cursor.MOVE_CURSOR);
    }

    public void mousePressed(MouseEvent e) {
        if (e.getSource() instanceof MapPanel) {
            MapPanel mapView = (MapPanel) e.getSource();

            // Called before the layer image is read, so the snapshot is taken after
            // awaitBackground returns.
            mapView.awaitBackground();

            // Only the left button starts a pan. A non-MapPanel source beeps when sound warnings
            // are on.
            if (e.getButton() == MouseEvent.BUTTON1) {
                mapView.setCursor(getCursor());

                startPoint = e.getPoint();
                dragging = true;

                // save current double buffer state
                doubleBuffered = mapView.isDoubleBuffered();
                mapView.setDoubleBuffered(true);

                // create background image
                blankImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
                blankImage.setRGB(0, 0, Color.white.getRGB());
                // Background drawing is turned off for the whole pan. Both release branches turn
                // it back on.
                mapView.setBackgroundEnabled(false);

                PaintLayer layerManager = mapView.getLayerManager();
                // The refresh and needsRepaint calls come before getImage is read, so the snapshot
                // matches the current layers.
                layerManager.refresh();

                Graphics2D g2 = (Graphics2D) mapView.getGraphics();
                layerManager.needsRepaint(g2, mapView);
                GraphicsConfiguration gc = g2.getDeviceConfiguration();

                // An opaque copy sized to the layer image, drawn into its own buffer, so later
                // repaints of the layer manager leave the dragged picture as it is.
                panImage = gc.createCompatibleImage(layerManager.getImage().getWidth(), layerManager.getImage().getHeight(),
                        Transparency.OPAQUE);
                g2.dispose();
                g2 = (Graphics2D) panImage.getGraphics();
                g2.drawImage(layerManager.getImage(), 0, 0, null);
                g2.dispose();

                // restore double buffer state
                mapView.setDoubleBuffered(doubleBuffered);
            }
        } else if (ProjectDataRegistry.getSettings().isUseSoundForWarning()) {
            beep();
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.getSource() instanceof MapPanel) {
            MapPanel mapView = (MapPanel) e.getSource();

            if (mapView == null || panImage == null) {
                return;
            }

            // Cleared first so any drag events after the release return early.
            panImage = null;
            blankImage = null;

            currentPoint = e.getPoint();
            // A release within 3 px on both axes counts as a click and leaves the origin alone. A
            // release 4 px away still pans, although the drag threshold of 5 px drew no frame.
            if (Math.abs(startPoint.x - currentPoint.x) <= 3 &&
                    Math.abs(startPoint.y - currentPoint.y) <= 3) {
                mapView.setBackgroundEnabled(true);
            } else {
                WorldPt ptCent = mapView.getScale().getOrigin();
                WorldPt endPt = mapView.toWorldPoint(currentPoint);
                WorldPt startPt = mapView.toWorldPoint(startPoint);

                // The origin moves opposite to the drag, so the content follows the pointer.
                // Dragging 100 world units east lowers the origin's easting by 100.
                ptCent.e = ptCent.e - (endPt.e - startPt.e);
                ptCent.n = ptCent.n - (endPt.n - startPt.n);
                mapView.getScale().setOrigin(ptCent, true);
                // Layers are marked stale before refreshMap, so they are drawn again at the new
                // origin.
                mapView.getLayerManager().markStale();
                mapView.setBackgroundEnabled(true);
                mapView.refreshMap();
            }

            mapView.setCursor(getCursor());
        }
    }

    // draw temporary copy of last double buffer
    synchronized public void mouseDragged(MouseEvent e) {
        if (e.getSource() instanceof MapPanel) {
            MapPanel mapView = (MapPanel) e.getSource();

            if (mapView == null || panImage == null) {
                return;
            }

            currentPoint = e.getPoint();
            // A pointer outside the panel leaves the last drawn frame in place.
            if (!mapView.contains(currentPoint)) {
                return;
            }

            int xDelta = currentPoint.x - startPoint.x;
            int yDelta = currentPoint.y - startPoint.y;

            // do not allow a small jitter shift during a click
            if (Math.abs(xDelta) < 5 && Math.abs(yDelta) < 5 && dragging) {
                return;
            }
            dragging = false;

            Graphics2D g2 = (Graphics2D) mapView.getGraphics();
            // The white pixel is stretched over the panel before the snapshot is drawn at the
            // offset.
            g2.drawImage(blankImage, 0, 0, mapView.getWidth(), mapView.getHeight(), 0, 0, 1, 1, null);
            g2.drawImage(panImage, xDelta, yDelta, null);
            g2.dispose();
        }
    }

    @Override
    public Cursor getCursor() {
        // Falls back to the base crosshair only if cursor has been cleared.
        if (cursor == null) {
            return super.getCursor();
        }
        return cursor;
    }
}
