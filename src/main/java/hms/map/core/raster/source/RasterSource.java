package hms.map.core.raster.source;

import hms.geo.transform.CoordinateTransform;
import hms.grid.GridDefinition;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.osr.SpatialReference;

/**
 * A raster file seen by the map as square blocks of pixels. Image coordinates are the raster's
 * own georeferenced coordinates; the file holds one level, so every tiff id and level reads the
 * same cells. The file is opened when first needed (loadTiff) and read through
 * app.raster.io.RasterSource.
 */
public class RasterSource implements AutoCloseable {

    private static Logger logger = Logger.getLogger(RasterSource.class.getName());

    static final int BLOCK_SIZE = 256;

    private final String path;
    private app.raster.io.RasterSource raster;
    private GridDefinition grid;
    private boolean failed = false;
    private BufferedImage hillshade;

    public RasterSource(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Opens the file once; a file that cannot be read leaves the source invalid.
     */
    public synchronized void loadTiff(int tiffId) {
        if (raster != null || failed) {
            return;
        }
        try {
            raster = app.raster.io.RasterSource.open(path, null);
            grid = raster.getGrid();
        } catch (Exception | UnsatisfiedLinkError ex) {
            failed = true;
            logger.log(Level.WARNING, "Cannot read raster " + path + ": " + ex.getMessage());
        }
    }

    public boolean isValid() {
        loadTiff(0);
        return grid != null;
    }

    /**
     * The raster extent in its own coordinates.
     */
    public Rectangle2D getBounds() {
        return getImageBounds();
    }

    public Rectangle2D getImageBounds() {
        loadTiff(0);
        double x1 = grid.getOriginX();
        double y1 = grid.getOriginY();
        double x2 = x1 + grid.getCellWidth() * grid.getColumns();
        double y2 = y1 + grid.getCellHeight() * grid.getRows();
        return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * From longitude and latitude to the raster's coordinates.
     */
    public CoordinateTransform getTransform() {
        loadTiff(0);
        return new CoordinateTransform(CoordinateTransform.DEFAULT_CRS, grid.getCrs());
    }

    /**
     * From the map converter's source coordinates (longitude and latitude) to image coordinates:
     * its inverse takes a raster point to what the converter projects onto the map.
     */
    public CoordinateTransform getImageTransform() {
        return getTransform();
    }

    /**
     * The image corners taken to display coordinates through the converter.
     */
    public Rectangle2D getMapBounds(CoordinateTransform converter) {
        Rectangle2D r = getImageBounds();
        CoordinateTransform trans = getImageTransform();
        Rectangle2D out = null;
        double[][] corners = {{r.getMinX(), r.getMinY()}, {r.getMaxX(), r.getMinY()}, {r.getMaxX(), r.getMaxY()}, {r.getMinX(), r.getMaxY()}};
        for (double[] c : corners) {
            Point2D p = trans.inverseTransform(c[0], c[1], null);
            p = converter.transform(p.getX(), p.getY(), p);
            if (out == null) {
                out = new Rectangle2D.Double(p.getX(), p.getY(), 0.0, 0.0);
            } else {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * The file holds a single level.
     */
    public int selectLevel(int tiffId, Rectangle clipRect, Rectangle2D cropRect, CoordinateTransform converter, int maxLevel) {
        return 0;
    }

    /**
     * Cell width and signed cell height of the level.
     */
    public Point2D getPixelSize(int tiffId, int level) {
        loadTiff(tiffId);
        return new Point2D.Double(grid.getCellWidth(), grid.getCellHeight());
    }

    /**
     * The pixel rectangles of the blocks whose cells meet the given map area.
     */
    public List<Rectangle> getBlockIds(int tiffId, int level, Rectangle2D area, CoordinateTransform converter,
                                       double margin, boolean clip, boolean visibleOnly, boolean sorted) {
        loadTiff(tiffId);
        List<Rectangle> blocks = new ArrayList<>();
        if (grid == null) {
            return blocks;
        }
        for (int row = 0; row < grid.getRows(); row += BLOCK_SIZE) {
            for (int col = 0; col < grid.getColumns(); col += BLOCK_SIZE) {
                Rectangle block = new Rectangle(col, row, Math.min(BLOCK_SIZE, grid.getColumns() - col), Math.min(BLOCK_SIZE, grid.getRows() - row));
                if (area == null || blockBounds(block, converter).intersects(area)) {
                    blocks.add(block);
                }
            }
        }
        return blocks;
    }

    private Rectangle2D blockBounds(Rectangle block, CoordinateTransform converter) {
        Point2D a = transformPoint(0, 0, new Point(block.x, block.y), null);
        Point2D b = transformPoint(0, 0, new Point(block.x + block.width, block.y + block.height), null);
        if (converter != null) {
            CoordinateTransform image = getImageTransform();
            a = image.inverseTransform(a.getX(), a.getY(), a);
            b = image.inverseTransform(b.getX(), b.getY(), b);
            a = converter.transform(a.getX(), a.getY(), a);
            b = converter.transform(b.getX(), b.getY(), b);
        }
        Rectangle2D r = new Rectangle2D.Double(a.getX(), a.getY(), 0.0, 0.0);
        r.add(b);
        return r;
    }

    public void prepareBlocks(int tiffId, int level) {
        loadTiff(tiffId);
    }

    /**
     * The coordinates of the corner of a pixel.
     */
    public Point2D transformPoint(int tiffId, int level, Point pixel, Point2D dest) {
        if (dest == null) {
            dest = new Point2D.Double();
        }
        dest.setLocation(grid.getOriginX() + pixel.x * grid.getCellWidth(), grid.getOriginY() + pixel.y * grid.getCellHeight());
        return dest;
    }

    /**
     * The values of the block's cells, row by row; no-data cells are NaN.
     */
    public double[] transformBounds(int tiffId, int level, Rectangle block, double[] dest) {
        if (dest == null || dest.length != block.width * block.height) {
            dest = new double[block.width * block.height];
        }
        double noData = raster.getNoDataValue();
        for (int j = 0; j < block.height; j++) {
            for (int i = 0; i < block.width; i++) {
                double v = raster.valueAt((block.y + j) * grid.getColumns() + block.x + i);
                dest[i + j * block.width] = (v == noData) ? Double.NaN : v;
            }
        }
        return dest;
    }

    /**
     * The value of the cell under a point given in the reference's coordinates, or null outside
     * the raster and on no-data cells.
     */
    public Double getValue(Point2D point, SpatialReference ref) {
        if (!isValid()) {
            return null;
        }
        double x = point.getX();
        double y = point.getY();
        if (ref != null && grid.getCrs() != null && !grid.getCrs().isEmpty()) {
            try {
                double[] p = new CoordinateTransform(ref.ExportToWkt(), grid.getCrs()).transform(x, y);
                x = p[0];
                y = p[1];
            } catch (UnsatisfiedLinkError ex) {
                logger.log(Level.FINE, ex.getMessage(), ex);
            }
        }
        int index = grid.indexOf(x, y);
        if (!grid.isValidIndex(index)) {
            return null;
        }
        double v = raster.valueAt(index);
        return v == raster.getNoDataValue() ? null : v;
    }

    /**
     * The shaded relief of the raster, one pixel a cell (pixel 0,0 at the raster's origin), made once
     * for the source: the shadow of a surface lit from the north-west (azimuth 315 degrees, 45 degrees
     * above the horizon), from the slope and aspect given by the cell's four neighbours, as black the
     * more opaque the darker the slope, so the terrain's colours drawn beneath show through it shaded.
     * Cells on the border or beside a no-data cell stay clear.
     */
    public synchronized BufferedImage getHillshade() {
        if (hillshade != null || !isValid()) {
            return hillshade;
        }
        final double azimuth = Math.toRadians(315.0);
        final double zenith = Math.toRadians(45.0);
        int cols = grid.getColumns();
        int rows = grid.getRows();
        BufferedImage image = new BufferedImage(cols, rows, BufferedImage.TYPE_INT_ARGB);
        for (int row = 1; row < rows - 1; row++) {
            for (int col = 1; col < cols - 1; col++) {
                double dzdx = (cell(row, col + 1) - cell(row, col - 1)) / (2.0 * grid.getCellWidth());
                // the row above lies a cell height back along y
                double dzdy = (cell(row - 1, col) - cell(row + 1, col)) / (-2.0 * grid.getCellHeight());
                if (Double.isNaN(dzdx) || Double.isNaN(dzdy)) {
                    continue;
                }
                double slope = Math.atan(Math.hypot(dzdx, dzdy));
                double aspect = Math.atan2(-dzdx, -dzdy);
                double shade = Math.cos(zenith) * Math.cos(slope)
                        + Math.sin(zenith) * Math.sin(slope) * Math.cos(azimuth - aspect);
                int grey = (int) Math.round(255.0 * Math.max(0.0, shade));
                image.setRGB(col, row, (255 - grey) << 24);
            }
        }
        hillshade = image;
        return hillshade;
    }

    private double cell(int row, int col) {
        double v = raster.valueAt(row * grid.getColumns() + col);
        return v == raster.getNoDataValue() ? Double.NaN : v;
    }

    @Override
    public synchronized void close() {
        if (raster != null) {
            try {
                raster.close();
            } catch (Exception ex) {
                logger.log(Level.FINE, ex.getMessage(), ex);
            }
        }
        raster = null;
        grid = null;
        hillshade = null;
        failed = false;
    }
}
