/*
 * Writes a FeatureCollection into one layer of a SQLite or shapefile data set through GDAL/OGR,
 * appending to an existing layer or creating the layer with the collection's projection and
 * geometry type. write opens or creates the file, finds or creates the layer, and removes stored
 * features whose fids the collection also carries. It then adds fields missing for the
 * collection's field keys, and reprojects and inserts each feature with its attributes. An
 * attribute named fid sets the OGR feature id instead of becoming a field. deleteFeatures removes
 * features by fid from an existing file without writing any.
 */
package hms.data.io;

import hms.geo.GeometryConverter;
import hms.geo.transform.CoordinateTransform;
import hms.util.FileUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.locationtech.jts.geom.Geometry;

/**
 * Provides a way to write data. By default  the {@link DatasetWriter} appends features. If a complete overwrite
 * is needed, the layer should first be dropped.
 *
 * @noinspection unused
 */
public class DatasetWriter {
    /** Reusable (singleton) {@link Logger}. */
    private static final Logger logger = Logger.getLogger(DatasetWriter.class.getName());

    /**
     * Serializes the body of write for this instance only; each writer has its own lock, the data
     * source and layer are opened before it is taken, and deleteFeatures does not take it.
     */
    private final ReentrantLock lock;
    /**
     * Chooses the driver by its suffix and, when layerName is null, also gives the layer name: the
     * file name passed through FileUtil.stripExtension.
     */
    private final String path;
    private final String layerName;

    DatasetWriter(FeatureWriterBuilder builder) {
        this.path = builder.path;
        this.layerName = builder.layerName;
        this.lock = new ReentrantLock();
    }

    public static FeatureWriterBuilder builder() { return new FeatureWriterBuilder(); }

