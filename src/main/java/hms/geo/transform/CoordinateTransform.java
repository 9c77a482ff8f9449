/*
 * Reprojects points, JTS geometries, grid cells and multi-band grids between two WKT coordinate
 * systems; the many point and projection names all lead to one private apply, which either returns
 * the input unchanged (identity) or calls a GDAL transformation. The forward and inverse GDAL
 * objects are native resources held in fields. Each direction is built on first use and freed by
 * close, and after close it is rebuilt on demand. Grid reprojection uses both directions: forward
 * to find the target extent from the source edges, and inverse to sample each target cell back in
 * the source.
 */
package hms.geo.transform;

import app.grid.GridCell;
import hms.Bootstrap;
import hms.Strings;
import hms.grid.DoubleGrid;
import hms.grid.GridDefinition;
import hms.model.BasinElement;
import hms.model.Element2;

import java.awt.geom.Point2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;
import org.gdal.osr.osrConstants;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/**
 * Transforms coordinates from a source coordinate system to a target one, both given as WKT.
 * Equal (or both missing) systems give the identity; other pairs go through GDAL's OSR.
 * Used two ways: built with {@link #builder()} for data reprojection, and as a map projection
 * whose forward direction takes geographic coordinates to the map's projected ones.
 */
public class CoordinateTransform implements AutoCloseable {

    private static final Logger LOG = Logger.getLogger(CoordinateTransform.class.getName());

    /** Geographic WGS84, the default system. */
    public static final String DEFAULT_CRS = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563,"
            + "AUTHORITY[\"EPSG\",\"7030\"]],AUTHORITY[\"EPSG\",\"6326\"]],PRIMEM[\"Greenwich\",0,AUTHORITY[\"EPSG\",\"8901\"]],"
            + "UNIT[\"degree\",0.0174532925199433,AUTHORITY[\"EPSG\",\"9122\"]],AXIS[\"Latitude\",NORTH],AXIS[\"Longitude\",EAST],"
            + "AUTHORITY[\"EPSG\",\"4326\"]]";

    /**
     * Either side may be null; gdal() then uses DEFAULT_CRS in its place.
     */
    private final String source;
    private final String target;
    /**
     * Null until the first non-identity call in this direction, and again after close.
     */
    private CoordinateTransformation forward;
    private CoordinateTransformation inverse;

