/*
 * Reads subbasin polygons from a vector layer, optionally limited to named subbasins, reprojects
 * each into the target system and cuts it along a square lattice whose lines fall on multiples of
 * the cell size. Every piece with area becomes a grid cell named after its subbasin, indexed by
 * lattice column and row, with its area in square kilometers. After all polygons are cut, an
 * optional flow direction raster is used to replace the list with a scored one. Listeners get one
 * progress event per polygon on the calling thread, and a failure either aborts or ends the run
 * early depending on the strict flag.
 */
package app.grid;

import app.raster.io.AbstractRaster;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.data.io.FeatureSourceBuilder;
import hms.geo.transform.CoordinateTransform;
import hms.grid.GridDefinition;
import hms.hydro.raster.flow.FlowPaths;
import hms.hydro.raster.flow.OutletDistanceScorer;
import hms.model.BasinElement;
import hms.model.basin.definition.GridCellIdentifier;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Cuts the subbasin polygons of a vector layer into square cells of the target coordinate
 * system, aligned on multiples of the cell size. Each piece becomes a {@link GridCell} with its
 * area in square kilometers and, when a flow direction grid is given, its flow distance to the
 * outlet in kilometers. A "progress" event fires after each subbasin.
 */
public class GridIntersectionJob {

    private static final Logger LOGGER = Logger.getLogger(GridIntersectionJob.class.getName());