    public void write(FeatureCollection features) {
        final Instant startTime = Instant.now();

        // A shapefile path has the file at exactly that path removed first, so a .shp write
        // replaces it instead of appending; an I/O failure is logged as SEVERE and rethrown
        // unchecked before any GDAL object is opened.
        if (path.endsWith(".shp")) {
            try {
                Path deletePath = Paths.get(path);
                Files.deleteIfExists(deletePath);
            } catch (IOException ioException) {
                logger.log(Level.SEVERE, ioException, ioException::getMessage);
                throw new UncheckedIOException(ioException);
            }
        }

        // getDriver throws IllegalArgumentException for any path not ending in .sqlite or .shp,
        // e.g. out.gpkg; the .shp removal step has already run by then.
        final Driver driver = getDriver(path);
        final DataSource dataSource = openDataSource(driver, path);
        final Layer layer = getOrCreateLayer(dataSource, layerName, features);
        // A layer GDAL could not create (its folder missing, say) stops the write with GDAL's reason.
        if (layer == null) {
            dataSource.delete();
            throw new IllegalStateException(gdal.GetLastErrorMsg());
        }

        lock.lock();

        try {
            // Gathers the values of every attribute named fid, ignoring case, across the
            // collection. Each value must be a Long or the cast throws ClassCastException;
            // features without one add nothing.
            List<AttributedFeature> attributedFeatures = features.getFeatures();
            Set<Long> fids = new HashSet<>();
            attributedFeatures.forEach(attributedFeature -> attributedFeature
                    .getAttributes()
                    .forEach(attributeValue -> {
                        if (attributeValue.getName().equalsIgnoreCase("fid")) {
                            fids.add((Long)attributeValue.getValue()); }}));

            // When the layer reports the Transactions capability, the deletions and inserts below
            // run in one transaction that is committed only after every feature is created; an
            // exception skips the commit.
            boolean testTransactions = layer.TestCapability("Transactions");
            if (testTransactions) {
                dataSource.StartTransaction();
            }
            // Removing stored features with these fids before inserting lets a feature written
            // again under the same fid take the place of its earlier copy instead of being added
            // beside it.
            removeFeatures(layer, fids);
            final FeatureDefn layerDefn = layer.GetLayerDefn();
            final Set<FieldKey> attributes = features.getFieldKeys();
            // Adds a layer field for each key not yet in the layer definition, mapping String,
            // Double, Integer and Long to OFTString, OFTReal, OFTInteger and OFTInteger64. Keys of
            // any other type get no field, and the fid key is skipped because it becomes the
            // feature id.
            for (final FieldKey attribute : attributes) {
                String fieldName = attribute.getName();
                if (fieldName.equalsIgnoreCase("fid") || layerDefn.GetFieldIndex(fieldName) != -1) {
                } else {
                    if (attribute.getType().equals(String.class)) {
                        final FieldDefn stringField = new FieldDefn(attribute.getName(), ogr.OFTString);
                        layer.CreateField(stringField);
                        stringField.delete();
                    }
                    if (attribute.getType().equals(Double.class)) {
                        final FieldDefn doubleField = new FieldDefn(attribute.getName(), ogr.OFTReal);
                        layer.CreateField(doubleField);
                        doubleField.delete();
                    }
                    if (attribute.getType().equals(Integer.class)) {
                        final FieldDefn intField = new FieldDefn(attribute.getName(), ogr.OFTInteger);
                        layer.CreateField(intField);
                        intField.delete();
                    }
                    if (attribute.getType().equals(Long.class)) {
                        final FieldDefn longField = new FieldDefn(attribute.getName(), ogr.OFTInteger64);
                        layer.CreateField(longField);
                        longField.delete();
                    }
                }
            }
            // The target projection is the layer's own, or the source projection when the layer has
            // none; the collection name is taken as the source projection WKT.
            final SpatialReference spatialReference = layer.GetSpatialRef();
            final String targetProjection;
            if (spatialReference == null) {
                targetProjection = features.getName();
            } else {
                targetProjection = spatialReference.ExportToWkt();
                spatialReference.delete();
            }

            // One transformer, from the collection's projection to the target, serves all features
            // and is closed in the inner finally even when a feature fails.
            final CoordinateTransform transformer = CoordinateTransform
                    .builder()
                    .withSource(features.getName())
                    .withTarget(targetProjection)
                    .build();
            try {
                for (AttributedFeature attributedFeature : attributedFeatures) {
                    final org.locationtech.jts.geom.Geometry geometry = attributedFeature.getGeometry();

                    // For each feature: reproject the JTS geometry, convert it to a GDAL geometry,
                    // attach it, set the attributes, create the feature in the layer, then free
                    // both native objects.
                    final Feature gdalFeature = new Feature(layerDefn);
                    final Geometry transformedGeometry = transformer.transform(geometry);
                    final org.gdal.ogr.Geometry gdalGeometry = GeometryConverter.toGdal(transformedGeometry);
                    gdalFeature.SetGeometry(gdalGeometry);

                    // The fid value becomes the OGR feature id. Other values are cast by their
                    // key's type, so a value whose runtime class differs from that type throws
                    // ClassCastException, and types outside the four set nothing.
                    for (final AttributeValue attribute : attributedFeature.getAttributes()) {
                        if (attribute.getName().equalsIgnoreCase("fid")) {
                            gdalFeature.SetFID((Long)attribute.getValue());
                        } else {
                            if (attribute.getKey().getType().equals(String.class)) {
                                gdalFeature.SetField(attribute.getName(), (String) attribute.getValue());
                            }
                            if (attribute.getKey().getType().equals(Double.class)) {
                                gdalFeature.SetField(attribute.getName(), (Double) attribute.getValue());
                            }
                            if (attribute.getKey().getType().equals(Integer.class)) {
                                gdalFeature.SetField(attribute.getName(), (Integer) attribute.getValue());
                            }
                            if (attribute.getKey().getType().equals(Long.class)) {
                                gdalFeature.SetField(attribute.getName(), (Long) attribute.getValue());
                            }
                        }
                    }

                    layer.CreateFeature(gdalFeature);
                    gdalFeature.delete();
                    gdalGeometry.delete();
                }
            } finally {
                transformer.close();
            }

            if (testTransactions) {
                dataSource.CommitTransaction();
            }

            layerDefn.delete();

            // FlushCache pushes pending writes to the file before the native handles are freed.
            dataSource.FlushCache();
        } finally {
            // Runs on success or failure: releases the lock, then frees the layer, the data source
            // and the driver, in that order.
            lock.unlock();
            layer.delete();
            dataSource.delete();
            driver.delete();
        }

        // The log shows seconds with millisecond precision, e.g. 1500 ms logs as 1.5s, followed by
        // the path.
        final Instant endTime = Instant.now();
        final Duration duration = Duration.between(startTime, endTime);
        logger.info(() -> "File write took " + duration.toMillis()/1000.0 + "s"
                        + String.format(": %s", path));
    }

