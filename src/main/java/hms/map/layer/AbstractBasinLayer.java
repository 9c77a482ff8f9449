package hms.map.layer;

import hec.map.MapScale;

import hms.IconStore;
import hms.map.MapPanel;
import hms.map.color.ColorScheme;
import hms.geo.transform.CoordinateTransform;
import hms.model.basin.Basin;
import hms.model.basin.layer.ElementGroup;
import hms.model.data.DataUtil;
import hms.model.project.ElementType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Point;

/**
 * Common base for basin overlay layers. Holds the MapPanel reference, the
 * PaintItem state, and shared helpers for hit-testing, symbol-size logic,
 * icon lookup, and element drawing.
 */
public abstract class AbstractBasinLayer
        implements hms.map.paint.PaintItem {

    private static Logger LOGGER = Logger.getLogger(AbstractBasinLayer.class.getName());

    /**
     * Set on each tryPaint call and polled by countVisibleElements and bounds lookups so long work
     * can stop mid-way.
     */
    protected AtomicBoolean cancelled = new AtomicBoolean(false);
    /* PaintItem lifecycle */
    protected boolean visible = true;
    protected boolean active = false;

    /* Owning panel and model references shared across every layer. */
    protected final MapPanel mapContext;
    protected final hms.model.basin.BasinModel2 basinModel;
    protected final MapScale scale;

    /* Transform supplied at construction. */
    protected final CoordinateTransform transform;

    /* Shared selection set and color scheme. */
    protected final Set<Basin> selectedBasins;
    protected final ColorScheme colorScheme;

    /* Reusable coordinate buffers. */
    protected int[] xBuffer = null;
    protected int[] yBuffer = null;

    /**
     * Constructor.
     *
     * @param mapContext MapPanel providing geometry and symbol metadata.
     * @param basinModel Source basin model.
     * @param scale Map scale for coordinate transforms.
     * @param transform Coordinate transform.
     * @param selectedBasins Selection set (may be null).
     * @param colorScheme Color scheme.
     */
    public AbstractBasinLayer(MapPanel mapContext,
                              hms.model.basin.BasinModel2 basinModel,
                              MapScale scale,
                              CoordinateTransform transform,
                              Set<Basin> selectedBasins,
                              ColorScheme colorScheme) {
        this.mapContext = mapContext;
        this.basinModel = basinModel;
        this.scale = scale;
        this.transform = transform;
        this.selectedBasins = selectedBasins;
        this.colorScheme = colorScheme;
    }

    @Override
    public boolean tryPaint(boolean cancel) throws Exception {
        // tryPaint only records the cancel request and reports it back; drawing happens in
        // subclasses.
        cancelled.set(cancel);
        return cancelled.get();
    }

    @Override
    public boolean isCacheable() {
        // Cacheability follows the active flag, which this class never sets.
        return this.active;
    }

    @Override
    public void setVisible(boolean visible) {
        // The argument is stored as the visibility flag; isVisible reports it.
        this.visible = visible;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * Checks whether the given element name is in the current selection set.
     *
     * @param elName Element name to check.
     * @return true if selected.
     */
    protected boolean isSelectedName(String elName) {
        // A null name is never selected. A null selection set means nothing is selected.
        if (elName == null) {
            return false;
        }
        if (selectedBasins != null) {
            for (Basin basin : selectedBasins) {
                // Names are compared with the shared DataUtil comparator rather than
                // String.equals, so matching follows that comparator's rules.
                if (DataUtil.getStringComparator().equals(
                        elName, basin.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether the element intersects the viewport, accounting for both
     * the element's geometry and its end point and element bounds.
     *
     * @param vis Visible rectangle in view coordinates.
     * @param mEl Basin element to test.
     * @param g Graphics context (unused).
     * @param checkEndPoint Whether to also test if the end point intersects.
     * @return true if the element should be drawn.
     */
    protected boolean intersectsElement(Rectangle2D vis,
            hms.model.basin.layer.BasinElement mEl,
            Graphics g, boolean checkEndPoint) {
        boolean intersects = false;
        try {
            ElementType elType = mEl.getType();
            switch (elType) {
                /* Reach: check both the geometry envelope and the element bounds. */
                case REACH:
                    Rectangle2D r
                            = this.mapContext.getElementBounds(mEl.getName(), null);
                    // The geometry test runs when junction labels are off, or when the element has
                    // no bounds; the bounds test below only runs when junction labels are on and
                    // bounds exist.
                    if (!this.mapContext.isJunctionLabelOn() || r == null) {
                        Envelope env = mEl.getGeometry().getEnvelopeInternal();
                        // Converts the envelope corners to model space with the lazily built
                        // transform, then to view space in place with the constructor transform.
                        // Both the diagonal from min to max and the envelope rectangle are
                        // tested, so a flat envelope of zero width or height is still caught.
                        Point2D pa = getTransform().toModelPoint(env.getMinX(), env.getMinY());
                        Point2D pb = getTransform().toModelPoint(env.getMaxX(), env.getMaxY());
                        this.transform.toViewPoint(pa.getX(), pa.getY(), pa);
                        this.transform.toViewPoint(pb.getX(), pb.getY(), pb);
                        if (vis.intersectsLine(pa.getX(), pa.getY(), pb.getX(), pb.getY())
                                || makeBounds(pa, pb, null).intersects(vis)) {
                            intersects = true;
                        }
                    }
                    if (!intersects && this.mapContext.isJunctionLabelOn()
                            && r != null && r.intersects(vis)) {
                        intersects = true;
                    }
                    break;
                /* Reservoir */
                case RESERVOIR:
                    if (this.mapContext.isSubbasinLabelOn() || this.mapContext.isReachLabelOn()) {
                        Point centroid = mEl.getGeometry().getCentroid();
                        double x = centroid.getX();
                        double y = centroid.getY();
                        Point2D p = getTransform().toModelPoint(x, y);
                        this.transform.toViewPoint(p.getX(), p.getY(), p);
                        if (vis.contains(p)) {
                            intersects = true;
                        } else if (checkEndPoint && mEl.hasPrimary()) {
                            Point2D dp = getTransform().toModelPoint(
                                    mEl.getPrimaryX(), mEl.getPrimaryY());
                            this.transform.toViewPoint(dp.getX(), dp.getY(), dp);
                            Rectangle2D plb = makeBounds(p, dp, null);
                            if (plb.intersects(vis)) {
                                intersects = true;
                            }
                        }
                    }
                    /* Check if the element bounds intersect the visible area. */
                    if (!intersects && this.mapContext.isReachLabelOn()) {
                        r = this.mapContext.getElementBounds(mEl.getName(), null);
                        if (r != null && r.intersects(vis)) {
                            intersects = true;
                        }
                    }
                    break;
                /* TwoDConnection */
                case TWO_D_CONNECTION:
                    // This condition is true for every combination of the two flags, so the
                    // centroid test always runs for two-dimensional connections.
                    if (this.mapContext.isSubbasinLabelOn()
                            || this.mapContext.hasSpatialLayer()
                            || (!this.mapContext.isSubbasinLabelOn()
                            && !this.mapContext.hasSpatialLayer())) {
                        Point centroid = mEl.getGeometry().getCentroid();
                        double x = centroid.getX();
                        double y = centroid.getY();
                        Point2D p = getTransform().toModelPoint(x, y);
                        this.transform.toViewPoint(p.getX(), p.getY(), p);
                        if (vis.contains(p)) {
                            intersects = true;
                        } else if (checkEndPoint && mEl.hasPrimary()) {
                            Point2D dp = getTransform().toModelPoint(
                                    mEl.getPrimaryX(), mEl.getPrimaryY());
                            this.transform.toViewPoint(dp.getX(), dp.getY(), dp);
                            Rectangle2D plb = makeBounds(p, dp, null);
                            if (plb.intersects(vis)) {
                                intersects = true;
                            }
                        }
                    }
                    if (!intersects && this.mapContext.hasSpatialLayer()) {
                        r = this.mapContext.getElementBounds(mEl.getName(), null);
                        if (r != null && r.intersects(vis)) {
                            intersects = true;
                        }
                    }
                    break;
                /* Subbasin */
                case SUBBASIN:
                    // As with two-dimensional connections, this condition is always true, so
                    // subbasin centroids are always tested.
                    if (this.mapContext.isSubbasinLabelOn()
                            || this.mapContext.isOutletLabelOn()
                            || (!this.mapContext.isSubbasinLabelOn()
                            && !this.mapContext.isOutletLabelOn())) {
                        Point centroid = mEl.getGeometry().getCentroid();
                        double x = centroid.getX();
                        double y = centroid.getY();
                        Point2D p = getTransform().toModelPoint(x, y);
                        this.transform.toViewPoint(p.getX(), p.getY(), p);
                        if (vis.contains(p)) {
                            intersects = true;
                        } else if (checkEndPoint && mEl.hasPrimary()) {
                            Point2D dp = getTransform().toModelPoint(
                                    mEl.getPrimaryX(), mEl.getPrimaryY());
                            this.transform.toViewPoint(dp.getX(), dp.getY(), dp);
                            Rectangle2D plb = makeBounds(p, dp, null);
                            if (plb.intersects(vis)) {
                                intersects = true;
                            }
                        }
                    }
                    if (!intersects && this.mapContext.isOutletLabelOn()) {
                        r = this.mapContext.getElementBounds(mEl.getName(), null);
                        if (r != null && r.intersects(vis)) {
                            intersects = true;
                        }
                    }
                    break;
                /* Source, Junction, Sink */
                case SOURCE:
                case JUNCTION:
                case SINK: {
                    // When every label flag is off, these elements are never reported as
                    // intersecting, even when their centroid is inside the view.
                    if (!this.mapContext.isSubbasinLabelOn()
                            && !this.mapContext.isJunctionLabelOn()
                            && !this.mapContext.isReachLabelOn()
                            && !this.mapContext.isOutletLabelOn()) {
                        break;
                    }
                    Point centroid = mEl.getGeometry().getCentroid();
                    double x = centroid.getX();
                    double y = centroid.getY();
                    Point2D p = getTransform().toModelPoint(x, y);
                    this.transform.toViewPoint(p.getX(), p.getY(), p);
                    if (vis.contains(p)) {
                        intersects = true;
                    } else if (checkEndPoint && mEl.hasPrimary()) {
                        Point2D dp = getTransform().toModelPoint(
                                mEl.getPrimaryX(), mEl.getPrimaryY());
                        this.transform.toViewPoint(dp.getX(), dp.getY(), dp);
                        Rectangle2D plb = makeBounds(p, dp, null);
                        if (plb.intersects(vis)) {
                            intersects = true;
                        }
                    }
                    break;
                }
                /* Diversion. */
                case DIVERSION:
                    // mEl has already been dereferenced by getType above, so this null test cannot
                    // change the result here.
                    if (mEl != null
                            && (this.mapContext.isSubbasinLabelOn()
                            || this.mapContext.isJunctionLabelOn()
                            || this.mapContext.isReachLabelOn()
                            || this.mapContext.isOutletLabelOn())) {
                        Point centroid = mEl.getGeometry().getCentroid();
                        double x = centroid.getX();
                        double y = centroid.getY();
                        Point2D p = getTransform().toModelPoint(x, y);
                        this.transform.toViewPoint(p.getX(), p.getY(), p);
                        if (vis.contains(p)) {
                            intersects = true;
                        } else if (checkEndPoint && mEl.hasPrimary()) {
                            Point2D dp = getTransform().toModelPoint(
                                    mEl.getPrimaryX(), mEl.getPrimaryY());
                            this.transform.toViewPoint(dp.getX(), dp.getY(), dp);
                            Rectangle2D plb = makeBounds(p, dp, null);
                            if (plb.intersects(vis)) {
                                intersects = true;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure, such as a missing geometry or transform, is logged, and the element is
            // treated as not intersecting instead of stopping the paint.
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
        return intersects;
    }

    /**
     * Returns the coordinate transform built from the basin model on first
     * use. lazyTransform and transformResolved are used so the transform is
     * only built once.
     *
     * @return The coordinate transform.
     */
    private CoordinateTransform lazyTransform = null;
    private boolean transformResolved = false;
    protected CoordinateTransform getTransform() {
        // Both flags are checked so a null result from createCoordinateTransform is not retried on
        // every call; the transform is built from basinModel at most once. This is separate from
        // the transform field passed to the constructor, and both are used together in every
        // model-to-view conversion.
        if (!this.transformResolved && this.lazyTransform == null) {
            this.transformResolved = true;
            this.lazyTransform = MapPanel.createCoordinateTransform(
                    this.basinModel);
        }
        return this.lazyTransform;
    }

    /**
     * Counts how many renderable elements intersect the visible rectangle.
     * The count drives symbol-size selection: fewer visible elements means
     * a larger symbol.
     *
     * @param vis Visible rectangle in view coordinates.
     * @return Number of elements that would be drawn.
     */
    protected int countVisibleElements(Rectangle2D vis) {
        ElementGroup rootGroup = null;
        try {
            rootGroup = this.basinModel.getMapLayers()
                    .findIconsLayer();
        } catch (NullPointerException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
        int count = 0;
        // A null model tree or root group leaves the count at 0, which selects the largest symbol
        // size.
        if (rootGroup != null && rootGroup instanceof hms.model.basin.layer.ElementCollection) {
            List<hms.model.basin.layer.BasinElement> ecList
                    = ((hms.model.basin.layer.ElementCollection) rootGroup).collectElements(
                            ElementType.UNSPECIFIED);
            Point2D linkStart = null, linkEnd = null, p = null;
            for (hms.model.basin.layer.BasinElement el : ecList) {
                // Checked once per element so a cancel request set through tryPaint stops a long
                // count; returning 0 then selects the largest symbol size.
                if (this.cancelled.get()) {
                    return 0; // Abandon the count when cancelled
                }
                // Passes the cancel flag so the bounds lookup can also stop early; the result only
                // matters for reservoirs and subbasins.
                Rectangle2D elBounds = this.mapContext.getElementBounds(el.getName(), cancelled);
                switch (el.getType()) {
                    case REACH:
                        if (el.hasPrimary()) {
                            Point centroid = el.getGeometry().getCentroid();
                            double x = centroid.getX();
                            double y = centroid.getY();
                            // Point objects are reused across loop iterations to avoid allocating
                            // one per element. They start as null, so the first call has to return
                            // a new point.
                            linkStart = getTransform().toModelPoint(x, y,
                                    linkStart);
                            linkEnd = getTransform().toModelPoint(
                                    el.getPrimaryX(), el.getPrimaryY(), linkEnd);
                            this.transform.toViewPoint(linkStart.getX(), linkStart.getY(), linkStart);
                            this.transform.toViewPoint(
                                    linkEnd.getX(), linkEnd.getY(), linkEnd);
                            if (vis.intersectsLine(
                                    linkStart.getX(), linkStart.getY(),
                                    linkEnd.getX(), linkEnd.getY())) {
                                count++;
                            }
                        }
                        break;
                    case RESERVOIR:
                        // && binds tighter than ||, so when subbasin labels are on the centroid is
                        // tested whatever elBounds holds; otherwise it needs reach labels on and
                        // no bounds.
                        if (this.mapContext.isSubbasinLabelOn()
                                || this.mapContext.isReachLabelOn() && elBounds == null) {
                            Point centroid = el.getGeometry().getCentroid();
                            double px = centroid.getX();
                            double py = centroid.getY();
                            p = getTransform().toModelPoint(px, py, p);
                            this.transform.toViewPoint(p.getX(), p.getY(), p);
                            if (vis.contains(p)) {
                                count++;
                            }
                        }
                        break;
                    case SUBBASIN:
                        // Same precedence as for reservoirs: subbasin labels alone are enough,
                        // while outlet labels count only when there are no bounds.
                        if (this.mapContext.isSubbasinLabelOn()
                                || this.mapContext.isOutletLabelOn() && elBounds == null) {
                            Point centroid = el.getGeometry().getCentroid();
                            double px = centroid.getX();
                            double py = centroid.getY();
                            p = getTransform().toModelPoint(px, py, p);
                            this.transform.toViewPoint(p.getX(), p.getY(), p);
                            if (vis.contains(p)) {
                                count++;
                            }
                        }
                        break;
                    /* Source, Junction, Sink, Diversion */
                    case SOURCE:
                    case JUNCTION:
                    case SINK:
                    case DIVERSION:
                        Point centroid = el.getGeometry().getCentroid();
                        double px = centroid.getX();
                        double py = centroid.getY();
                        p = getTransform().toModelPoint(px, py, p);
                        this.transform.toViewPoint(p.getX(), p.getY(), p);
                        if (vis.contains(p)) {
                            count++;
                        }
                        break;
                }
            }
        }
        return count;
    }

    /**
     * Selects the symbol size based on how many elements are visible.
     * More visible elements means a smaller symbol so icons do not overlap.
     *
     * @param vis Visible rectangle in view coordinates.
     * @return Symbol size in points.
     */
    protected float getSymbolSize(Rectangle2D vis) {
        // This walks every element on every call, so the cost grows with model size.
        int numVisibleElements = countVisibleElements(vis);
        float symbolSize;
        // Thresholds are exclusive upper bounds. For example, 9 visible elements gives 10, 10
        // gives 8, 74 gives 6, 124 gives 4, and 125 or more gives 2. getSymbolIcon matches on
        // exactly these five values.
        if (numVisibleElements < 10) {
            symbolSize = 10;
        } else if (numVisibleElements < 25) {
            symbolSize = 8;
        } else if (numVisibleElements < 75) {
            symbolSize = 6;
        } else if (numVisibleElements < 125) {
            symbolSize = 4;
        } else {
            symbolSize = 2;
        }
        return symbolSize;
    }

    /**
     * Creates a rectangle between two points.
     *
     * @param p1 First corner point.
     * @param p2 Second corner point.
     * @param bounds Rectangle to reuse, or null to create one.
     * @return Rectangle spanning both points.
     */
    protected Rectangle2D makeBounds(Point2D p1, Point2D p2,
            Rectangle2D bounds) {
        if (bounds == null) {
            bounds = new Rectangle2D.Double();
        }
        double minX = Math.min(p1.getX(), p2.getX());
        double maxX = Math.max(p1.getX(), p2.getX());
        double minY = Math.min(p1.getY(), p2.getY());
        // Width and height are never negative because the min is subtracted from the max; two
        // identical points give an empty rectangle of size zero.
        bounds.setRect(minX, minY, maxX - minX, Math.max(p1.getY(),
                p2.getY()) - minY);

        return bounds;
    }

    /**
     * Looks up the icon for a basin element and size.
     * Disabled elements and the tiny size omit the "CP" suffix.
     *
     * @param mEl Basin element.
     * @param symbolSize Symbol size in points.
     * @return The icon.
     */
    protected ImageIcon getSymbolIcon(hms.model.basin.layer.BasinElement mEl, float symbolSize) {
        String prefix = "CP";
        String orderName = "MAP_Elem";
        String sx = "";
        // Sizes 10 and 8 share the unsuffixed icon set. Any value other than 10, 8, 6 or 4 falls
        // through to Tiny, which also drops the prefix.
        if (symbolSize == 10 || symbolSize == 8) {
            sx = "";
        } else if (symbolSize == 6) {
            sx = "Medium";
        } else if (symbolSize == 4) {
            sx = "Small";
        } else {
            sx = "Tiny";
            prefix = "";
        }
        // REACH, TWO_D_CONNECTION and any other type add no type suffix, so the key ends right
        // after the size part.
        switch (mEl.getType()) {
            case RESERVOIR:
                sx += "_Reservoir";
                break;
            case SUBBASIN:
                sx += "_Subbasin";
                break;
            case SOURCE:
                sx += "_Source";
                break;
            case JUNCTION:
                sx += "_Junction";
                break;
            case SINK:
                sx += "_Sink";
                break;
            case DIVERSION:
                sx += "_Diversion";
                break;
        }
        if (!mEl.isShown()) {
            prefix = "";
        }
        // Example key: size 6, an enabled junction gives "MAP_ElemMedium_JunctionCP"; the same
        // junction disabled gives "MAP_ElemMedium_Junction".
        return IconStore.getIcon(orderName + sx + prefix);
    }

    /**
     * Draws an element's diversion link and end point link.
     *
     * @param mEl Basin element.
     * @param g Graphics2D for rendering.
     * @param viewBounds Visible rectangle in view coordinates.
     */
    protected void drawElementOutline(hms.model.basin.layer.BasinElement mEl, Graphics g, Rectangle2D viewBounds) {
        if (mEl == null) {
            return;
        }

        // Assumes the caller passes a Graphics2D; any other Graphics makes this cast throw.
        Graphics2D g2d = (Graphics2D) g;

        /* Skip if outside the viewport; avoids processing off-screen geometry */
        if (!this.intersectsElement(viewBounds, mEl, g, true)) {
            return;
        }

        // The color and stroke are saved so the finally block can restore them even if a transform
        // or geometry call throws, leaving later layers unaffected.
        Color priorColor = g2d.getColor();
        Stroke priorStroke = g2d.getStroke();

        try {
            Color linkColor = Color.BLACK;
            float linkThickness = 1.0F;
            Color diversionColor = Color.BLACK;
            float diversionThickness = 1.0F;
            Color reservoirColor = Color.BLACK;
            float resDiversionThickness = 1.0F;

            /* Centroid */
            Point centroid = mEl.getGeometry().getCentroid();
            double x = centroid.getX();
            double y = centroid.getY();

            /* Original X and Y */
            Point2D images = getTransform().toModelPoint(x, y);
            this.transform.toViewPoint(images.getX(), images.getY(), images);

            // oX/oY are the screen pixels of the element's centroid, the common origin of the
            // diversion and end-point links drawn below.
            int oX = this.scale.e2x(images.getX());
            int oY = this.scale.n2y(images.getY());

            if (mEl.getType().equals(ElementType.DIVERSION)) {
                if (mEl.hasSecondary()) {
                    // Finish the dashed line to destination point of diversion
                    g2d.setStroke(new BasicStroke(diversionThickness,
                            BasicStroke.CAP_ROUND,
                            BasicStroke.JOIN_ROUND, 10,
                            new float[]{3, 3}, 0));
                    g2d.setColor(diversionColor);
                    // images is reused in place from here on, so oX/oY must be taken before it is
                    // overwritten.
                    getTransform().toModelPoint(mEl.getSecondaryX(), mEl.getSecondaryY(),
                            images);
                    this.transform.toViewPoint(
                            images.getX(), images.getY(), images);
                    int otX = this.scale.e2x(images.getX());
                    int otY = this.scale.n2y(images.getY());
                    g2d.drawLine(otX, otY, oX, oY);
                }
            } else if (mEl.getType().equals(ElementType.RESERVOIR)) {
                if (mEl.hasSecondary()) {
                    // Finish the dashed line to destination point of diversion
                    g2d.setStroke(new BasicStroke(resDiversionThickness,
                            BasicStroke.CAP_ROUND,
                            BasicStroke.JOIN_ROUND, 10,
                            new float[]{3, 3}, 0));
                    g2d.setColor(reservoirColor);
                    getTransform().toModelPoint(mEl.getSecondaryX(), mEl.getSecondaryY(),
                            images);
                    this.transform.toViewPoint(
                            images.getX(), images.getY(), images);
                    int otX = this.scale.e2x(images.getX());
                    int otY = this.scale.n2y(images.getY());
                    g2d.drawLine(otX, otY, oX, oY);
                }

            }

            if (mEl.hasPrimary()) {
                /* Draw link to the end point */
                switch (mEl.getType()) {
                    case TWO_D_CONNECTION:
                        // The link is skipped when the element has an extent, and either a spatial
                        // layer is shown or subbasin labels are off.
                        if ((this.mapContext.hasSpatialLayer()
                                || !this.mapContext.isSubbasinLabelOn())
                                && this.mapContext.getElementExtent(
                                        mEl.getName(), null) != null) {
                            break;
                        }
                        if (mEl.hasPrimary()) {
                            // Draw the link line
                            getTransform().toModelPoint(mEl.getPrimaryX(),
                                    mEl.getPrimaryY(),
                                    images);
                            this.transform.toViewPoint(
                                    images.getX(), images.getY(), images);
                            int dX = this.scale.e2x(images.getX());
                            int dY = this.scale.n2y(images.getY());
                            g2d.setStroke(new BasicStroke(linkThickness,
                                    BasicStroke.CAP_ROUND,
                                    BasicStroke.JOIN_ROUND));
                            g2d.setColor(linkColor);
                            g2d.drawLine(oX, oY, dX, dY);
                        }
                        break;
                    case RESERVOIR:
                        // Reservoir links are skipped when the element has an extent, and either
                        // reach labels are on or subbasin labels are off.
                        if ((this.mapContext.isReachLabelOn()
                                || !this.mapContext.isSubbasinLabelOn())
                                && this.mapContext.getElementExtent(
                                        mEl.getName(), null) != null) {
                            break;
                        }
                        if (mEl.hasPrimary()) {
                            // Draw the link line
                            getTransform().toModelPoint(mEl.getPrimaryX(),
                                    mEl.getPrimaryY(),
                                    images);
                            this.transform.toViewPoint(
                                    images.getX(), images.getY(), images);
                            int dX = this.scale.e2x(images.getX());
                            int dY = this.scale.n2y(images.getY());
                            g2d.setStroke(new BasicStroke(linkThickness,
                                    BasicStroke.CAP_ROUND,
                                    BasicStroke.JOIN_ROUND));
                            g2d.setColor(linkColor);
                            g2d.drawLine(oX, oY, dX, dY);
                        }
                        break;
                    case SUBBASIN:
                        // Unlike the cases above, this extent lookup passes the cancel flag, and
                        // the link is drawn when any one of the three conditions holds.
                        if ((this.mapContext.isSubbasinLabelOn()
                                || !this.mapContext.isOutletLabelOn()
                                || this.mapContext.getElementExtent(
                                        mEl.getName(), this.cancelled) == null)
                                && mEl.hasPrimary()) {
                            // Draw the link line
                            getTransform().toModelPoint(mEl.getPrimaryX(),
                                    mEl.getPrimaryY(),
                                    images);
                            this.transform.toViewPoint(
                                    images.getX(), images.getY(), images);
                            int dX = this.scale.e2x(images.getX());
                            int dY = this.scale.n2y(images.getY());
                            g2d.setStroke(new BasicStroke(linkThickness,
                                    BasicStroke.CAP_ROUND,
                                    BasicStroke.JOIN_ROUND));
                            g2d.setColor(linkColor);
                            g2d.drawLine(oX, oY, dX, dY);
                        }
                        break;
                    /* Source, Junction, Sink, Diversion */
                    case SOURCE:
                    case JUNCTION:
                    case SINK:
                    case DIVERSION:
                        if (mEl.hasPrimary()) // Draw the link line
                        {
                            getTransform().toModelPoint(mEl.getPrimaryX(),
                                    mEl.getPrimaryY(),
                                    images);
                            this.transform.toViewPoint(
                                    images.getX(), images.getY(), images);
                            int dX = this.scale.e2x(images.getX());
                            int dY = this.scale.n2y(images.getY());
                            g2d.setStroke(new BasicStroke(linkThickness,
                                    BasicStroke.CAP_ROUND,
                                    BasicStroke.JOIN_ROUND));
                            g2d.setColor(linkColor);
                            g2d.drawLine(oX, oY, dX, dY);
                        }
                        break;
                } // End endpoint stuff
            }
        } finally {
            /* Restore graphics state */
            g2d.setColor(priorColor);
            g2d.setStroke(priorStroke);
        }
    }

    /* Grows the buffers when they are smaller than the requested size */
    protected void ensureBuffers(int size) {
        // The buffers are only replaced when too small and never shrink; old contents are not
        // copied, so callers must refill them after each call.
        if (xBuffer == null || xBuffer.length < size) {
            xBuffer = new int[size];
            yBuffer = new int[size];
        }
    }
    
    /**
     * Douglas-Peucker line simplification. Removes points that deviate less than
     * the given tolerance from the straight line between their neighbors.
     *
     * @param arr Input polyline.
     * @param eps Distance tolerance.
     * @return Simplified polyline.
     */
    public static List<Point2D> simplify(List<Point2D> arr, double eps) {
        // Throws on an empty list because index 0 is read before any size check; a closed ring
        // (first point equals last) needs at least 4 points before simplifying, an open line at
        // least 3.
        boolean closed = arr.get(0).equals(arr.get(arr.size() - 1));
        if (arr.size() < (closed ? 4 : 3)) {
            return arr;
        } // Short inputs do not need simplification
        double eps2 = eps * eps;
        
        // r[i] marks kept points; each finished section keeps only its start, and the final index
        // is forced true after the loop, so output order follows input order.
        boolean[] r = new boolean[arr.size()]; // Initialized false

        // Create stack and manually push 2 indices: start and end
        List<Integer> sStack = new ArrayList<>();
        List<Integer> eStack = new ArrayList<>();
        sStack.add(0);
        eStack.add(arr.size() - 1);

        // Iterative split instead of recursion, so long polylines cannot overflow the call stack;
        // the two lists act as one stack of (start, end) pairs and must always be pushed and
        // popped together.
        while (sStack.size() > 0) {
            // Start and end of the current section:
            int s = sStack.remove(sStack.size() - 1);
            int e = eStack.remove(eStack.size() - 1);

            // Find the point with the maximum distance from segment s-e
            int m = s;
            // Starts at -1 so that a section with no inner points (e - s <= 1) always counts as
            // below tolerance and keeps just its start.
            double md2 = -1;
            if (e - s > 1) {
                double dx = arr.get(e).getX() - arr.get(s).getX();
                double dy = arr.get(e).getY() - arr.get(s).getY();
                double d2 = dx * dx + dy * dy;
                for (int i = s + 1; i < e; i++) {
                    // Point as a vector relative to the start of the segment
                    double v1x = arr.get(i).getX() - arr.get(s).getX();
                    double v1y = arr.get(i).getY() - arr.get(s).getY();
                    double md1 = v1x * v1x + v1y * v1y; // Squared distance to the start
                    double v2x = arr.get(i).getX() - arr.get(e).getX();
                    double v2y = arr.get(i).getY() - arr.get(e).getY();
                    double md3 = v2x * v2x + v2y * v2y; // Squared distance to the end
                    double max;
                    // If the point lies beyond the end of the segment, the distance to the end
                    // point is used instead of the perpendicular distance to the infinite line;
                    // the next branch does the same for the start side.
                    if (md1 >= d2 + md3) {
                        max = md3;
                    } else if (md3 >= d2 + md1) {
                        max = md1;
                    } else {
                        // Squared perpendicular distance to the segment
                        max = (v1x * dy - v1y * dx) * (v1x * dy - v1y * dx) / d2;
                    }
                    if (max > md2) {
                        m = i;
                        md2 = max;
                    }
                }
            }

            // Attempt to divide the current section along maximum point:
            if (md2 < eps2) {
                // Discard inner points: keep only the start of this section.
                r[s] = true;
            } else {
                // Queue up each daughter section
                sStack.add(m);
                eStack.add(e);
                sStack.add(s);
                eStack.add(m);
            }
        }

        // The last point is always kept
        r[r.length - 1] = true;

        List<Point2D> res = new ArrayList<>(r.length);
        for (int i = 0; i < r.length; i++) {
            if (r[i]) {
                res.add(arr.get(i));
            }
        }
        return res;
    }

}
