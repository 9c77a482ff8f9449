/*
 * Paints a filled circle and a name label at the centroid of each subbasin from the basin model's
 * breakpoint layer, as a map overlay. paint fetches the breakpoint list once and keeps it in a
 * cache that later paints reuse until clearCache empties it. onNotify keeps that cache current by
 * copying new coordinates onto the cached entry equal to a notified BasinInfo. Each point goes
 * from basin coordinates to model coordinates through getTransform(), then to view coordinates
 * through the transform field, then to screen pixels through the map scale.
 */
package hms.map.layer;

import hec.map.LocalPt;
import hec.map.MapLabelItem;
import hec.map.MapScale;
import hec.map.WorldPt;
import hec.map.WorldRect;

import hms.map.MapListener;
import hms.map.MapOverlay;
import hms.map.MapPanel;
import hms.map.label.LabelFormatter;
import hms.map.color.ColorScheme;
import hms.geo.transform.CoordinateTransform;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel2;
import hms.model.basin.layer.BasinInfo;
import hms.model.basin.layer.BreakPointLayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

@SuppressWarnings("Duplicates")
public class CentroidLayer extends AbstractBasinLayer implements MapListener, MapOverlay
{

    private static Logger logger = Logger.getLogger(CentroidLayer.class.getName());


    /**
     * Fill of every centroid marker; the outline is always black.
     */
    @SuppressWarnings("FieldCanBeLocal")
    // Default to red
    Color fillColor = new Color(252, 66, 66);
    // Caching for subbasins for this layer
    private List<BasinInfo> subbasins = null;

    /**
     * All state is handed to the base layer; subbasins stays null until the first paint.
     */
    public CentroidLayer(MapPanel mapPanel, BasinModel2 basinModel, MapScale scale, CoordinateTransform transform, Set<Basin> basinList, ColorScheme colorScheme)
    {
        super(mapPanel, basinModel, scale, transform, basinList, colorScheme);
    }

    @Override
    public void paint(Graphics g)
            throws Exception
    {
        // Nothing is drawn unless the model, its layers, the scale and both transforms are
        // present, since drawCentroid needs each of them.
        if (basinModel == null || basinModel.getMapLayers() == null
                || scale == null || transform == null || getTransform() == null)
            return;

        try
        {
            BreakPointLayer breakPointLayer = (BreakPointLayer) (basinModel.getMapLayers().findBreakpointLayer());
            // A missing or hidden breakpoint layer draws no centroids.
            if (breakPointLayer == null || !breakPointLayer.isShown())
                return;

            // Grab Graphics 2D type
            Graphics2D g2 = (Graphics2D) g;
            // Common rectangle
            WorldRect wr = scale.getWorldRect();

            // Cache
            if (subbasins == null)
            {
                // Fetched only on the first paint after construction or clearCache.
                subbasins = breakPointLayer.getBreakPoints();
            }
            drawSubbasins(g2, subbasins, wr);
        }
        catch (NullPointerException e)
        {
            // A null met while drawing is logged and the rest of that paint is skipped.
            logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * The symbol size is computed once from the visible world rectangle, built from its west and
     * south edges with width east minus west and height north minus south, and shared by every
     * centroid.
     */
    public void drawSubbasins(Graphics2D g2, List<BasinInfo> subbasins, WorldRect rect)
    {
        // Marker size depends on the visible area
        float marker = this.getSymbolSize(new Rectangle2D.Double(
                rect.w, rect.s, rect.e - rect.w, rect.n - rect.s));

        for (BasinInfo sub : subbasins)
        {
            drawCentroid(g2, sub, marker);
        }
    }

    private void drawCentroid(Graphics2D g2, BasinInfo subbasin, float marker)
    {
        // Subbasins with no point geometry are skipped.
        Geometry subbasinGeometry = subbasin.toPoint();
        if (subbasinGeometry == null)
            return;
        // Get centroid and transform to viewer coordinates
        Point centroid = subbasinGeometry.getCentroid();

        // To model coordinates first (the basin's are projected), then to view coordinates.
        // toViewPoint writes the result back into pt.
        Point2D pt = getTransform().toModelPoint(centroid.getX(), centroid.getY());
        transform.toViewPoint(pt.getX(), pt.getY(), pt);

        // Map onto screen
        WorldPt wp = new WorldPt(pt.getX(), pt.getY());
        // Converts the view-coordinate point to pixel coordinates on the map panel.
        LocalPt lp = scale.wp2lp(wp);
        int x = lp.x, y = lp.y;

        // Draw an oval where the centroid should be
        float size = marker;
        // The circle's diameter is the value fontSizeFor gives for the symbol size, so a symbol
        // size of 8 draws a 12-pixel circle.
        drawMarker(g2, x, y, fontSizeFor(size));

        drawLabel(g2, x, y, subbasin.getName());
    }

    private void drawLabel(Graphics g2, int x, int y, String name)
    {
        // The label starts 10 pixels right of the centroid and 2 pixels above it.
        int offx = x + 10, offy = y - 2;

        String s = LabelFormatter.format(name);

        // Always a 12-point plain sans-serif label in black.
        MapLabelItem mapLabelItem = new MapLabelItem(
                s, offx, offy, 0, 0, 0, 1.0f, new Font(Font.SANS_SERIF, Font.PLAIN, 12), Color.BLACK, null,
                false, g2);
        mapLabelItem.draw(g2);
    }

    private void drawMarker(Graphics2D g2, int x, int y, int marker)
    {
        g2.setColor(fillColor);
        // Offsetting by half the diameter centers the circle on x, y: a 12-pixel circle at (100,
        // 50) has bounds starting at (94, 44). The outline is drawn after the fill so it stays on
        // top.
        g2.fillOval(x - marker / 2, y - marker / 2, marker, marker);
        g2.setColor(Color.BLACK);
        g2.drawOval(x - marker / 2, y - marker / 2, marker, marker);
    }

    /**
     * Matches exact float values only: 10 or 8 give 12, 6 gives 10, 4 gives 8, and anything else,
     * such as 5 or 7.5, gives 6.
     */
    public static int fontSizeFor(float symbolSize)
    {
        int fontSize;
        if ((symbolSize == 10.0f) || (symbolSize == 8.0f))
        {
            fontSize = 12;
        }
        else if (symbolSize == 6.0f)
        {
            fontSize = 10;
        }
        else if (symbolSize == 4.0f)
        {
            fontSize = 8;
        }
        else
        {
            fontSize = 6;
        }
        return fontSize;
    }

    @Override
    public String getName()
    {
        // Every instance reports the same fully qualified class name.
        return CentroidLayer.class.getName();
    }

    /**
     * The next paint fetches the breakpoints again from the breakpoint layer.
     */
    public void clearCache()
    {
        this.subbasins = null;
    }

    /**
     * Ignored while nothing is cached, since the next paint reads fresh breakpoints anyway.
     */
    @Override
    public void onNotify(Object notify)
    {
        // If notify is a basininfo, handle the notification and update cached geometry
        if (notify instanceof BasinInfo && this.subbasins != null)
        {
            // The cached entry is located by equals, so it may be a different object from the
            // notified one; only its coordinates are updated.
            BasinInfo subbasin = (BasinInfo) notify;
            if (this.subbasins.contains(subbasin))
            {
                // Find the breakpoint that exists
                subbasins.get(subbasins.indexOf(subbasin)).setCoordinates(subbasin.getX(), subbasin.getY());
            }
        }
    }
}
