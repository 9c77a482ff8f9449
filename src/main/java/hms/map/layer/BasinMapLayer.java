/*
 * Base for basin map layers: paint sets speed-first rendering hints, records the visible world
 * rectangle as the draw bounds, calls the subclass's drawContents, and then resets per-paint
 * state. Subclasses draw through drawElement, which culls against the draw bounds, dispatches on
 * element type to polygon, line or centroid-marker helpers, and restores the stroke, color and
 * paint afterwards. The polygon and line helpers convert world points to pixels through the shared
 * xBuffer and yBuffer arrays and test the shared cancelled flag before each draw call, so a
 * cancelled paint stops early.
 */
package hms.map.layer;

import hec.map.MapScale;
import hec.map.WorldRect;

import hms.map.MapPanel;
import hms.map.color.ColorScheme;
import hms.geo.transform.CoordinateTransform;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel2;
import hms.model.basin.layer.BasinElement;
import hms.model.data.ProjectDataRegistry;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

public abstract class BasinMapLayer extends AbstractBasinLayer {
    private static Logger logger = Logger.getLogger(BasinMapLayer.class.getName());
    /**
     * Never null: falls back to the class's toString, for example "class
     * hms.map.layer.ElementPointLayer".
     */
    private final String name;
    /**
     * World rectangle of the current paint, replaced on each paint before drawContents runs; null
     * until a paint first gets that far.
     */
    private Rectangle2D drawBounds;

    public BasinMapLayer(String name, MapPanel parent, BasinModel2 basinModel, MapScale scale, CoordinateTransform transform, Set<Basin> basins, ColorScheme colorScheme) {
        super(parent, basinModel, scale, transform, basins, colorScheme);
        this.name = name != null ? name : getClass().toString();
    }

    @Override
    public String getName() {
        return name;
    }
    @Override
    public boolean tryPaint(boolean canAutoCancel) throws Exception {
        return super.tryPaint(canAutoCancel);
    }

    /**
     * active is cleared first, so every early return leaves the layer inactive; once drawContents
     * returns or throws, the layer is marked active only if it was not cancelled and is visible.
     */
    @Override
    public void paint(Graphics g) throws Exception{
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);

        active = false;

        if (basinModel == null || scale == null || transform == null) return;

        if (getTransform() == null) return;

        WorldRect worldRect = scale.getWorldRect();
        // Turns the world rectangle's edges into x, y, width, height: w=100, e=250, s=40, n=90
        // gives (100, 40, 150, 50).
        setDrawBounds(new Rectangle2D.Double(worldRect.w, worldRect.s, worldRect.e - worldRect.w, worldRect.n - worldRect.s));

        // This return comes before the try, so the finally block does not run and the cancelled
        // flag stays set.
        if (cancelled.get()) return;

