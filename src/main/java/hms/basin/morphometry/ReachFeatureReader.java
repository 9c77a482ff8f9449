/*
 * Reads reach lines from the basin's GIS data source and turns each into a Reach. readReaches
 * makes one pass over the "reach2d" layer to collect the wanted feature IDs. For each ID it then
 * fetches the feature, clips the terrain raster around its line and runs ReachFeature.toReach.
 * Events from each ReachFeature are relayed as "progress" percentages to listeners added with
 * addProgressListener, using two counters kept on the instance.
 */
package hms.basin.morphometry;

import hms.Bootstrap;
import hms.geo.GeometryConverter;
import app.raster.io.AbstractRaster;
import hms.model.basin.BasinModel2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.ogr.ogr;
import org.locationtech.jts.geom.Lineal;

/**
 * Reads reach line features into separate features for further processing.
 */
public class ReachFeatureReader {
    private static final Logger logger = Logger.getLogger(ReachFeatureReader.class.getName());
    private final BasinModel2 basin;
    private final PropertyChangeSupport changeSupport;
    /**
     * Updated from listener callbacks; being fields rather than locals, they keep counting across
     * calls on the same reader.
     */
    private final AtomicInteger completedCount;
    private final AtomicInteger startedCount;

    static {
        // Runs once when the class is initialized, before any instance can call ogr.
        Bootstrap.initialize();
    }

    private ReachFeatureReader(BasinModel2 basin) {
        this.basin = basin;
        this.changeSupport = new PropertyChangeSupport(this);
        completedCount = new AtomicInteger();
        startedCount = new AtomicInteger();
    }

    /**
     * Initializes a new instance of {@link ReachFeatureReader}
     *
     * @param basin The given basin
     * @return A new instance of {@link ReachFeatureReader}
     */
    public static ReachFeatureReader of(BasinModel2 basin) {
        return new ReachFeatureReader(basin);
    }

    public List<Reach> readReaches(Set<Long> fids) {
        var gisStore = basin.getGisStore();
        var path = gisStore.getDataSourcePath();
        var rasterSource = gisStore.getTerrainFilePath();
        var units = basin.getSystemOfUnits();

        var ds = ogr.Open(path);
        var layer = ds.GetLayer("reach2d");
        try {
        var feature = layer.GetNextFeature();

        Set<Long> fidSet = new HashSet<>();

        // A null or empty set selects every feature of the layer; otherwise only IDs present in
        // both the layer and the set are kept, so unknown IDs are dropped.
        if (fids == null || fids.isEmpty()) {
            while (feature != null) {
                fidSet.add(feature.GetFID());
                // Each feature is released as soon as its ID is read, since the second pass
                // fetches the features again by ID.
                feature.delete();
                feature = layer.GetNextFeature();
            }
        } else {
            while (feature != null) {
                if (fids.contains(feature.GetFID())) {
                    fidSet.add(feature.GetFID());
                }
                feature.delete();
                feature = layer.GetNextFeature();
            }
        }

        // The progress denominator counts every matched ID, including ones later skipped.
        var featureCount = fidSet.size();
        // Read once, because the layer's spatial reference is the same for every feature.
        var projection = layer.GetSpatialRef().ExportToWkt();
        List<Reach> results = new ArrayList<>();
        // Iteration follows HashSet order, so results are not in layer order.
        for (var fid : fidSet) {
            feature = layer.GetFeature(fid);
            try {
            var reachName = feature.GetFieldAsString("name");
            var geom = feature.GetGeometryRef();
            // A null conversion throws NullPointerException outside the raster block's catch,
            // which ends readReaches, with the outer finally releasing layer and dataset.
            var geometry = Objects.requireNonNull(GeometryConverter.toJts(geom));
            // Non-line geometries produce no Reach; the finally still releases the feature.
            if (!(geometry instanceof Lineal)) continue;

            // The terrain raster is opened and closed once per feature.
            try (var raster = AbstractRaster.open(rasterSource)) {
                var rasterGrid = raster.getGridDefinition();
                var geometryEnvelope = geometry.getEnvelopeInternal();
                // Expanding the envelope by one cell in each direction gives the clipped grid a
                // ring of cells around the line; Math.abs covers grids whose cell height is
                // negative.
                geometryEnvelope.expandBy(rasterGrid.getCellWidth(), Math.abs(rasterGrid.getCellHeight()));

                var elevations = raster.readFloatsIn(geometryEnvelope);
                var reachGrid = rasterGrid.subGrid(geometryEnvelope);
                var reachFeatureProcessor = ReachFeature.builder()
                        .setFid(feature.GetFID())
                        .setName(reachName)
                        .setGrid(reachGrid)
                        .setElevations(elevations)
                        .setGeometry(geometry)
                        .setProjection(projection)
                        .setUnits(units)
                        .build();
                reachFeatureProcessor.addChangeListener(event -> {
                    if (event.getSource() instanceof ReachFeature
                            && event.getPropertyName().equals("progress")) {
                        // Reported as old and new percentages of matched features. Example: with 4
                        // features, the first event fires 0 to 25, which is emitted because the
                        // values differ.
                        var oldPercent = (int) ((float) startedCount.getAndIncrement() / featureCount * 100.0F);
                        var newPercent = (int) ((float) completedCount.incrementAndGet() / featureCount * 100.0F);
                        changeSupport.firePropertyChange("progress", oldPercent, newPercent);
                    }
                });
                results.add(reachFeatureProcessor.toReach());
                // The native feature is released after each ID in every case. On an exception it is
                // logged and the loop goes on to the next ID.
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
            } finally {
                feature.delete();
            }
        }
        return results;
        } finally {
            // Layer and dataset handles are released after every feature has been handled, or when
            // an exception ends reading early.
            layer.delete();
            ds.delete();
        }
    }

    /**
     * Listeners receive "progress" events whose old and new values are integer percentages.
     */
    public void addProgressListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
