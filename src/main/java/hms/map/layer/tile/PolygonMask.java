/*
 * Writes a fixed layer index into the tile cells that a geometry covers. The constructor reverses
 * counter-clockwise geometry and converts it to point rings once. `applyMask` either fills the
 * whole tile, when the geometry contains it, or points the shared `MapView` at the tile and
 * rasterizes the rings. The nonzero pixels of that image choose which cells to set; all other
 * cells keep their value.
 */
package hms.map.layer.tile;

import hms.geo.GeometryConverter;
import hms.map.view.MapView;
import hms.map.layer.AbstractBasinLayer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.logging.Logger;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Geometry;

public class PolygonMask {

    private static Logger logger = Logger.getLogger(PolygonMask.class.getName());

    private int layerIndex;
    private Geometry geometry;
    private MapView view = new MapView();
    /**
     * `renderMask` appends the closing point to an open ring in this list in place, so each ring
     * is closed only on the first call.
     */
    private List<List<Point2D>> polygons;

    public PolygonMask(int layerIndex, Geometry geometry) {
        this.layerIndex = layerIndex;

        if (Orientation.isCCW(geometry.getCoordinates())) {
            geometry = geometry.reverse();
        }

        this.geometry = geometry;
        polygons = GeometryConverter.toPointLists(geometry);
    }

    void applyMask(Tile tile) {

        if (!geometry.intersects(tile.getGeometry())) {
            return;
        }

        // The loops cover width and height inclusive, so a 4 by 3 tile visits 5 by 4 positions,
        // and the mask image is made that size.
        int cols = tile.getWidth() + 1;
        int rows = tile.getHeight() + 1;

        if (geometry.contains(tile.getGeometry())) {
            for (int col = 0; col < cols; ++col) {
                for (int row = 0; row < rows; ++row) {
                    tile.setValue(layerIndex, row, col);
                }
            }
            return;
        }

        setupView(tile);
        // The tolerance is the reciprocal of the view's x scale, sign dropped; a scale of -0.5
        // gives 2.0.
        double simplifyFactor = 1.0 / Math.abs(view.getXScale());
        BufferedImage image = renderMask(cols, rows, simplifyFactor);

        for (int col = 0; col < cols; ++col) {
            for (int row = 0; row < rows; ++row) {
                // Pixels never drawn stay 0 in an ARGB image, so only the outline or fill turns a
                // cell on.
                if (image.getRGB(col, row) != 0) {
                    tile.setValue(layerIndex, row, col);
                }
            }
        }
    }

    private BufferedImage renderMask(int width, int height, double simplifyFactor) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g = (Graphics2D) image.getGraphics();
        // Any opaque colour would do, since only whether a pixel is zero is tested.
        g.setColor(Color.GRAY);

        for (List<Point2D> polygon : polygons) {
            if (polygon.isEmpty()) {
                continue;
            }

            Point2D first = polygon.get(0);
            if (!first.equals(polygon.get(polygon.size() - 1))) {
                polygon.add(first);
            }

            polygon = AbstractBasinLayer.simplify(polygon, simplifyFactor);
            int[] px = new int[polygon.size()];
            int[] py = new int[px.length];
            for (int i = 0; i < polygon.size(); ++i) {
                px[i] = view.e2x(polygon.get(i).getX());
                py[i] = view.n2y(polygon.get(i).getY());
            }
            // The outline is drawn as well as filled so that edge pixels that Java2D's fill rule
            // leaves out are still marked.
            g.drawPolygon(px, py, polygon.size());
            g.fillPolygon(px, py, polygon.size());
        }

        g.dispose();
        image.flush();

        return image;
    }

    /**
     * The view maps the tile's world bounds onto its pixel rectangle at zoom 1, centred on the bounds.
     */
    private void setupView(Tile tile) {
        view.setRegionExtents(tile.getBounds());
        view.setViewRect(tile.getExtent());
        view.setOrigin(tile.getBounds().getCenterPoint());
        view.setZoom(1.0);
        view.computeScaling();
    }
}