    public CoordinateTransform(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder instance() {
        return builder();
    }

    public static Builder getInstance() {
        return builder();
    }

    public static Builder newBuilder() {
        return builder();
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public boolean isIdentity() {
        return Strings.isSameCrs(source, target);
    }

    private static SpatialReference reference(String wkt) {
        SpatialReference sr = new SpatialReference(wkt);
        // Forces x = longitude or easting and y = latitude or northing, even where the WKT
        // declares another axis order (DEFAULT_CRS lists latitude first), so callers always pass
        // (x, y).
        sr.SetAxisMappingStrategy(osrConstants.OAMS_TRADITIONAL_GIS_ORDER);
        return sr;
    }

    private CoordinateTransformation gdal(boolean inverseDirection) {
        // Each direction is created at most once between closes; the ternary picks which cached
        // field to test.
        if (inverseDirection ? inverse == null : forward == null) {
            // Runs before the first OSR object is built for this direction.
            Bootstrap.init();
            String from = inverseDirection ? target : source;
            String to = inverseDirection ? source : target;
            // A null system on either side is replaced by DEFAULT_CRS, so a builder with only one
            // side set still yields a usable transformation.
            CoordinateTransformation ct = CoordinateTransformation.CreateCoordinateTransformation(
                    reference(from == null ? DEFAULT_CRS : from), reference(to == null ? DEFAULT_CRS : to));
            if (inverseDirection) {
                inverse = ct;
            } else {
                forward = ct;
            }
        }
        return inverseDirection ? inverse : forward;
    }

    private double[] apply(boolean inverseDirection, double x, double y) {
        // The identity case skips GDAL entirely, so equal systems never create a native object.
        if (isIdentity()) {
            return new double[]{x, y};
        }
        double[] out = gdal(inverseDirection).TransformPoint(x, y);
        // GDAL's result can carry a z value; only x and y are kept.
        return new double[]{out[0], out[1]};
    }

    /** Source to target; index 0 is x (longitude), index 1 is y (latitude). */
    public double[] transform(double x, double y) {
        return apply(false, x, y);
    }

    /**
     * The grid taken from source to target: a grid of the same row and column count covering the
     * source extent in the target system, each cell holding the source cell found at its centre
     * taken back to the source (nearest cell); cells falling outside the source hold no-data.
     */
    public DoubleGrid apply(DoubleGrid source) {
        GridDefinition from = source.getGrid();
        if (isIdentity()) {
            return source;
        }
        Envelope extent = new Envelope();
        // The four corners alone can miss the bulge of a curved edge, so each edge is sampled at
        // steps + 1 = 11 points, giving 44 transforms. With origin x 0 and max x 100, i = 3 gives
        // fx = 30.
        int steps = 10;
        for (int i = 0; i <= steps; i++) {
            double fx = from.getOriginX() + (from.getMaxX() - from.getOriginX()) * i / steps;
            double fy = from.getOriginY() + (from.getMaxY() - from.getOriginY()) * i / steps;
            for (double[] edge : new double[][]{{fx, from.getOriginY()}, {fx, from.getMaxY()},
                    {from.getOriginX(), fy}, {from.getMaxX(), fy}}) {
                double[] p = apply(false, edge[0], edge[1]);
                extent.expandToInclude(p[0], p[1]);
            }
        }
        int columns = from.getColumns();
        int rows = from.getRows();
        // The target keeps the source's row and column counts, so cell size follows the extent: a
        // 1000-unit-wide extent over 200 columns gives dx = 5. dy is negative because the origin
        // is the top edge (max y).
        GridDefinition to = GridDefinition.builder()
                .setOriginX(extent.getMinX())
                .setOriginY(extent.getMaxY())
                .setDx(extent.getWidth() / columns)
                .setDy(-extent.getHeight() / rows)
                .setColumns(columns)
                .setRows(rows)
                .setName(target)
                .build();
        int cells = to.getCellCount();
        double[] data = new double[source.getBands() * cells];
        // Every cell starts as no-data, and only cells that find a source match are overwritten.
        java.util.Arrays.fill(data, source.getNoDataValue());
        double[][] bands = new double[source.getBands()][];
        // getBand is 1-based, hence band + 1; each band is fetched once here rather than once per
        // cell.
        for (int band = 0; band < bands.length; band++) {
            bands[band] = source.getBand(band + 1);
        }
        for (int cell = 0; cell < cells; cell++) {
            double[] centre = to.getCellCenter(cell);
            // Inverse sampling: each target centre is taken back to the source, so every target
            // cell gets at most one value and the forward mapping cannot leave gaps.
            double[] back = apply(true, centre[0], centre[1]);
            int index = from.indexOf(back[0], back[1]);
            // An index outside 0 to count - 1 means the centre fell off the source grid, so the
            // cell stays no-data.
            if (index < 0 || index >= from.getCellCount()) {
                continue;
            }
            for (int band = 0; band < bands.length; band++) {
                // The layout is band-major: with 100 cells, band index 1 and cell 5 land at 105.
                data[band * cells + cell] = bands[band][index];
            }
        }
        return DoubleGrid.builder()
                .setGrid(to)
                .setBands(source.getBands())
                .setData(data)
                .setNoDataValue(source.getNoDataValue())
                .build();
    }

    public Coordinate transform(Coordinate c) {
        double[] p = transform(c.x, c.y);
        // z passes through unchanged; only x and y are reprojected.
        return new Coordinate(p[0], p[1], c.getZ());
    }

    /** A copy of the geometry with every coordinate taken from source to target. */
    @SuppressWarnings("unchecked")
    /** The geometry in the target system; see transform. */
    public <T extends Geometry> T convert(T geometry) {
        return transform(geometry);
    }

    public <T extends Geometry> T transform(T geometry) {
        // A copy is returned even for the identity, so the result never shares coordinates with
        // the input.
        T copy = (T) geometry.copy();
        if (isIdentity()) {
            return copy;
        }
        copy.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence seq, int i) {
                double[] p = transform(seq.getX(i), seq.getY(i));
                seq.setOrdinate(i, CoordinateSequence.X, p[0]);
                seq.setOrdinate(i, CoordinateSequence.Y, p[1]);
            }

            @Override
            public boolean isDone() {
                // The filter never stops early, so every coordinate of every component is visited.
                return false;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        // Clears cached data such as the envelope, which would otherwise still describe the source
        // coordinates.
        copy.geometryChanged();
        return copy;
    }

    /** The cell with its geometry in the target system. */
    public GridCell transform(GridCell cell) {
        // A new element is built rather than the old one being changed; area and distance are
        // copied as they are and are not recomputed for the target system.
        Element2 e = cell.getElement();
        return GridCell.newBuilder()
                .withElement(BasinElement.builder()
                        .withIdentifier(e.getBasin())
                        .withGeometry(transform(e.getGeometry()))
                        .withDssFileName(target)
                        .withGridCell(true)
                        .build())
                .withArea(cell.getArea())
                .withDistance(cell.getDistance())
                .build();
    }

    public Point2D forward(double x, double y, Point2D p) {
        double[] r = apply(false, x, y);
        // A supplied point is filled and returned, which saves allocation in loops; null gets a
        // new Point2D.Double.
        if (p == null) {
            p = new Point2D.Double();
        }
        p.setLocation(r[0], r[1]);
        return p;
    }

    public Point2D inverse(double x, double y, Point2D p) {
        double[] r = apply(true, x, y);
        if (p == null) {
            p = new Point2D.Double();
        }
        p.setLocation(r[0], r[1]);
        return p;
    }

    public Point2D forward(double x, double y) {
        return forward(x, y, null);
    }

    public Point2D inverse(double x, double y) {
        return inverse(x, y, null);
    }

    /**
     * project, unproject and the other named forms below only forward to forward or inverse under
     * the names their callers expect.
     */
    public Point2D project(double x, double y) {
        return forward(x, y, null);
    }

    public Point2D project(double x, double y, Point2D p) {
        return forward(x, y, p);
    }

    public Point2D unproject(double x, double y) {
        return inverse(x, y, null);
    }

    public Point2D unproject(double x, double y, Point2D p) {
        return inverse(x, y, p);
    }

    /** A point of the target system (the map's basin coordinates) back to the source's (model) coordinates. */
    public Point2D toModelPoint(double x, double y) {
        return inverse(x, y, null);
    }

    public Point2D toModelPoint(double x, double y, Point2D p) {
        return inverse(x, y, p);
    }

    public Point2D toViewPoint(double x, double y, Point2D p) {
        return forward(x, y, p);
    }

    public Point2D transform(double x, double y, Point2D p) {
        return forward(x, y, p);
    }

    public Point2D inverseTransform(double x, double y, Point2D p) {
        return inverse(x, y, p);
    }

    /** Map coordinates to longitude (x) and latitude (y). */
    public Point2D toLatLon(double e, double n) {
        // Same as inverse: e and n are target coordinates, and the result is in the source system.
        return inverse(e, n, null);
    }

    @Override
    public void close() {
        // An UnsatisfiedLinkError from the native calls is logged at FINE rather than thrown, so
        // closing still finishes.
        try {
            if (forward != null) {
                forward.delete();
            }
            if (inverse != null) {
                inverse.delete();
            }
        } catch (UnsatisfiedLinkError ex) {
            LOG.log(Level.FINE, ex.getMessage(), ex);
        }
        // Nulling the fields lets a later call rebuild the transformations through gdal(), and it
        // makes a second close do nothing.
        forward = null;
        inverse = null;
    }

    /** Collects the source and target systems; each is a WKT string. */
    public static class Builder {
        /**
         * Unset sides stay null, and gdal() treats null as DEFAULT_CRS.
         */
        private String source;
        private String target;

        public Builder from(String wkt) {
            this.source = wkt;
            return this;
        }

        public Builder to(String wkt) {
            this.target = wkt;
            return this;
        }

        public Builder source(String wkt) { return from(wkt); }

        public Builder target(String wkt) { return to(wkt); }

        public Builder fromCrs(String wkt) { return from(wkt); }

        public Builder toCrs(String wkt) { return to(wkt); }

        public Builder fromWkt(String wkt) { return from(wkt); }

        public Builder withSource(String wkt) { return from(wkt); }

        public Builder withTarget(String wkt) { return to(wkt); }

        public Builder withSourceCrs(String wkt) { return from(wkt); }

        public Builder setSource(String wkt) { return from(wkt); }

        public Builder setTarget(String wkt) { return to(wkt); }

        public Builder setSourceCrs(String wkt) { return from(wkt); }

        public Builder setTargetCrs(String wkt) { return to(wkt); }

        public Builder withTargetCrs(String wkt) { return to(wkt); }

        public Builder fromDefault() { return from(DEFAULT_CRS); }

        public Builder toDefault() { return to(DEFAULT_CRS); }

        public Builder withDefaultTarget() { return to(DEFAULT_CRS); }

        /** Targets the geographic system the source is based on. */
        public Builder toGeographic() { return to(Strings.defaultCrs(source)); }

        /**
         * Takes the values as they stand when called; a later from or to on this builder does not
         * affect an already built transform.
         */
        public CoordinateTransform build() {
            return new CoordinateTransform(source, target);
        }

        public CoordinateTransform create() { return build(); }
    }
}