    /**
     * Suffix matching is case-sensitive, so rivers.SHP is rejected just like an unsupported
     * format.
     */
    private static Driver getDriver(String fileName) {
        if (fileName.endsWith(".sqlite")) {
            return ogr.GetDriverByName("SQLITE");
        }
        if (fileName.endsWith(".shp")) {
            return ogr.GetDriverByName("ESRI Shapefile");
        }

        throw new IllegalArgumentException("The specified file write format is not currently supported.");
    }

    /**
     * An existing file is opened for update so new features go into it; otherwise the driver
     * creates a new data source at that path.
     */
    private DataSource openDataSource(Driver driver, String fileName) {
        DataSource dataSource;

        Path path = Paths.get(fileName);
        if (Files.exists(path)) {
            dataSource = driver.Open(fileName, gdalconstConstants.GA_Update);
        } else {
            dataSource = driver.CreateDataSource(fileName);
        }

        return dataSource;
    }

    /**
     * Uses the same layer-name rule as deleteFeatures. When the layer is absent, it is created
     * with the collection name imported as WKT for its spatial reference and getGeometryType() for
     * its type; e.g. a mix of polygons and multipolygons creates a multipolygon layer.
     */
    private Layer getOrCreateLayer(DataSource dataSource, String layerName, FeatureCollection features) {
        Layer layer = dataSource.GetLayer(layerName != null
                ? layerName
                : FileUtil.stripExtension(Paths.get(path).getFileName().toString()));
        if (layer == null) {
            String name;
            if (layerName == null) {
                name = FileUtil.stripExtension(Paths.get(path).getFileName().toString());
            } else {
                name = layerName;
            }

            SpatialReference spatialReference = new SpatialReference();
            spatialReference.ImportFromWkt(features.getName());
            layer = dataSource.CreateLayer(name, spatialReference, features.getGeometryType());
            spatialReference.delete();
        }

        return layer;
    }

    /**
     * Scans every stored feature once; an empty fid set deletes nothing but still reads the whole
     * layer.
     */
    private void removeFeatures(Layer layer, Set<Long> fids) {
        Feature gdalFeature = layer.GetNextFeature();
        while (gdalFeature != null) {
            long fid = gdalFeature.GetFID();
            if (fids.contains(fid)) {
                layer.DeleteFeature(fid);
            }
            gdalFeature = layer.GetNextFeature();
        }
    }

    /**
     * Opens the file for update without creating it, uses the same layer-name rule as write, and
     * takes neither the lock nor a transaction.
     */
    public void deleteFeatures(Set<Long> fids) {
        final Driver driver = getDriver(path);
        final DataSource dataSource = driver.Open(path, gdalconstConstants.GA_Update);
        final Layer layer = dataSource.GetLayer(layerName != null
                ? layerName
                : FileUtil.stripExtension(Paths.get(path).getFileName().toString()));
        try {
            Feature gdalFeature = layer.GetNextFeature();
            while (gdalFeature != null) {
                final long fid = gdalFeature.GetFID();
                if (fids.contains(fid)) {
                    layer.DeleteFeature(fid);
                }
                gdalFeature = layer.GetNextFeature();
            }
        } finally {
            layer.delete();
            dataSource.delete();
            driver.delete();
        }
    }
}
