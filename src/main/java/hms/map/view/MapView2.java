/*
 * Abstract map panel that adds a MapView scale, a coordinate transform, a mouse handler and an
 * overlay host to Theme. Subclasses convert screen points to model points and decide whether a
 * zoom step is allowed. zoom changes the scale, asks zoomStep, and then either redraws or undoes
 * the change. A second resize listener keeps the scale's view rectangle in step with the panel's
 * bounds.
 */
package hms.map.view;

import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.WorldPt;

import hms.map.BaseMapMouseAdapter;
import hms.map.OverlayHost;
import hms.map.paint.Drawable;
import hms.map.paint.Theme;
import hms.geo.transform.DefaultProjection;
import hms.geo.transform.CoordinateTransform;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

public abstract class MapView2 extends Theme {
    static Logger logger = Logger.getLogger(MapView2.class.getName());

    private MapView scale = new MapView();


    private CoordinateTransform projection = new DefaultProjection();


    private BaseMapMouseAdapter mouseHandler = null;

    private OverlayHost overlayHost = null;


    public MapView2() {
        super();
        // This resize listener is added beside the one Theme's constructor installs and updates
        // the scale's view rectangle.
        addComponentListener(new MapViewResizeListener(this));
    }

    @Override
    public void dispose() {
        super.dispose();

        // After dispose, getScale and getProjection return null.
        scale = null;
        projection = null;
        mouseHandler = null;
    }


    public abstract Point2D screenToModel(int x, int y, Point2D mapPoint);

    /**
     * Both toMapPoint and toViewPoint pass through to screenToModel.
     */
    public Point2D toMapPoint(int x, int y, Point2D mapPoint) {
        return screenToModel(x, y, mapPoint);
    }

    public Point2D toViewPoint(int x, int y, Point2D mapPoint) {
        return screenToModel(x, y, mapPoint);
    }


    public MapView getScale() {
        return scale;
    }

    public MapView getMapView() {
        return scale;
    }

    public void setScale(MapView scale) {
        this.scale = scale;
    }

    public CoordinateTransform getProjection() {
        return projection;
    }

    public CoordinateTransform getCoordinateTransform2() {
        return projection;
    }

    public void setProjection(CoordinateTransform mapProjection) {
        projection = mapProjection;
    }


    public WorldPt toWorldPoint(Point p) {
        return getScale().lp2wp(new LocalPt(p.x, p.y));
    }


    /**
     * A factor below 1 asks zoomStep for direction 1, and any other factor for -1. If the step is
     * allowed, the panel waits for the background paint, marks its layers stale and repaints;
     * otherwise the old zoom is restored and the toolkit beeps.
     */
    public void zoom(double factor) {
        double previousZoom = getScale().getZoom();

        getScale().setZoom(previousZoom * factor);

        if (zoomStep((factor < 1 ? 1 : -1), getScale().getViewRect())) {
            awaitBackground();
            invalidateLayers();
            repaint();
        } else {
            getScale().setZoom(previousZoom);
            getToolkit().beep();
        }
    }


    public void setMouseHandler(BaseMapMouseAdapter mouseHandler) {
        // The previous handler is removed from all three listener lists before the new one is
        // added, so only one handler receives events.
        if (this.mouseHandler != null) {
            removeMouseListener(this.mouseHandler);
            removeMouseMotionListener(this.mouseHandler);
            removeMouseWheelListener(this.mouseHandler);
        }

        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        addMouseWheelListener(mouseHandler);

        this.mouseHandler = mouseHandler;
    }


    public void setMouseTool(BaseMapMouseAdapter mouseHandler) {
        setMouseHandler(mouseHandler);
    }

    /**
     * The host becomes the mouse tool when it is one, and draws its overlays after each paint
     * when it is drawable.
     */
    public void setOverlayHost(OverlayHost host) {
        // The old host stops drawing after each paint. A new host that is not a mouse adapter
        // leaves the current mouse handler in place.
        if (overlayHost instanceof Drawable) {
            removePaintListener((Drawable) overlayHost);
        }
        overlayHost = host;
        if (host instanceof BaseMapMouseAdapter) {
            setMouseHandler((BaseMapMouseAdapter) host);
        }
        if (host instanceof Drawable) {
            addPaintListener((Drawable) host);
        }
        repaint();
    }

    public OverlayHost getOverlayHost() {
        return overlayHost;
    }

    public BaseMapMouseAdapter getMouseHandler() {
        return this.mouseHandler;
    }


    public abstract boolean isZoomAllowed(int dir, LocalRect viewRect);

    /**
     * Passes the request through to the subclass's isZoomAllowed.
     */
    public boolean zoomStep(int dir, LocalRect viewRect) {
        return isZoomAllowed(dir, viewRect);
    }
}