        // Any exception from the subclass is logged and swallowed; the finally block still resets
        // the per-paint state.
        try {
            drawContents((Graphics2D) g);

        } catch ( Exception ex) {
            Logger.getLogger(BasinMapLayer.class.getName()).log(Level.SEVERE, "Unable to draw shapes", ex);
        } finally {
            if (!cancelled.get() && visible) active = true;
            // Reset so the next paint starts uncancelled; the pixel buffers are dropped after
            // every paint that reaches this point.
            cancelled.set(false);
            xBuffer = null;
            yBuffer = null;
        }
    }

    /**
     * Called by paint only after the draw bounds are set and while the paint is not cancelled.
     */
    public abstract void drawContents(Graphics2D g);
    /**
     * A null element draws nothing. A non-null style that intersectsElement finds outside the draw
     * bounds is skipped, while a null style disables that test. Selection is looked up by the
     * element's name. Helper exceptions are logged, and the stroke, color and paint saved here are
     * put back in every case.
     */
    protected void drawElement(BasinElement element, List<List<Point2D >> polylinesWorld, BasinElement style, Graphics2D g, float defaultWidth) {
        if (element == null) return;
        if (style != null && !intersectsElement(getDrawBounds(), style, g, false)) {
            return;
        }

        boolean backdrop = isSelectedName(element.getName());
        Stroke pen = g.getStroke();
        Color lineColor = g.getColor();
        Paint fillColor = g.getPaint();
        // Inverse of the horizontal scale, handed down for simplification: an xScale of -0.5 gives
        // 2.0.
        double pixelSize =  1.0 / Math.abs(scale.getXScale());

        try {
            // Marker sizes use defaultWidth truncated to int, so 7.8 becomes 7; types not listed
            // fall to default and draw nothing.
            switch (element.getType()) {
                case SUBBASIN:
                    drawSubbasin(polylinesWorld, g, defaultWidth, backdrop, pixelSize);
                    break;
                case RESERVOIR:
                    drawReservoir(element, polylinesWorld, g, defaultWidth, backdrop, pixelSize);
                    break;
                case REACH:
                    drawReach(polylinesWorld, g, defaultWidth, backdrop, pixelSize);
                    break;
                case JUNCTION:
                case SINK:
                    drawCentroidMarker(element.getGeometry(), element.isShown(), g, backdrop, (int) defaultWidth, Color.CYAN);
                    break;
                case DIVERSION:
                case SOURCE:
                    drawCentroidMarker(element.getGeometry(), element.isShown(), g, backdrop, (int) defaultWidth, Color.WHITE);
                    break;
                default:

            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            g.setStroke(pen);
            g.setColor(lineColor);
            g.setPaint(fillColor);
        }
    }

    /**
     * Projects the centroid through getTransform().project, then transform.toViewPoint writing
     * back into the same point, then scale e2x and n2y to pixels. It stacks filled circles: an
     * optional selection halo of diameter 3*size, a blue ring of 2*size and an inner dot of size.
     * With size 8 the offsets are 12, 8 and 4 and the diameters 24, 16 and 8, so all three share
     * one centre.
     */
    void drawCentroidMarker(Geometry geometry, boolean useYellowBorder, Graphics2D g, boolean selectedLayer, int defaultSize, Color defaultColor) {
        Color YELLOW_BORDER = Color.RED;
        Color BLUE_BORDER = Color.BLUE;
        float LINE_ALPHA = 0.95f;
        Color SELECTED_FILL_COLOR = ProjectDataRegistry.getSettings().getSelectionColor();
        Composite oldComp = g.getComposite();

        Point centroid = geometry.getCentroid();
        double x = centroid.getX();
        double y = centroid.getY();
        Point2D projection = getTransform().project(x, y);
        transform.toViewPoint(projection.getX(), projection.getY(), projection);
        int x2 = scale.e2x(projection.getX());
        int y2 = scale.n2y(projection.getY());
        if (selectedLayer) {
            int lineWidth = 3 * (defaultSize/2);
            int x3 = x2 - lineWidth;
            int y3 = y2 - lineWidth;
            g.setColor(SELECTED_FILL_COLOR);
            // The 0.95 alpha applies to the halo only; the previous composite is put back before
            // the ring is drawn.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, LINE_ALPHA));
            g.fillOval(x3, y3, (3 * defaultSize), (3 * defaultSize));
            g.setComposite(oldComp);
        }
        int lineWidth = 2 * (defaultSize/2);
        int x3 = x2 - lineWidth;
        int y3 = y2 - lineWidth;
        g.setColor(BLUE_BORDER);
        g.fillOval(x3, y3, 2 * defaultSize, 2 * defaultSize);
        lineWidth = defaultSize/2;
        x3 = x2 - lineWidth;
        y3 = y2 - lineWidth;
        // useYellowBorder picks YELLOW_BORDER, which holds Color.RED, for the inner dot; otherwise
        // the caller's defaultColor is used.
        if (useYellowBorder) {
            g.setColor(YELLOW_BORDER);
        } else {
            g.setColor(defaultColor);
        }
        g.fillOval(x3, y3, defaultSize, defaultSize);
    }

    /**
     * The line is half of defaultWidth and the halo three times the line: defaultWidth 6 gives a
     * 3-wide line and a 9-wide halo. The boolean named width is the selection flag.
     */
    private void drawReach(List<List<Point2D>> polylinesWorld, Graphics2D g, float defaultWidth, boolean width, double customizer) {
        Color REACH_COLOR = Color.BLUE;
        float LINE_WIDTH = defaultWidth / 2;
        float LINE_ALPHA = 1;

        Color SELECTED_FILL_COLOR = ProjectDataRegistry.getSettings().getSelectionColor();
        float HALO_ALPHA = 0.9f;
        float HALO_OFFSET = 3;
        drawPolylines(polylinesWorld, g, width, customizer, REACH_COLOR, LINE_WIDTH, LINE_ALPHA, SELECTED_FILL_COLOR, LINE_WIDTH * HALO_OFFSET, HALO_ALPHA);
    }

    /**
     * Null or empty input draws nothing. For each polyline the selection halo is drawn first when
     * width is true, then the main line on top when REACH_COLOR is set. A cancel seen before
     * either draw call returns at once, leaving later polylines undrawn and the last stroke and
     * composite in place.
     */
    void drawPolylines(List<List<Point2D>> polylinesWorld, Graphics2D g, boolean width, double customizer, Color REACH_COLOR, float LINE_WIDTH, float LINE_ALPHA, Color SELECTED_FILL_COLOR, float HALO_WIDTH, float HALO_ALPHA) {
        if (polylinesWorld == null || polylinesWorld.size() <= 0) {
            return;
        }

        g.setPaintMode();

        for (List<Point2D> polyline : polylinesWorld) {
            // && binds tighter than ||, so a polyline over 5000 points is simplified when a main
            // line wider than 1, or a selection halo wider than 1 with a selection color, will be
            // drawn.
            if (polyline.size() > 5000 && (LINE_WIDTH > 1 && REACH_COLOR != null || width && SELECTED_FILL_COLOR != null && HALO_WIDTH > 1)) {
                polyline = simplify(polyline, customizer);
            }


            int capacity = polyline.size();
            ensureBuffers(capacity);

            for (int i = 0, maxi = polyline.size(); i < maxi; i++) {
                xBuffer[i] = scale.e2x(polyline.get(i).getX());
                yBuffer[i] = scale.n2y(polyline.get(i).getY());
            }

            if (width) {
                g.setPaint(SELECTED_FILL_COLOR);
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, HALO_ALPHA));
                g.setStroke(new BasicStroke(HALO_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));

                if (cancelled.get()) return;
                g.drawPolyline(xBuffer, yBuffer, polyline.size());
            }

            if (REACH_COLOR != null) {
                g.setPaint(REACH_COLOR);
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, LINE_ALPHA));
                g.setStroke(new BasicStroke(LINE_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));

                if (cancelled.get()) return;
                g.drawPolyline(xBuffer, yBuffer, polyline.size());
            }
        }
    }

    /**
     * Null or empty point lists fall back to a cyan centroid marker. Otherwise the polygon gets a
     * dark gray border one sixth of defaultWidth wide and a yellow fill at 0.5 alpha, or a
     * 0.75-alpha selection fill when width is true.
     */
    private void drawReservoir(BasinElement node, List<List<Point2D>> polylinesWorld, Graphics2D g, float defaultWidth, boolean width, double customizer) {
        if (polylinesWorld == null || polylinesWorld.size() <= 0) {
            drawCentroidMarker(node.getGeometry(), node.isShown(), g, width, (int) defaultWidth, Color.CYAN);
            return;
        }
        float BORDER_WIDTH = defaultWidth / 6;
        Color BORDER_COLOR = Color.DARK_GRAY;

        Color FILL_COLOR = Color.YELLOW;
        float FILL_ALPHA = 0.5f;
        Color SELECTED_FILL_COLOR = ProjectDataRegistry.getSettings().getSelectionColor();
        float HALO_ALPHA = 0.75f;
        float STRONG_FILL_ALPHA = FILL_ALPHA;
        fillPolygons(polylinesWorld, g, width, customizer, BORDER_WIDTH, BORDER_COLOR, FILL_COLOR, false, FILL_ALPHA, SELECTED_FILL_COLOR, HALO_ALPHA, STRONG_FILL_ALPHA);
    }

    /**
     * Null or empty point lists draw nothing. The border is half of defaultWidth; the fill is
     * green at 0.25 alpha only when the map has no raster nodes, otherwise FILL_COLOR stays null
     * and an unselected subbasin shows only its border.
     */
    private void drawSubbasin(List<List<Point2D>> polylinesWorld, Graphics2D g, float defaultWidth, boolean base,  double customizer) {
        if (polylinesWorld == null || polylinesWorld.size() <= 0) return;
        float BORDER_WIDTH = defaultWidth / 2;
        Color BORDER_COLOR = Color.DARK_GRAY;

        Color FILL_COLOR = null;
        boolean STRONG_FILL_ALPHA = false;
        if (!mapContext.hasRasterNodes()) {
            FILL_COLOR = Color.GREEN;
        }
        if (colorScheme != null) {
            assert false : "we haven't handled the colorizer";
            STRONG_FILL_ALPHA = colorScheme.isEnabled();
        }
        Color SELECTED_FILL_COLOR = ProjectDataRegistry.getSettings().getSelectionColor();
        float HALO_ALPHA = 0.5f;
        float FILL_ALPHA = 0.25f;
        float STRONG_FILL_ALPHA_VALUE = 0.5f;
        fillPolygons(polylinesWorld, g, base, customizer, BORDER_WIDTH, BORDER_COLOR, FILL_COLOR, STRONG_FILL_ALPHA, FILL_ALPHA, SELECTED_FILL_COLOR, HALO_ALPHA, STRONG_FILL_ALPHA_VALUE);
    }

    /**
     * Draws each ring as one polygon: a selection fill when width is true, otherwise FILL_COLOR at
     * FILL_ALPHA, or at STRONG_FILL_ALPHA_VALUE when STRONG_FILL_ALPHA is set, and then the border
     * on top. Empty rings are skipped, and a cancel seen before a fill or border returns at once.
     */
    void fillPolygons(List<List<Point2D>> polylinesWorld, Graphics2D g, boolean width, double customizer, float BORDER_WIDTH, Color BORDER_COLOR, Color FILL_COLOR, boolean STRONG_FILL_ALPHA, float FILL_ALPHA, Color SELECTED_FILL_COLOR, float HALO_ALPHA, float STRONG_FILL_ALPHA_VALUE) {
        g.setPaintMode();
        for (List<Point2D> polyline : polylinesWorld) {
            if (polyline.isEmpty()) continue;

            Point2D first = polyline.get(0);
            Point2D last = polyline.get(polyline.size() - 1);
            // Closing appends to the caller's list, so [A, B, C] becomes [A, B, C, A] and stays
            // that way for anyone reusing the list.
            if (!first.equals(last)) polyline.add(first);  // close path.

            // Only rings that will get a border wider than 1 are simplified; fill-only rings keep
            // every point.
            if (polyline.size() > 5000 && (BORDER_WIDTH > 1 && BORDER_COLOR != null)) {
                polyline = simplify(polyline, customizer);
            }


            int capacity = polyline.size();
            ensureBuffers(capacity);

            for (int i = 0, maxi = polyline.size(); i < maxi; i++) {
                xBuffer[i] = scale.e2x(polyline.get(i).getX());
                yBuffer[i] = scale.n2y(polyline.get(i).getY());
            }


            // The selection fill replaces the normal fill rather than drawing over it.
            if (width) {
                g.setPaint(SELECTED_FILL_COLOR);
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, HALO_ALPHA));
                g.fillPolygon(xBuffer, yBuffer, polyline.size());
                g.setPaintMode();
            }
            else if (FILL_COLOR != null) {
                g.setPaint(FILL_COLOR);

                AlphaComposite composite;
                if (STRONG_FILL_ALPHA) {
                    composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, STRONG_FILL_ALPHA_VALUE);
                } else {
                    composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, FILL_ALPHA);
                }
                g.setComposite(composite);
                if (cancelled.get()) {
                    return;
                }
                g.fillPolygon(xBuffer, yBuffer, polyline.size());
                g.setPaintMode();
            }

            if (BORDER_COLOR != null) {
                g.setPaint(BORDER_COLOR);
                g.setStroke(new BasicStroke(BORDER_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
                if (cancelled.get()) {
                    return;
                }
                g.drawPolygon(xBuffer, yBuffer, polyline.size());
            }
        }
    }
    public Rectangle2D getDrawBounds() {
        return drawBounds;
    }
    public void setDrawBounds(Rectangle2D drawBounds) {
        this.drawBounds = drawBounds;
    }
}
