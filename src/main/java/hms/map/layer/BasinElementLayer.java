/*
 * Renders a basin model's elements onto the map in a fixed back-to-front order: discretization
 * outlines, subbasin polygons, reservoir polygons, reach lines, then connection lines with name
 * labels, so later passes paint over earlier ones. drawContents first indexes the icons layer by
 * element name. The subbasin, reservoir and reach passes look up each element's entry in that
 * index and hand it to the inherited drawElement as the style used for bounds culling. Every pass
 * checks the inherited cancelled flag and can stop early, and shapes are drawn through the
 * inherited fillPolygons and drawPolylines helpers.
 */
package hms.map.layer;

import hec.map.LocalPt;
import hec.map.MapLabelItem;
import hec.map.MapScale;
import hec.map.WorldPt;

import hms.geo.GeometryConverter;
import hms.map.MapPanel;
import hms.map.color.ColorScheme;
import hms.map.ogr.OgrDataSource;
import hms.geo.transform.CoordinateTransform;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.layer.BasinElement;
import hms.model.basin.layer.ElementCollection;
import hms.model.basin.layer.ElementGroup;
import hms.model.basin.transform.TwoDConnection;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

public class BasinElementLayer extends BasinMapLayer {
    private static final Logger logger4 = Logger.getLogger(BasinElementLayer.class.getName());

    public BasinElementLayer(String name, MapPanel mapPanel, BasinModel2 basinModel, MapScale scale, CoordinateTransform coordinateTransform, Set<Basin> basins, ColorScheme colorScheme) {
        super(name, mapPanel, basinModel, scale, coordinateTransform, basins, colorScheme);
    }


    @Override
    public void drawContents(Graphics2D g) {
        // Symbol size comes from the world bounds that paint stores just before calling
        // drawContents, so this relies on paint having run setDrawBounds first.
        float pixelScale = getSymbolSize(getDrawBounds());
        ElementGroup allElements =  basinModel.getMapLayers().findIconsLayer();
        // Keyed by name, so when two icon elements share a name the later one in the collected
        // list wins. When the icons group is not an ElementCollection the map stays empty, every
        // style lookup below returns null, and drawElement then skips its bounds test.
        Map<String, BasinElement> elementsByName = new HashMap<>();
        if (allElements instanceof ElementCollection) {
            List<BasinElement> nodes = ((ElementCollection) allElements).collectElements(ElementType.UNSPECIFIED);
            for (BasinElement node : nodes) {
                elementsByName.put(node.getName(), node);
            }
        }
        drawOutlines(g);
        drawSubbasins(g, pixelScale, elementsByName);
        drawReservoirs(g, pixelScale, elementsByName);
        drawReaches(g, pixelScale, elementsByName);
        drawBasinPolygons(g);

    }
    /**
     * Draws each reach as a line. With mapContext.isJunctionLabelOn() the reach's own geometry is
     * converted; otherwise, or when that conversion yields no point lists, a two-point line runs
     * from the registry element's from-canvas position to its canvas position.
     */
    private void drawReaches(Graphics2D g, float pixelScale, Map<String, BasinElement> elementsByName) {
        List<List<Point2D>> polylinesWorld = new ArrayList<>();
        ElementGroup reaches = basinModel.getMapLayers().findReachLayer();
        if (reaches instanceof ElementCollection) {
            List<BasinElement> nodes = ((ElementCollection) reaches).collectElements(ElementType.REACH);
            for (BasinElement reach : nodes) {
                if (cancelled.get()) {
                    return;
                }
                if (mapContext.isJunctionLabelOn()) {
                    polylinesWorld = OgrDataSource.toPointLists(GeometryConverter.toOgrGeometry(reach.getGeometry()));
                } else {
                    // With the flag off the same list object is reused from reach to reach, so it
                    // must be emptied here or each reach would also redraw the fallback lines of
                    // every reach before it.
                    polylinesWorld.clear();
                }
                if (polylinesWorld.isEmpty()) {
                    // fall back to a straight line across the element bounds
                    BasinElement2 element = basinModel.getElementRegistry().getElement(reach.getName());
                    List<Point2D> emptyPolyline = new ArrayList<>(2);
                    emptyPolyline.add(new Point2D.Double(element.getPosition().getFromCanvasX(), element.getPosition().getFromCanvasY()));
                    emptyPolyline.add(new Point2D.Double(element.getPosition().getCanvasX(), element.getPosition().getCanvasY()));
                    polylinesWorld.add(emptyPolyline);
                }
                // Null when no icon has this name; drawElement then draws without checking the
                // draw bounds.
                BasinElement style = elementsByName.get(reach.getName());
                drawElement(reach, polylinesWorld, style, g, pixelScale);
            }
        }
    }

    /**
     * Runs only while mapContext.isReachLabelOn() is true. Reservoirs whose geometry converts to
     * no point lists are skipped here, so drawReservoir's centroid-marker branch for empty input
     * is not reached from this pass.
     */
    private void drawReservoirs(Graphics2D g, float pixelScale, Map<String, BasinElement> elementsByName) {
        List<List<Point2D>> polylinesWorld;
        if (mapContext.isReachLabelOn()) {
            ElementGroup reservoirs = basinModel.getMapLayers().findReservoirLayer();
            if (reservoirs instanceof ElementCollection) {
                List<BasinElement> nodes = ((ElementCollection) reservoirs).collectElements(ElementType.RESERVOIR);
                for (BasinElement basinNode : nodes) {
                    if (cancelled.get()) {
                        return;
                    }
                    polylinesWorld = OgrDataSource.toPointLists(GeometryConverter.toOgrGeometry(basinNode.getGeometry()));
                    if (polylinesWorld.isEmpty()) continue;
                    BasinElement style = elementsByName.get(basinNode.getName());
                    drawElement(basinNode, polylinesWorld, style, g, pixelScale);
                }
            }
        }
    }

