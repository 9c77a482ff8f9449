package hms.map.layer;

import hec.map.MapScale;

import hms.geo.transform.CoordinateTransform;
import hms.map.core.raster.source.RasterSource;
import hms.map.paint.PaintItem;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;

import org.gdal.osr.SpatialReference;

/**
 * Shaded relief drawn over a terrain raster: each screen pixel takes the grey of a surface lit
 * from the north-west (azimuth 315 degrees, 45 degrees above the horizon), from the slope and
 * aspect of the raster around the point it shows.
 */
public class RasterUtils implements PaintItem {

    private static final double AZIMUTH = Math.toRadians(315.0);
    private static final double ZENITH = Math.toRadians(45.0);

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
    public String getName2() {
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
    public void setPending(boolean enabled) {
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
            source.loadTiff(tiffId);
            if (!source.isValid()) {
                return;
            }
            Graphics2D g2d = (Graphics2D) graphics;
            Rectangle clip = g2d.getClipBounds();
            if (clip == null) {
                clip = g2d.getDeviceConfiguration().getBounds();
            }
            double cell = Math.abs(source.getPixelSize(tiffId, 0).getX());
            BufferedImage image = new BufferedImage(clip.width, clip.height, BufferedImage.TYPE_INT_ARGB);
            Point2D p = new Point2D.Double();
            for (int y = 0; y < clip.height; y++) {
                if (cancelled.get()) {
                    return;
                }
                for (int x = 0; x < clip.width; x++) {
                    p = converter.inverseTransform(mapScale.x2e(clip.x + x), mapScale.y2n(clip.y + y), p);
                    Double zw = value(p.getX() - cell, p.getY());
                    Double ze = value(p.getX() + cell, p.getY());
                    Double zs = value(p.getX(), p.getY() - cell);
                    Double zn = value(p.getX(), p.getY() + cell);
                    if (zw == null || ze == null || zs == null || zn == null) {
                        continue;
                    }
                    double dzdx = (ze - zw) / (2.0 * cell);
                    double dzdy = (zn - zs) / (2.0 * cell);
                    double slope = Math.atan(Math.hypot(dzdx, dzdy));
                    double aspect = Math.atan2(dzdy, -dzdx);
                    double shade = Math.cos(ZENITH) * Math.cos(slope)
                            + Math.sin(ZENITH) * Math.sin(slope) * Math.cos(AZIMUTH - aspect);
                    int grey = (int) Math.round(255.0 * Math.max(0.0, shade));
                    image.setRGB(x, y, (0xFF << 24) | (grey << 16) | (grey << 8) | grey);
                }
            }
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
            g2d.drawImage(image, clip.x, clip.y, null);
        } finally {
            if (!cancelled.get() && enabled) {
                rendered = true;
            }
            cancelled.set(false);
        }
    }

    /**
     * The point is in map coordinates, which are the raster's own (see getImageTransform).
     */
    private Double value(double x, double y) {
        return source.getValue(new Point2D.Double(x, y), null);
    }
}
