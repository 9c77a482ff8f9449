/*
 * Computes characteristics for the subbasin polygons in the subbasin2d layer of the basin's data
 * source, either for every feature or only for the requested FIDs. Each polygon is repaired,
 * checked against the watershed outline taken from the terrain raster and tested against its
 * elevation coverage. It is then handed, with clipped elevation, flow-direction and stream
 * rasters, to a SubbasinSource that builds its Subbasin. Four derived geometries per subbasin are
 * gathered and written as separate layers once every polygon is done. Listeners receive progress
 * percentages and one error message per rejected subbasin, and a rejected subbasin still appears
 * in the results with only its FID and name.
 */
package hms.basin.morphometry;

import hms.Bootstrap;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.GeometryConverter;
import hms.grid.FloatGrid;
import hms.grid.GridDefinition;
import app.raster.io.AbstractRaster;
import hms.model.basin.BasinGisStore;
import hms.model.basin.BasinModel2;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetWriter;
import hms.data.io.FeatureCollection;
import hms.data.io.LongAttribute;
import hms.data.io.StringAttribute;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.spi.SystemOfUnits;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

public class SubbasinCharacteristics {
    private static final Logger LOGGER = Logger.getLogger(SubbasinCharacteristics.class.getName());
    private final BasinModel2 basin;
    private final PropertyChangeSupport changeSupport;
    /**
     * These counters are never reset, so they keep counting across every compute call on the same
     * instance.
     */
    private final AtomicInteger progressCount;
    private final AtomicInteger completedCount;
    private final AtomicInteger errorCount;

    static {
        // Runs once when the class is loaded, before any instance is created or any computation
        // starts.
        Bootstrap.getInstance();
    }

    private SubbasinCharacteristics(BasinModel2 basin) {
        this.basin = basin;
        this.changeSupport = new PropertyChangeSupport(this);
        this.progressCount = new AtomicInteger();
        this.completedCount = new AtomicInteger();
        this.errorCount = new AtomicInteger();
    }

    public static SubbasinCharacteristics of(BasinModel2 basin) {
        return new SubbasinCharacteristics(basin);
    }

