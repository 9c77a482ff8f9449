package hms.map.layer;

import hec.map.MapScale;

import hms.geo.transform.CoordinateTransform;
import hms.map.core.raster.source.RasterSource;
import hms.map.paint.PaintItem;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;

import org.gdal.osr.SpatialReference;

/**
 * Shaded relief drawn over a terrain raster (see RasterSource.getHillshade).
 */
public class RasterUtils implements PaintItem {

    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private boolean enabled = true;
    private boolean rendered = false;

    private final String name;
    private final MapScale mapScale;
    private final RasterSource source;
    private final int tiffId;
    private final float alpha;
    private final CoordinateTransform converter;

    public RasterUtils(String name, MapScale mapScale, RasterSource source, SpatialReference reference, int tiffId,
                       float alpha, CoordinateTransform converter) {
        this.name = name == null ? this.getClass().toString() : name;
        this.mapScale = mapScale;
        this.source = source;
        this.tiffId = tiffId;
        this.alpha = Math.max(0.0F, Math.min(1.0F, alpha));
        this.converter = converter;
    }

    /**
     * Rejects map bounds that cannot be drawn: missing or not finite.
     */
    public static void checkBounds(Rectangle2D bounds) {
        if (bounds == null || !Double.isFinite(bounds.getX()) || !Double.isFinite(bounds.getY())
                || !Double.isFinite(bounds.getWidth()) || !Double.isFinite(bounds.getHeight())) {
            throw new IllegalArgumentException("Raster bounds are not defined: " + bounds);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean tryPaint(boolean value) throws Exception {
        cancelled.set(value);
        return cancelled.get();
    }

    @Override
    public boolean isCacheable() {
        return rendered;
    }

    @Override
    public void setVisible(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isVisible() {
        return enabled;
    }

    @Override
    public synchronized void paint(Graphics graphics) throws Exception {
        rendered = false;
        try {
            // the source's shaded relief (made once for it, so a redraw only places it on the map),
            // drawn through its origin and far corners taken to the screen as the raster layer takes them
            BufferedImage shade = source.getHillshade();
            if (shade == null || cancelled.get()) {
                return;
            }
            CoordinateTransform image = source.getImageTransform();
            Point2D o = toScreen(image, 0, 0);
            Point2D x = toScreen(image, shade.getWidth(), 0);
            Point2D y = toScreen(image, 0, shade.getHeight());
            AffineTransform place = new AffineTransform((x.getX() - o.getX()) / shade.getWidth(), (x.getY() - o.getY()) / shade.getWidth(),
                    (y.getX() - o.getX()) / shade.getHeight(), (y.getY() - o.getY()) / shade.getHeight(), o.getX(), o.getY());
            Graphics2D g2d = (Graphics2D) graphics;
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
            g2d.drawImage(shade, place, null);
        } finally {
            if (!cancelled.get() && enabled) {
                rendered = true;
            }
            cancelled.set(false);
        }
    }

    /**
     * A pixel corner of the raster on the screen: raster coordinates, back through the image transform to
     * the converter's source coordinates, then onto the map.
     */
    private Point2D toScreen(CoordinateTransform image, int col, int row) {
        Point2D p = source.transformPoint(tiffId, 0, new Point(col, row), null);
        p = image.inverseTransform(p.getX(), p.getY(), p);
        p = converter.transform(p.getX(), p.getY(), p);
        p.setLocation(mapScale.e2x(p.getX()), mapScale.n2y(p.getY()));
        return p;
    }
}
