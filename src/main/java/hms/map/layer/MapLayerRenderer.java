package hms.map.layer;

import hec.map.MapScale;

import hms.map.MapPanel;
import hms.geo.transform.CoordinateTransform;
import hms.map.ogr.OgrDataSource;
import hms.map.feature.AreaStyle;
import hms.map.feature.DisplayRule;
import hms.map.feature.FeatureSource;
import hms.map.feature.FeatureStyler;
import hms.map.feature.PointSpec;
import hms.map.paint.PaintItem;
import hms.model.basin.layer.BasinFeature;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.FillPatternFactory;
import rma.util.RmaSymbol;

/**
 * Renderer to draw map layer features to a graphics device.
 *
 */
public class MapLayerRenderer implements PaintItem {
    private static final Logger logger = Logger.getLogger(MapLayerRenderer.class.getName());
    private boolean cancelled = false;
    private boolean visible = true;
    private boolean drawComplete = false;
    private final MapScale mapScale;
    private final double scale;
    private final boolean ignoreScaleLimits;
    private final List<BasinFeature> basins;
    private final CoordinateTransform coordinateConverter;
    private final boolean directCoordinates;
    private final String name;
    private int[] xPoints = null;
    private int[] yPoints = null;
    private int lastFillType = Integer.MIN_VALUE;
    private Color lastFillColor = null;
    private Paint lastFillPaint = null;
    private final Map<String, FeatureStyler> featureStyleCache;