    public List<Subbasin> compute(Set<Long> fidIds) {
        final Instant start = Instant.now();
        final BasinGisStore gisStore = basin.getMapProperties();
        final String path = gisStore.getDataSourcePath();
        final String demPath = gisStore.getTerrainFilePath();
        final String directionPath = gisStore.getFlowDirectionFilePath();
        final String streamPath = gisStore.getBinaryStreamsFilePath();
        final SystemOfUnits units = basin.getSystemOfUnits();
        final List<Subbasin> results = new ArrayList<>();
        // loadWatershed runs before the try, so a failure to read the terrain raster escapes
        // compute as a RuntimeException instead of being logged below.
        final Geometry watershed = loadWatershed();
        DataSource dataSource = null;
        Layer layer = null;
        Feature subbasinFeature = null;

        try {
            dataSource = ogr.Open(path);
            layer = dataSource.GetLayer("subbasin2d");
            Set<Long> fids = new HashSet<>();
            Feature feature = layer.GetNextFeature();

            // A null or empty set selects every feature; requested FIDs that are absent from the
            // layer are never added.
            if (fidIds == null || fidIds.isEmpty()) {
                while (feature != null) {
                    fids.add(feature.GetFID());
                    // Each feature read during the scan is released at once. Only FIDs are kept,
                    // and the features are fetched again one by one below.
                    feature.delete();
                    feature = layer.GetNextFeature();
                }
            } else {
                while (feature != null) {
                    if (fidIds.contains(feature.GetFID())) {
                        fids.add(feature.GetFID());
                    }
                    feature.delete();
                    feature = layer.GetNextFeature();
                }
            }
            // featureCount is the number of selected subbasins and serves as the denominator for
            // the progress percentages.
            final int featureCount = fids.size();
            String crs = layer.GetSpatialRef().ExportToWkt();

            List<AttributedFeature> longestPaths = new ArrayList<>();
            List<AttributedFeature> centroids = new ArrayList<>();
            List<AttributedFeature> centroidalPaths = new ArrayList<>();
            List<AttributedFeature> tenEightyFivePaths = new ArrayList<>();

            // fids is a HashSet, so subbasins are processed, and results returned, in no
            // particular order.
            for (long fid : fids) {
                subbasinFeature = layer.GetFeature(fid);
                String currentName = subbasinFeature.GetFieldAsString("name");
                org.gdal.ogr.Geometry ogrGeometry = subbasinFeature.GetGeometryRef();
                Geometry geometry = GeometryConverter.fromGdal(ogrGeometry);
                // A zero-width buffer is the usual JTS way to rebuild a polygon with valid
                // topology; a result that is still invalid is rejected next.
                Geometry validGeometry = geometry.buffer(0);
                ogrGeometry.delete();

                if (!validGeometry.isValid()) {
                    // A rejected subbasin keeps its place in the results as a Subbasin carrying
                    // only its FID and name, and processing moves on to the next one.
                    results.add(Subbasin.create(fid, currentName));
                    subbasinFeature.delete();
                    this.errorCount.incrementAndGet();
                    String message = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING,
                            42342,
                            new Object[]{currentName});
                    changeSupport.firePropertyChange("error", null, message);
                    continue;
                }

                // Any part of the subbasin lying outside the watershed outline rejects it.
                if (!watershed.contains(validGeometry)) {
                    results.add(Subbasin.create(fid, currentName));
                    subbasinFeature.delete();
                    this.errorCount.incrementAndGet();
                    String message = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING,
                            42340,
                            new Object[]{currentName});
                    changeSupport.firePropertyChange("error", null, message);
                    continue;
                }

                Envelope envelope = validGeometry.getEnvelopeInternal();
                // Both rasters are opened for each subbasin and closed when this block ends, and
                // only the part under the polygon's envelope is read.
                try (AbstractRaster demRaster = AbstractRaster.open(demPath);
                     AbstractRaster flowDirRaster = AbstractRaster.open(directionPath)) {
                    FloatGrid elevations = demRaster.toFloatCoverage(envelope);
                    GridDefinition gridDefinition = elevations.getGrid();

                    // The polygon is rasterized onto the clipped grid and the elevation coverage
                    // is tested against that mask; a positive answer rejects the subbasin with its
                    // own warning.
                    if (elevations.hasDataMatching(gridDefinition.rasterize(validGeometry, crs))) {
                        results.add(Subbasin.create(fid, currentName));
                        subbasinFeature.delete();
                        this.errorCount.incrementAndGet();
                        String message = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING,
                                42341,
                                new Object[]{currentName});
                        changeSupport.firePropertyChange("error", null, message);
                        continue;
                    }

                    byte[] directionData = flowDirRaster.readBytesIn(envelope);
                    byte[] streamData;

                    if (streamPath != null && !streamPath.isEmpty()) {
                        try (AbstractRaster streamRaster = AbstractRaster.open(streamPath)) {
                            streamData = streamRaster.readBytesIn(envelope);
                        }
                    } else {
                        // Without a stream raster, a byte array sized to the grid's cell count is
                        // passed, with every entry zero as Java arrays start.
                        streamData = new byte[gridDefinition.getCellCount()];
                    }

                    // Band 1 of the clipped coverage supplies the elevations on gridDefinition's
                    // cells.
                    float[] grid = elevations.getBand(1);
                    SubbasinSource task = SubbasinSource.builder()
                            .setFid(subbasinFeature.GetFID())
                            .setName(currentName)
                            .setGrid(gridDefinition)
                            .setElevation(grid)
                            .setFlowDirection(directionData)
                            .setFlowAccumulation(streamData)
                            .setGeometry(validGeometry)
                            .setProjection(crs)
                            .setUnitSystem(units)
                            .build();

                    task.addChangeListener(event -> {
                        if (event.getSource() instanceof SubbasinSource && event.getPropertyName().equals("progress")) {
                            // Each progress event advances both counters, and the old value comes
                            // from the count before its increment. Example: with 4 subbasins, the
                            // first event reports 0 to 25 and the second reports 25 to 50.
                            int oldProgress = (int) (((float) completedCount.getAndIncrement() / featureCount) * 100.0f);
                            int newProgress = (int) (((float) progressCount.incrementAndGet() / featureCount) * 100.0f);
                            changeSupport.firePropertyChange("progress", oldProgress, newProgress);
                        }
                    });
                    // The task's derived geometries are read only after build returns.
                    Subbasin reach = task.build();
                    results.add(reach);
                    subbasinFeature.delete();

                    // Each of the four features carries the subbasin name under "subbasin" and its
                    // FID under "fid", so rows in the four layers can be joined back to their
                    // subbasin.
                    StringAttribute nameAttribute = StringAttribute.of("subbasin", currentName);
                    LongAttribute fidAttribute = LongAttribute.of("fid", fid);
                    AttributedFeature longestPath = AttributedFeature.builder()
                            .setGeometry(task.getTopography().getGeometry())
                            .addAttribute(nameAttribute)
                            .addAttribute(fidAttribute)
                            .build();
                    AttributedFeature centroid = AttributedFeature.builder()
                            .setGeometry(task.getOutline())
                            .addAttribute(nameAttribute)
                            .addAttribute(fidAttribute)
                            .build();
                    AttributedFeature centroidalPath = AttributedFeature.builder()
                            .setGeometry(task.getStats().getGeometry())
                            .addAttribute(nameAttribute)
                            .addAttribute(fidAttribute)
                            .build();
                    AttributedFeature tenEightyFivePath = AttributedFeature.builder()
                            .setGeometry(task.getFlowpath().getFlowpath())
                            .addAttribute(nameAttribute)
                            .addAttribute(fidAttribute)
                            .build();

                    longestPaths.add(longestPath);
                    centroids.add(centroid);
                    centroidalPaths.add(centroidalPath);
                    tenEightyFivePaths.add(tenEightyFivePath);
                }
            }

            // The read handles are released and nulled before writing, so the finally block does
            // not release them a second time.
            layer.delete();
            dataSource.delete();
            layer = null;
            dataSource = null;

            // Each list is written as its own layer in the same data source, using the subbasin
            // layer's CRS; a failure on any write skips the writes after it.
            DatasetWriter.builder()
                    .setPath(path)
                    .setLayerName("longest_flowpath")
                    .build()
                    .write(FeatureCollection.of(longestPaths, crs));
            DatasetWriter.builder()
                    .setPath(path)
                    .setLayerName("centroid")
                    .build()
                    .write(FeatureCollection.of(centroids, crs));
            DatasetWriter.builder()
                    .setPath(path)
                    .setLayerName("centroidal_flowpath")
                    .build()
                    .write(FeatureCollection.of(centroidalPaths, crs));
            DatasetWriter.builder()
                    .setPath(path)
                    .setLayerName("teneightyfive_flowpath")
                    .build()
                    .write(FeatureCollection.of(tenEightyFivePaths, crs));
        } catch (Exception e) {
            // Any exception is logged and the results gathered so far are returned; the derived
            // layers are written only when every subbasin has finished.
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        } finally {
            if (subbasinFeature != null) {
                subbasinFeature.delete();
            }
            if (layer != null) {
                layer.delete();
            }
            if (dataSource != null) {
                dataSource.delete();
            }
        }

        final Duration duration = Duration.between(start, Instant.now());
        // Formats the elapsed time as hours:minutes:seconds.milliseconds, for example 0:01:05.250
        // for 65.25 seconds.
        LOGGER.info(() -> String.format("Subbasin characteristics time: %d:%02d:%02d.%03d%n",
                duration.toHours(),
                duration.toMinutesPart(),
                duration.toSecondsPart(),
                duration.toMillisPart()));

        return results;
    }

    private Geometry loadWatershed() {
        final String recordLabel = basin.getMapProperties().getTerrainFilePath();

        try (AbstractRaster raster = AbstractRaster.open(recordLabel)) {
            // The watershed outline is the valid geometry the terrain raster builds from band 1.
            return raster.toValidGeometry(1);
        } catch (IOException e) {
            // An IOException from opening or reading the raster is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public void addListener(PropertyChangeListener propertyListener) {
        changeSupport.addPropertyChangeListener(propertyListener);
    }
}