    /**
     * Runs only while mapContext.isOutletLabelOn() is true; a subbasin whose converted geometry is
     * empty is skipped rather than drawn as a marker.
     */
    private void drawSubbasins(Graphics2D g, float pixelScale, Map<String, BasinElement> elementsByName) {
        List<List<Point2D>> polylinesWorld;
        if (mapContext.isOutletLabelOn()) {
            ElementGroup subbasins = basinModel.getMapLayers().findSubbasinLayer();
            if (subbasins instanceof ElementCollection) {
                List<BasinElement> nodes = ((ElementCollection) subbasins).collectElements(ElementType.SUBBASIN);
                for (BasinElement basinNode : nodes) {
                    if (cancelled.get()) {
                        return;
                    }
                    org.gdal.ogr.Geometry geometry = GeometryConverter.toOgrGeometry(basinNode.getGeometry());
                    polylinesWorld = OgrDataSource.toPointLists(geometry);
                    BasinElement style = elementsByName.get(basinNode.getName());
                    if (polylinesWorld.isEmpty()) continue;
                    drawElement(basinNode, polylinesWorld, style, g, pixelScale);

                }
            }
        }
    }

    /**
     * Draws the discretization layer's subbasin shapes as outlines when mapContext.isGridOn(). The
     * fill alpha and both alpha slots are 0 and the selection flag is false, so only the 2-wide
     * dark gray border shows. Any exception, including one from finding the layer, is logged and
     * ends this pass only, so the later passes still run.
     */
    private void drawOutlines(Graphics2D g) {
        if (mapContext.isGridOn()) {
            try {
                for (Geometry geometry : basinModel.getMapLayers().findDiscretizationLayer().getSubbasinGeometries()) {
                    if (cancelled.get()) {
                        return;
                    }
                    List<List<Point2D >> polylinesWorld = GeometryConverter.toPointLists(geometry);
                    if (polylinesWorld.isEmpty()) continue;
                    // Inverse of the map's horizontal scale, used by fillPolygons only to simplify
                    // rings over 5000 points; an x scale of -0.25 gives 4.0.
                    double customizer = 1 / Math.abs(scale.getXScale());
                    float BASIN_BORDER_WIDTH = 2;
                    Color BASIN_BORDER_COLOR = Color.DARK_GRAY;
                    Color BASIN_FILL_COLOR = Color.WHITE;
                    float FILL_ALPHA = 0;               // 1=opaque, 0=transparent
                    Color SELECTED_FILL_COLOR = ProjectDataRegistry.getSettings().getSelectionColor();
                    float STRONG_FILL_ALPHA = FILL_ALPHA;
                    fillPolygons(polylinesWorld, g, false, customizer, BASIN_BORDER_WIDTH, BASIN_BORDER_COLOR, BASIN_FILL_COLOR, false, FILL_ALPHA, SELECTED_FILL_COLOR, STRONG_FILL_ALPHA, FILL_ALPHA);
                }
            } catch (Exception ex) {
                logger4.log(Level.SEVERE, ex, ex::getMessage);
            }
        }
    }

    private void drawBasinPolygons(Graphics2D g) {
        List<List<Point2D >> polylinesWorld;
        if (mapContext.hasSpatialLayer() && !cancelled.get()) {
            for (TwoDConnection conn : basinModel.getConnections()) {
                Geometry geometry = conn.getGeometry();
                polylinesWorld = GeometryConverter.toPointLists(geometry);
                // An empty connection geometry is skipped; later connections are still drawn.
                if (polylinesWorld.isEmpty()) continue;
                double customizer = 1 / Math.abs(scale.getXScale());
                Color REACH_COLOR = Color.RED;
                float LINE_WIDTH = 2.5f * 3.0f;
                float LINE_ALPHA = 1;                                   // 1=opaque, 0=transparent
                Color SELECTED_FILL_COLOR = ProjectDataRegistry.getSettings().getSelectionColor();
                float HALO_ALPHA = 0.9f;                                // 1=opaque, 0=transparent
                float HALO_OFFSET = 3;
                drawPolylines(polylinesWorld, g, ProjectDataRegistry.getSelectedSet().contains(conn), customizer, REACH_COLOR, LINE_WIDTH, LINE_ALPHA, SELECTED_FILL_COLOR, LINE_WIDTH * HALO_OFFSET, HALO_ALPHA);
                drawLabel(g, conn.getName(), geometry);
            }
        }
    }

    /**
     * Converts the geometry's centroid straight from world to local pixels with scale.wp2lp and
     * draws the name there with no offset, gap or scaling, in the default JLabel font colored
     * black.
     */
    private void drawLabel(Graphics g, String name, Geometry layerGeometry) {
        Point center = layerGeometry.getCentroid();
        LocalPt pt = scale.wp2lp(new WorldPt(center.getX(), center.getY()));
        int drawX = pt.x;
        int drawY = pt.y;
        int cx = 0;
        int cy =  0;

        final int GAP = 0;
        final float LABEL_SCALE = 1.0f;
        final Font font = new JLabel().getFont();
        final Color color = Color.BLACK;

        new MapLabelItem( name, drawX, drawY, cx, cy, GAP, LABEL_SCALE, font, color, null, false, g ).draw(g);
    }
}