    private final String inputPath;
    private final String layerName;
    private final String idField;
    private final Set<String> idFilter;
    private final String gridPath;
    private final String basinPath;
    private final String targetCrs;
    private final double cellSize;
    private final boolean strict;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    private GridIntersectionJob(Builder b) {
        this.inputPath = b.inputPath;
        this.layerName = b.layerName;
        this.idField = b.idField;
        this.idFilter = b.idFilter;
        this.gridPath = b.gridPath;
        this.basinPath = b.basinPath;
        this.targetCrs = b.targetCrs;
        // The builder's minArea value is used as the side length of each square cell, in
        // target-system units.
        this.cellSize = b.minArea;
        this.strict = b.strict;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void addListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    /**
     * The cells of every selected subbasin. When strict, a failure to read the inputs is thrown;
     * otherwise it is logged and the cells found so far are returned.
     */
    public List<GridCell> intersectCells() {
        List<GridCell> cells = new ArrayList<>();
        try {
            // The basin path, when set, replaces the input path as the data source; the layer name
            // applies to whichever one is read.
            FeatureSourceBuilder source = DatasetReader.builder().withPath(basinPath != null ? basinPath : inputPath).withLayerName(layerName);
            // A null or empty filter reads every feature; only a non-empty set narrows the read to
            // features whose id field holds one of its values.
            if (idFilter != null && !idFilter.isEmpty()) {
                source.withFilterField(idField).withFilterValues(idFilter);
            }
            DatasetReader reader = source.build();
            GeometryFactory gf = new GeometryFactory();
            // Areas are taken in the target system's length unit, converted to kilometers.
            double km = hms.Strings.lengthFactor(targetCrs) / 1000.0;
            // When the target system yields no length factor, one coordinate unit is taken as one
            // meter, so km becomes 0.001.
            if (Double.isNaN(km)) {
                km = 1.0 / 1000.0;
            }
            int count = 0;
            List<AttributedFeature> features = reader.getFeatures();
            // The transform is opened once for all features and closed when the loop ends, also
            // when a feature fails.
            try (CoordinateTransform ct = CoordinateTransform.builder().from(reader.getProjection()).to(targetCrs).build()) {
                for (AttributedFeature feature : features) {
                    // String.valueOf turns a missing id value into the text null instead of
                    // throwing.
                    String name = String.valueOf(feature.getAttributeValue(idField));
                    Geometry polygon = ct.transform(feature.getGeometry());
                    Envelope env = polygon.getEnvelopeInternal();
                    // Column and row ranges run from the lattice line at or below the envelope's
                    // minimum to the one at or above its maximum, half-open at the top. Example:
                    // cell size 100 and x from 250 to 730 give c0 = 2 and c1 = 8, so columns 2 to
                    // 7 cover x 200 to 800.
                    long c0 = (long) Math.floor(env.getMinX() / cellSize);
                    long c1 = (long) Math.ceil(env.getMaxX() / cellSize);
                    long r0 = (long) Math.floor(env.getMinY() / cellSize);
                    long r1 = (long) Math.ceil(env.getMaxY() / cellSize);
                    for (long r = r0; r < r1; r++) {
                        for (long c = c0; c < c1; c++) {
                            Geometry square = gf.toGeometry(new Envelope(c * cellSize, (c + 1) * cellSize, r * cellSize, (r + 1) * cellSize));
                            // The intersects test drops squares that miss the polygon before the
                            // costlier intersection is computed.
                            if (!square.intersects(polygon)) {
                                continue;
                            }
                            Geometry piece = square.intersection(polygon);
                            // Squares that only touch the polygon along an edge or at a corner
                            // give a zero-area piece and are dropped.
                            if (piece.getArea() <= 0) {
                                continue;
                            }
                            // Area is scaled by km squared: with km 0.001, a full 1000 by 1000
                            // square of area 1,000,000 becomes 1 square kilometer. Column and row
                            // are narrowed to int for the identifier, and the distance stays at
                            // the builder's NaN default here.
                            cells.add(GridCell.newBuilder()
                                    .withElement(BasinElement.builder()
                                            .withIdentifier(GridCellIdentifier.builder().setName(name)
                                                    .setIndexI((int) c).setIndexJ((int) r).build())
                                            .withGeometry(piece)
                                            .withDssFileName(targetCrs)
                                            .withGridCell(true)
                                            .build())
                                    .withArea(piece.getArea() * km * km)
                                    .build());
                        }
                    }
                    // count is the number of polygons finished before this one and ++count the
                    // number after, so old and new values differ and each polygon fires one event.
                    support.firePropertyChange("progress", count, ++count);
                }
            }
            // Scoring runs only when a flow direction path is set and at least one cell was cut;
            // the scorer's result replaces the cell list.
            if (gridPath != null && !gridPath.isEmpty() && !cells.isEmpty()) {
                try (AbstractRaster raster = AbstractRaster.open(gridPath)) {
                    GridDefinition grid = raster.getGridDefinition();
                    FlowPaths flowPaths = FlowPaths.builder().setGrid(grid).setFlowDirection(raster.readByteData()).build();
                    cells = OutletDistanceScorer.builder().setFeatures(cells).setFlowPaths(flowPaths).build().score();
                }
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            if (strict) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            // Outside strict mode the cells gathered before the failure are returned; a failure
            // while scoring returns the cut cells without the scorer's result.
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
        return cells;
    }

    public static class Builder {
        private String inputPath;
        private String layerName;
        private String idField;
        private Set<String> idFilter;
        private String gridPath;
        private String basinPath;
        private String targetCrs;
        /**
         * Holds the cell side length that the job reads as cellSize; it defaults to zero.
         */
        private double minArea;
        /**
         * Defaults to false, so failures are logged rather than thrown.
         */
        private boolean strict;

        public Builder withInputPath(String inputPath) {
            this.inputPath = inputPath;
            return this;
        }

        public Builder source(String inputPath) { return withInputPath(inputPath); }

        public Builder withLayerName(String layerName) {
            this.layerName = layerName;
            return this;
        }

        public Builder layerName(String layerName) { return withLayerName(layerName); }

        public Builder withIdField(String idField) {
            this.idField = idField;
            return this;
        }

        /** The field that names each subbasin. */
        public Builder idField(String idField) { return withIdField(idField); }

        /** Only the subbasins with these names are cut. */
        public Builder withIdFilter(Set<String> idFilter) {
            this.idFilter = idFilter;
            return this;
        }

        /** The flow direction grid. */
        public Builder gridPath(String gridPath) {
            this.gridPath = gridPath;
            return this;
        }

        /** The basin's data source, whose subbasin polygons are read in place of the input's. */
        public Builder withBasinPath(String basinPath) {
            this.basinPath = basinPath;
            return this;
        }

        public Builder withTargetCrs(String targetCrs) {
            this.targetCrs = targetCrs;
            return this;
        }

        public Builder targetCrs(String targetCrs) { return withTargetCrs(targetCrs); }

        /** The side length of a cell, in units of the target system. */
        public Builder withMinArea(double minArea) {
            this.minArea = minArea;
            return this;
        }

        public Builder minArea(double minArea) { return withMinArea(minArea); }

        public Builder withStrict(boolean strict) {
            this.strict = strict;
            return this;
        }

        public Builder strict(boolean strict) { return withStrict(strict); }

        public GridIntersectionJob build() {
            return new GridIntersectionJob(this);
        }
    }
}