    /**
     * Creates a new instance of <code>MapLayerRenderer</code>.
     *
     * @param name Name of the renderer.
     * @param mapScale Scale to draw the features.
     * @param scale Scale to draw the features.
     * @param ignoreScaleLimits If <code>true</code>, features with scale limits are drawn without regard to limits.
     * @param basins Layers to draw.
     * @param coordinateConverter Coordinate converter from file coordinates
     * to world coordinates.
     * @param directCoordinates If <code>true</code> coordinates in the input source features are passed directly
     * to Scale's e2x and n2y methods, without being converted via the coordinateConverter.
     * @param featureStyleCache Cache of feature stylers by layer key.
     */
    public MapLayerRenderer(String name, MapScale mapScale, double scale, boolean ignoreScaleLimits, List<BasinFeature> basins, CoordinateTransform coordinateConverter, boolean directCoordinates, Map<String, FeatureStyler> featureStyleCache) {
        this.name = (name == null ? this.getClass().toString() : name);
        this.mapScale = mapScale;
        this.scale = scale;
        this.ignoreScaleLimits = ignoreScaleLimits;
        this.basins = basins;
        this.coordinateConverter = coordinateConverter;
        this.directCoordinates = directCoordinates;
        this.featureStyleCache = featureStyleCache;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Sets the cancel flag that stops a running paint.
     *
     * @param reset <code>true</code> to cancel the paint.
     * @return the new value of the cancel flag.
     */
    @Override
    public boolean tryPaint(boolean reset) throws Exception {
        cancelled = reset;
        return this.cancelled;
    }

    /**
     * @return <code>true</code> if this PaintItem can be cached.
     */
    @Override
    public boolean isCacheable() {
        return drawComplete;
    }

    /**
     * Sets the basins to be drawn.
     *
     * @param ls The basins to be drawn.
     */
    public synchronized void setBasins(List<BasinFeature> ls) {
        basins.clear();
        basins.addAll(ls);
    }

    /**
     * Turns the PaintItem on or off.
     *
     * @param value <code>true</code> if the item is visible.
     */
    @Override
    public void setVisible(boolean value) {
        visible = value;
    }

    /**
     * Tells if the PaintItem is on or off.
     *
     * @return <code>true</code> if the item is visible.
     */
    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * Paints the feature on the <code>Graphics</code> context.
     *
     * @param graphics
     */
    @Override
    public synchronized void paint(Graphics graphics) throws Exception {
        drawComplete = false;
        final Graphics2D graphics2d = (Graphics2D) graphics.create();
        graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        graphics2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
        graphics2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        graphics2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        graphics2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
        graphics2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
        try {
            if (mapScale == null) {
                throw new Exception("Mapscale is not defined.");
            }
            if (basins == null) {
                throw new Exception("Maps are not defined.");
            }
            if (coordinateConverter == null) {
                throw new Exception("Map object coordinate converter (ICoordinateConverter) is not defined..");
            }
            // Only features whose bounds touch the clip area, turned into world coordinates, are
            // drawn. With no clip, the whole device area is used.
            Rectangle paintingRectangle = graphics2d.getClipBounds();
            if (paintingRectangle == null) {
                paintingRectangle = graphics2d.getDeviceConfiguration().getBounds();
            }
            // Screen y grows downward, so the bottom pixel row (y + height) gives the minimum
            // northing and the top row gives the maximum. Without the swap the extent would have a
            // negative height, and every feature would be culled.
            final double minX = mapScale.x2e(paintingRectangle.x);
            final double minY = mapScale.y2n(paintingRectangle.y + paintingRectangle.height);
            final double maxY = mapScale.y2n(paintingRectangle.y);
            final double maxX = mapScale.x2e(paintingRectangle.x + paintingRectangle.width);
            final Rectangle2D.Double extent = new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
            if (cancelled) {
                return;
            }
            try {
                // An error on one basin is logged and the loop moves on to the next basin. A
                // cancel returns at once, and drawComplete then stays false.
                for (BasinFeature lm : basins) {
                    try {
                        if (cancelled) {
                            return;
                        }
                        if (!lm.isShown()) {
                            continue;
                        }
                        drawBasin(graphics2d, lm, extent);
                    } catch (final Exception e) {
                        Logger.getLogger(this.getClass().getName()).log(Level.INFO, "File " + lm.getPath() + " could not be drawn.", e);
                    }
                }
            } catch(final ConcurrentModificationException e) {
                Logger.getLogger(MapLayerRenderer.class.getName()).log(Level.FINEST, "Redraw is modifying list during iteration! Catching the exception is a hack as a temporary solution.", e);
            }
        } finally {
            if (!cancelled && visible) {
                drawComplete = true;
            }
            xPoints = null;
            yPoints = null;
            graphics2d.dispose();
            cancelled = false;
        }
    }

    private void drawBasin(final Graphics2D g2, final BasinFeature basin, final Rectangle2D mapLocation) throws Exception {
        final Rectangle2D.Double shapeRect = new Rectangle2D.Double();
        List<List<Point2D>> mapPoints = null;
        FeatureSource ds = FeatureSource.create(basin);
        try {
            FeatureStyler fs;
            // Stylers are cached by layer key in the shared map. A styler taken from an earlier
            // source is reused for later opens of the same key.
            if (featureStyleCache.containsKey(basin.getPath())) {
                fs = featureStyleCache.get(basin.getPath());
            } else {
                fs = ds.getStyleFactory();
                featureStyleCache.put(basin.getPath(), fs);
            }
            for (long topLayer = 0; topLayer < ds.getLayerCount(); topLayer++) {
                final long[] topLayerFeatureIds = ds.getObjectIds(topLayer);
                if (topLayerFeatureIds.length <= 0) {
                    continue;
                }
                // For OGR sources, only the layer index chosen on the basin is drawn, and other
                // layers are skipped.
                if (ds instanceof OgrDataSource && basin.getLayerIndex() != (int) topLayer) {
                    continue;//user has specified a layer and this is the wrong one.
                }
                nextShape:
                for (long id : topLayerFeatureIds) {
                    try {
                        if (cancelled) {
                            return;
                        }
                        final Object feature = ds.getObject(topLayer, id);

                        if (directCoordinates) {
                            ds.getExtent(feature, shapeRect);
                        } else {
                            ds.getProjectedExtent(coordinateConverter, feature, shapeRect);
                        }

                        // Bounds that are not finite skip the cull test, so such features are
                        // always drawn.
                        if (MapPanel.isFiniteRect(shapeRect) && !intersects(mapLocation, shapeRect)) {
                            continue;
                        }

                        final DisplayRule rule = fs.resolveStyle(feature, basin.isFlowLayer() ? basin.getKind() : null);
                        if (!rule.isEnabled()) {
                            continue;
                        }
                        // A limit of 0 or less means no limit on that side. A feature is drawn
                        // only while this.scale is in [minScale, maxScale], unless
                        // ignoreScaleLimits is set.
                        if (!this.ignoreScaleLimits && ((basin.getMinScale() > 0 && this.scale < basin.getMinScale()) || (basin.getMaxScale() > 0 && this.scale > basin.getMaxScale()))) {
                            continue;
                        }
                        // The source reads the feature's geometry before its attributes and points.
                        ds.getGeometryType(feature);
                        final List attributeList = ds.getAttributes(feature);

                        if (directCoordinates) {
                            // The previous mapPoints list is passed back in, so the source may
                            // reuse it.
                            mapPoints = ds.getPoints(topLayer, id, mapPoints, true);
                        } else {
                            mapPoints = ds.getProjectedPoints(coordinateConverter, topLayer, id, mapPoints, true);
                        }

                        //a filled polygon with several parts is assembled into one area, with its holes subtracted
                        if (mapPoints.size() > 1 && rule.getGeometryType().isFillable() && ((AreaStyle) rule).isAreaDrawn()) {//if it is a multi
                            // A filled polygon with several rings is merged into one Area. Each
                            // ring is classed by the sign of its signed area: positive rings count
                            // as outer and are added, negative rings count as holes and are
                            // subtracted. Drawing the result once with drawShape keeps holes
                            // unpainted, which filling each ring separately would not do.
                            final Area totalArea = new Area();
                            boolean outer = true;
                            boolean foundOuter = false;
                            // handled[m] marks rings already merged, so the second pass skips
                            // them. area[m] keeps each ring's signed area, so it is worked out
                            // only once across both passes.
                            final boolean[] handled = new boolean[mapPoints.size()];
                            final double[] area = new double[handled.length];
                            // This loop runs exactly twice. The first pass (outer == true) takes
                            // rings with area >= 0, and the second pass takes the negative ones.
                            // Adding every outer ring before any hole is subtracted lets a hole
                            // cut through whichever outer ring contains it, whatever order the
                            // rings arrive in.
                            while (true) {
                                for (int m = 0; m < mapPoints.size(); m++) {
                                    if (cancelled) {
                                        return;
                                    }
                                    if (handled[m]) {
                                        continue;
                                    }
                                    List<Point2D> points = mapPoints.get(m);

                                    //iterate through from the end, because we might be removing stuff and Im not sure if removing from 1 list fails if you are iterating through it.
                                    for (int k = points.size() - 1; k >= 0; k--) {
                                        if (!Double.isNaN(points.get(k).getX())) {
                                            continue;
                                        }
                                        points.remove(k);
                                    }
                                    // A ring made only of gap markers is empty now. It is marked
                                    // handled so that neither pass looks at it again.
                                    if (points.isEmpty()) {//ignore it
                                        handled[m] = true;
                                        continue;
                                    }
                                    // Very long rings (over 5000 points) are thinned to a
                                    // tolerance of about one device pixel, 1 / |xScale| in world
                                    // units. This is done only when a wide outline will be
                                    // stroked.
                                    if (
                                            points.size() > 5000
                                                    && ((AreaStyle) rule).isBorderDisplayed() && ((AreaStyle) rule).getBorderWidth() > 1) {
                                        points = AbstractBasinLayer.simplify(points, 1 / Math.abs(this.mapScale.getXScale()));
                                    }

                                    // The area is recomputed only while it is still 0, so a ring
                                    // that really has zero area is recomputed in both passes and
                                    // stays 0. A one-point ring keeps area 0.
                                    if (area[m] == 0 && points.size() > 1) {
                                        Point2D prev = points.get(0);
                                        for (int n = 1; n < points.size(); n++) {
                                            final Point2D currPoint = points.get(n);
                                            //signed area, the sign gives the orientation of the ring
                                            area[m] += (prev.getY() - currPoint.getY()) * (prev.getX() + currPoint.getX()) / 2;
                                            prev = currPoint;
                                        }
                                    }
                                    // Outer rings are skipped in the second pass and holes in the
                                    // first. A ring with area exactly 0 matches neither test, so
                                    // it is taken in the first pass as a non-outer ring.
                                    if ((area[m] > 0 && !outer) || (area[m] < 0 && outer)) {
                                        continue;//we just want to handle the outer polys / or the inners in second pass
                                    }
                                    final boolean outerPolygon = area[m] > 0;
                                    // xPoints and yPoints are shared buffers. They only grow, and
                                    // their contents are valid only up to points.size().
                                    ensureBuffer(points.size());
                                    for (int n = 0; n < points.size(); n++) {
                                        xPoints[n] = mapScale.e2x(points.get(n).getX());
                                        yPoints[n] = mapScale.n2y(points.get(n).getY());
                                    }
                                    final Polygon p = new Polygon(xPoints, yPoints, points.size());
                                    if (outerPolygon) {
                                        totalArea.add(new Area(p));
                                        foundOuter = true;
                                    } else if (foundOuter) {//subtract hole
                                        totalArea.subtract(new Area(p));
                                    } else {//there has been no outer yet, we might want to assume that this is actually outer
                                        totalArea.add(new Area(p));
                                    }
                                    handled[m] = true;
                                }
                                if (!outer) {
                                    break;
                                }
                                outer = false;//second pass handles the holes
                            }
                            if (cancelled) {
                                return;
                            }
                            drawShape(g2, totalArea, attributeList, rule);
                            continue;//continue to the next shape
                        }
                        // Single-ring or unfilled geometry is drawn part by part, with each
                        // NaN-separated run as its own shape. A run is never joined across a gap.
                        for (int y = 0; y < mapPoints.size(); y++) {
                            final List parts = splitAtGaps(mapPoints.get(y), null);
                            for (final Object part : parts) {
                                List<Point2D> shapePoints = (List) part;
                                if (shapePoints.isEmpty()) {
                                    continue;
                                }
                                switch (rule.getGeometryType()) {
                                    case point:
                                        //there is no use of simplifiing points
                                        drawPoints(g2, shapePoints, attributeList, rule);
                                        break;
                                    case line:
                                    case multiline:
                                        if (
                                                shapePoints.size() > 5000
                                                        && ((AreaStyle) rule).isBorderDisplayed() && ((AreaStyle) rule).getBorderWidth() > 1) {
                                            shapePoints = AbstractBasinLayer.simplify(shapePoints, 1 / Math.abs(this.mapScale.getXScale()));
                                        }

                                        if (cancelled) {
                                            return;
                                        }
                                        drawLines(g2, shapePoints, attributeList, rule);
                                        break;
                                    case polygon:
                                    case multipolygon:
                                        if (
                                                shapePoints.size() > 5000
                                                        && ((AreaStyle) rule).isBorderDisplayed() && ((AreaStyle) rule).getBorderWidth() > 1) {
                                            shapePoints = AbstractBasinLayer.simplify(shapePoints, 1 / Math.abs(this.mapScale.getXScale()));
                                        }

                                        if (cancelled) {
                                            return;
                                        }
                                        drawPolygons(g2, shapePoints, attributeList, rule);
                                        break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // A failure on one feature is logged and does not stop the others.
                        logger.log(Level.WARNING, ex, ex::getMessage);
                    }
                }
            }
        } finally {
            try {
                // The source is always closed, even after a cancel return or an error. A failure
                // while closing is only logged.
                ds.clearCache();
            } catch (Exception ex) {
                logger.log(Level.WARNING, ex, ex::getMessage);
            }
        }
    }

    /**
     * Splits a point list into runs separated by NaN gap markers. For example, [A, B, NaN, C]
     * gives [[A, B], [C]]. A non-null splitPoints is cleared and reused. If every point is NaN,
     * the result is empty.
     */
    private List<List<Point2D>> splitAtGaps(final List<Point2D> points, List<List<Point2D>> splitPoints) {
        if (splitPoints == null) {
            splitPoints = new ArrayList<List<Point2D>>();
        }
        splitPoints.clear();
        //if there is a nan (a gap) in the points, lets try to split this poly in parts
        int splitStart = -1;
        for (int i = 0; i < points.size(); i++) {
            if (Double.isNaN(points.get(i).getX())) {
                if (splitStart >= 0) {
                    // Each part is a copy, so changes to a part, such as simplification, do not
                    // reach the source list.
                    final List<Point2D> part = new ArrayList<Point2D>(i - splitStart + 1);
                    part.addAll(points.subList(splitStart, i));
                    splitPoints.add(part);
                    splitStart = -1;
                }
            } else if (splitStart < 0) {
                //new part identified - splitStart is the point from where we start recording
                splitStart = i;
            }
        }
        // A run that is still open reaches the end of the list. If it is the only run, the input
        // list itself is returned, with its leading NaN markers removed in place: [NaN, A, B]
        // returns the same list, now [A, B]. Otherwise the tail is copied as the last part.
        if (splitStart >= 0) {
            if (splitPoints.isEmpty()) {
                if (splitStart > 0) {
                    for (int i = splitStart - 1; i >= 0; i--) {
                        points.remove(i);
                    }
                }
                splitPoints.add(points);
            } else {
                final List<Point2D> part = new ArrayList<Point2D>(points.size() - splitStart + 1);
                part.addAll(points.subList(splitStart, points.size()));
                splitPoints.add(part);
            }
        }
        return splitPoints;
    }

    /**
     * Method to draw points.
     *
     * @param g2d Graphics to draw to.
     * @param shapePoints Points to draw.
     * @param shapeAttributes Attributes holding the label values.
     * @param rule Rule describing how to draw the point.
     */
    private void drawPoints(Graphics2D g2d, List<Point2D> shapePoints, List<Map.Entry<String, Object>> shapeAttributes, DisplayRule rule) {
        final PointSpec ps = (PointSpec) rule;

        final Color outlineColor = ps.isOutlineDrawn() ? ps.getPrimaryColor() : null;
        final Color symbolColor = ps.isFillDrawn() ? ps.getSecondaryColor() : null;
        double radius = ps.getPointSize();
        // A point style that only fills, with no outline, gets radius 0. In that case no symbol is
        // drawn, and a label sits right at the point.
        if (!ps.isOutlineDrawn() && ps.isFillDrawn()) {
            radius = 0;
        }
        Font symbolFont = null;
        if (ps.isLabelVisible()) {
            symbolFont = ps.getLabelFont();
        }
        //remember original settings
        final Font orgFont = g2d.getFont();
        final Paint orgPaint = g2d.getPaint();
        final Stroke orgStroke = g2d.getStroke();
        final Composite orgComposite = g2d.getComposite();

        try {
            for (Point2D graphic : shapePoints) {
                if (cancelled) {
                    return;
                }
                final int x = mapScale.e2x(graphic.getX());
                final int y = mapScale.n2y(graphic.getY());
                if (radius > 0) {
                    RmaSymbol.draw(g2d, x, y, ps.getSymbolIndex(), outlineColor, symbolColor, (float) radius);
                }

                if (symbolFont != null && rule.getLabelFieldIndex() >= 0) {
                    // The label is shifted right by half the symbol size and down by half the font
                    // size. For example, size 8 and a 12-point font give an offset of (4, 6).
                    final int textX = x + (int) (radius / 2.0);
                    final int textY = y + symbolFont.getSize() / 2;
                    final Map.Entry nameValue = shapeAttributes.get(rule.getLabelFieldIndex());
                    // A null attribute value skips only the label for this point and moves on to
                    // the next point.
                    if (nameValue.getValue() == null) {
                        continue;
                    }
                    final String name = nameValue.getValue().toString();
                    if (name.length() > 0) {
                        g2d.setFont(symbolFont);
                        g2d.drawString(name, textX, textY);
                    }
                }
            }
        } finally {
            //restore the original settings
            g2d.setComposite(orgComposite);
            g2d.setPaint(orgPaint);
            g2d.setStroke(orgStroke);
            g2d.setFont(orgFont);
        }

    }

    /**
     * Method to draw lines.
     *
     * @param g2d Graphics to draw to.
     * @param shapePoints Points to draw.
     * @param shapeAttributes Attributes holding the label values.
     * @param rule Rule describing how to draw the point.
     */
    private void drawLines(Graphics2D g2d, List<Point2D> shapePoints, List<Map.Entry<String, Object>> shapeAttributes, DisplayRule rule) {
        final AreaStyle ps = (AreaStyle) rule;
        ensureBuffer(shapePoints.size());
        for (int i = 0; i < shapePoints.size(); i++) {
            xPoints[i] = mapScale.e2x(shapePoints.get(i).getX());
            yPoints[i] = mapScale.n2y(shapePoints.get(i).getY());
        }


        //remember original settings
        final Font orgFont = g2d.getFont();
        final Paint orgPaint = g2d.getPaint();
        final Stroke orgStroke = g2d.getStroke();
        final Composite orgComposite = g2d.getComposite();

        try {
            //first, we will try to fill it (we dont really know yet if the rule suggests to fill the area)
            if (ps.getGeometryType().isFillable() && ps.isAreaDrawn()) {
                //we have asked for a filling
                final Color fillColor = ps.getFillColor();
                final int fillType = ps.getFillStyle();
                // Fill type 0 means a solid color. Other types use a pattern paint, which is kept
                // and reused while the type and color stay the same as the last call, so a new
                // pattern is not built for every feature.
                if (fillType != 0) {
                    final Paint fill;
                    //reuse the same buffer if you can - else create new one
                    if (lastFillType != fillType || lastFillColor == null || !lastFillColor.equals(fillColor) || lastFillPaint == null) {
                        fill = FillPatternFactory.createFillPattern(fillType, fillColor);
                    } else {
                        fill = lastFillPaint;
                    }
                    g2d.setPaint(fill);
                    lastFillType = fillType;
                    lastFillColor = fillColor;
                    lastFillPaint = fill;
                } else {
                    g2d.setPaint(fillColor);
                }
                g2d.fillPolygon(xPoints, yPoints, shapePoints.size());
                g2d.setPaint(null);
                if (cancelled) {
                    return;
                }
            }

            if (ps.isHatched()) {
                final Color hatchColor = ps.getHatchColor();
                if (ps.isXorMode()) {
                    g2d.setXORMode(hatchColor);
                } else {
                    g2d.setColor(hatchColor);
                }
                g2d.setStroke(ps.getSecondaryStroke());
                // The hatch is stroked along the same open polyline as the outline, not across the
                // interior.
                g2d.drawPolyline(xPoints, yPoints, shapePoints.size());

                if (cancelled) {
                    return;
                }
            }

            if (ps.isBorderDisplayed()) {
                final Color lineColor = ps.getBorderColor();
                if (ps.isXorMode()) {
                    g2d.setXORMode(lineColor);
                } else {
                    g2d.setColor(lineColor);
                }
                g2d.setStroke(ps.getStroke());
                // drawPolyline does not close the ring, so the edge from the last point back to
                // the first is drawn only if the data repeats the first point.
                g2d.drawPolyline(xPoints, yPoints, shapePoints.size());
                if (cancelled) {
                    return;
                }
            }

            //restore stroke - it can change
            g2d.setStroke(orgStroke);
            // The stroke and XOR mode are reset here so that vertex symbols and labels draw in
            // normal paint mode with the original stroke.
            g2d.setPaintMode();//if XOR was used above
            //if we are supposed to draw symbol at vertexes
            if (ps.isVertexOutlined() || ps.isVertexFilled()) {
                final Color outlineColor = ps.isVertexOutlined() ? ps.getPrimaryColor() : null;
                final Color symbolColor = ps.isVertexFilled() ? ps.getSecondaryColor() : null;
                final double radius = ps.getPointSize();
                if (radius > 0 && (ps.isVertexOutlined() || ps.isVertexFilled())) {
                    for (int vrtx = 0; vrtx < shapePoints.size(); vrtx++) {
                        RmaSymbol.draw(g2d, xPoints[vrtx], yPoints[vrtx], ps.getSymbolIndex(), outlineColor, symbolColor, (float) radius);
                        if (cancelled) {
                            return;
                        }
                    }
                }
            }

            if (rule.hasLabel() && rule.getLabelFieldIndex() >= 0) {
                // The label goes at the center of the bounding box of the points, not at the
                // centroid.
                final Point2D centerPt = computeLabelPoint(shapePoints);
                final int textX = mapScale.e2x(centerPt.getX());
                final int textY = mapScale.n2y(centerPt.getY());

                final Map.Entry nameValue = shapeAttributes.get(rule.getLabelFieldIndex());
                if (nameValue.getValue() != null) {
                    final String name = nameValue.getValue().toString();
                    if (name.length() > 0) {
                        g2d.setFont(rule.getLabelFont());
                        g2d.drawString(name, textX, textY);
                    }
                }

            }
        } finally {
            //restore the original settings
            g2d.setComposite(orgComposite);
            g2d.setPaint(orgPaint);
            g2d.setStroke(orgStroke);
            g2d.setFont(orgFont);
            g2d.setPaintMode();//if XOR was used above
        }
    }

    /**
     * @param g2d Graphics to draw to.
     * @param shapePoints Points to draw.
     * @param shapeAttributes Attributes holding the label values.
     * @param rule Rule describing how to draw the point.
     */
    private void drawPolygons(final Graphics2D g2d, final List<Point2D> shapePoints, final List<Map.Entry<String, Object>> shapeAttributes, final DisplayRule rule) {
        drawLines(g2d, shapePoints, shapeAttributes, rule);
    }

    /**
     * Draws a shape with the fill, outlines, vertex symbols and label of the rule.
     *
     * @param g2d Graphics to draw to.
     * @param shape Shape to draw.
     * @param shapeAttributes Attributes holding the label values.
     * @param rule Rule describing how to draw.
     */
    private void drawShape(final Graphics2D g2d, final Shape shape, final List<Map.Entry<String, Object>> shapeAttributes, final DisplayRule rule) {
        // The shape is already in device pixels. Vertex symbols use its path coordinates directly,
        // and so does the label center.
        final AreaStyle ps = (AreaStyle) rule;

        //remember original settings
        final Font orgFont = g2d.getFont();
        final Paint orgPaint = g2d.getPaint();
        final Stroke orgStroke = g2d.getStroke();
        final Composite orgComposite = g2d.getComposite();

        try {
            //first, we will try to fill it (we dont really know yet if the rule suggests to fill the area)
            if (ps.isAreaDrawn()) {
                //we have asked for a filling
                final Color fillColor = ps.getFillColor();
                // Unlike drawLines, the fill here is always a solid color, and the fill type is
                // not used.
                g2d.setPaint(fillColor);
                g2d.fill(shape);
                g2d.setPaint(null);
                if (cancelled) {
                    return;
                }
            }

            if (ps.isHatched()) {
                final Color hatchColor = ps.getHatchColor();
                if (ps.isXorMode()) {
                    g2d.setXORMode(hatchColor);
                } else {
                    g2d.setColor(hatchColor);
                }
                g2d.setStroke(ps.getSecondaryStroke());
                g2d.draw(shape);
                if (cancelled) {
                    return;
                }
            }

            if (ps.isBorderDisplayed()) {
                final Color lineColor = ps.getBorderColor();
                if (ps.isXorMode()) {
                    g2d.setXORMode(lineColor);
                } else {
                    g2d.setColor(lineColor);
                }
                g2d.setStroke(ps.getStroke());
                g2d.draw(shape);
                if (cancelled) {
                    return;
                }
            }

            //restore stroke - it can change
            g2d.setStroke(orgStroke);
            g2d.setPaintMode();//if XOR was used above
            //if we are supposed to draw symbol at vertexes
            if (ps.isVertexOutlined() || ps.isVertexFilled()) {
                final Color outlineColor = ps.isVertexOutlined() ? ps.getPrimaryColor() : null;
                final Color symbolColor = ps.isVertexFilled() ? ps.getSecondaryColor() : null;
                final double radius = ps.getPointSize();
                final double[] coords = new double[6];
                if (radius > 0 && (ps.isVertexOutlined() || ps.isVertexFilled())) {
                    final PathIterator pit = shape.getPathIterator(null);
                    while (!pit.isDone()) {
                        final int type = pit.currentSegment(coords);
                        // Only move-to and line-to points get vertex symbols. Curve control points
                        // and close segments are left out.
                        if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
                            RmaSymbol.draw(g2d, (int) coords[0], (int) coords[1], ps.getSymbolIndex(), outlineColor, symbolColor, (float) radius);
                            if (cancelled) {
                                return;
                            }
                        }
                        pit.next();
                    }

                }
            }

            if (rule.hasLabel() && rule.getLabelFieldIndex() >= 0) {
                final Point2D centerPt = getShapeCenter(shape);
                final int textX = (int) centerPt.getX();
                final int textY = (int) centerPt.getY();

                final Map.Entry nameValue = shapeAttributes.get(rule.getLabelFieldIndex());
                if (nameValue.getValue() != null) {
                    final String name = nameValue.getValue().toString();
                    if (name.length() > 0) {
                        g2d.setFont(rule.getLabelFont());
                        g2d.drawString(name, textX, textY);
                    }
                }
            }
        } finally {
            //restore the original settings
            g2d.setComposite(orgComposite);
            g2d.setPaint(orgPaint);
            g2d.setStroke(orgStroke);
            g2d.setFont(orgFont);
            g2d.setPaintMode();//if XOR was used above
        }
    }

    private Point2D computeLabelPoint(final List<Point2D> shapePoints) {
        final Path2D.Double path = new Path2D.Double();
        final Point2D p0 = shapePoints.get(0);
        path.moveTo(p0.getX(), p0.getY());

        for (int i = 1; i < shapePoints.size(); i++) {
            Point2D p = shapePoints.get(i);
            path.lineTo(p.getX(), p.getY());
        }

        path.closePath();
        return getShapeCenter(path);
    }

    private Point2D getShapeCenter(final Shape shape) {
        final Rectangle2D envelope = shape.getBounds2D();
        double centerX = envelope.getCenterX();
        double centerY = envelope.getCenterY();
        return new Point2D.Double(centerX, centerY);
    }

    /**
     * Tells whether two rectangles overlap.
     *
     * @param xPrime
     * @param unprojectedBounds
     * @return
     */
    private boolean intersects(final Rectangle2D xPrime, final Rectangle2D unprojectedBounds) {
        // Bounds that only touch count as overlapping, because the edge comparisons are strict.
        if (unprojectedBounds.getMaxX() < xPrime.getMinX() || unprojectedBounds.getMinX() > xPrime.getMaxX() || unprojectedBounds.getMaxY() < xPrime.getMinY() || unprojectedBounds.getMinY() > xPrime.getMaxY()) {
            return false;
        }
        return true;
    }

    private void ensureBuffer(final int len) {

        // The buffers are replaced only when too short, and both arrays are always made the same
        // length.
        if (xPoints == null || xPoints.length < len) {
            xPoints = new int[len];
            yPoints = new int[len];
        }
    }
}
