/*
 * Reads one layer of an OGR-readable file, chosen by layerName or else layerIndex. It returns
 * geometry WKB keyed by fid, JTS geometries decoded from that WKB, full features with typed
 * attributes, or the layer's projection WKT. The WKB map and the projection are loaded once under
 * the object's monitor and kept in volatile fields for later calls, while getFeatures reopens the
 * file on every call. A missing file or layer is logged at FINEST and gives an empty result or
 * null, which is not cached.
 */
package hms.data.io;

import hms.geo.GeometryConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;

/**
 * OGR/GDAL utility for reading vector geo-data.
 *
 * @see DatasetWriter
 * @see AttributedFeature
 * @see AttributeTable
 * @noinspection UnusedReturnValue, unused
 */
public class OgrFileSource extends DatasetReader {

    /** Reusable (singleton) {@link Logger}. */
    private static final Logger logger = Logger.getLogger(OgrFileSource.class.getName());

    /**
     * Projection WKT for the feature collection.
     */
    private volatile String cachedProjection;

    /**
     * Cache of geometry WKB by fid.
     */
    private volatile Map<Long, byte[]> cachedGeometries;

    /**
     * Construction method for the package private builder. Construction of the {@link DatasetReader} should be
     * performed with the static builder.
     *
     * @param builder {@link FeatureSourceBuilder} used to create the {@link DatasetReader}
     */
    OgrFileSource(FeatureSourceBuilder builder) {
        // Only stores the builder's settings; no file is opened until a getter is called.
        super(builder);
    }

    /**
     * Gets the geometry WKB of the features, keyed by fid. Missing data sources or layers yield an empty map
     * that is not cached.
     *
     * @return cached {@link Map} of fid to geometry WKB
     */
    @Override
    public Map<Long, byte[]> getGeometryWkbs() {
        // The volatile field is read once into a local, and a non-null map returns without
        // locking. Otherwise the check repeats under synchronized(this), which getProjection also
        // uses, so the two loads never run at once on one reader.
        Map<Long, byte[]> thisGeometries = cachedGeometries;
        if (thisGeometries != null) {
            return thisGeometries;
        }

        synchronized (this) {
            if (this.cachedGeometries == null) {
                final DataSource dataSource = ogr.Open(path.toString(), gdalconstConstants.GA_ReadOnly);
                if (dataSource == null) {
                    logger.finest(() -> String.format("Datasource \"%s\" not found.", path));
                    // Returning here leaves cachedGeometries null, so the next call tries to open
                    // the file again.
                    return Collections.emptyMap();
                } else {
                    Layer layer;
                    // layerName wins when set; otherwise the layer at layerIndex is read.
                    if (layerName != null) {
                        layer = dataSource.GetLayer(layerName);
                    } else {
                        layer = dataSource.GetLayer(layerIndex);
                    }
                    if (layer == null) {
                        logger.finest(() -> String.format("Layer \"%s\" not found.", layerName));
                        dataSource.delete();
                        return Collections.emptyMap();
                    } else {
                        // The first pass collects the fids to load. With filterValues set, a
                        // feature qualifies when its filterField value read as a string is in the
                        // set, e.g. an integer field holding 7 matches "7". An empty set yields an
                        // empty map, and that map is cached.
                        List<Long> allFids = new ArrayList<>();
                        Feature gdalFeature = layer.GetNextFeature();
                        if (filterValues != null) {
                            while (gdalFeature != null) {
                                final String value = gdalFeature.GetFieldAsString(filterField);
                                if (filterValues.contains(value)) {
                                    allFids.add(gdalFeature.GetFID());
                                }
                                gdalFeature = layer.GetNextFeature();
                            }
                        } else {
                            while (gdalFeature != null) {
                                allFids.add(gdalFeature.GetFID());
                                gdalFeature = layer.GetNextFeature();
                            }
                        }

                        Map<Long, byte[]> geometries = new HashMap<>();
                        // The second pass fetches each feature by fid and repeats the filter test.
                        // Features without a geometry get no entry, so the map can hold fewer
                        // entries than the layer has features.
                        for (long fid : allFids) {
                            final Feature feature = layer.GetFeature(fid);
                            if (filterValues != null) {
                                String value = feature.GetFieldAsString(filterField);
                                if (filterValues.contains(value)) {
                                    final Geometry gdalGeometry = feature.GetGeometryRef();
                                    if (gdalGeometry != null) {
                                        final byte[] wkb = gdalGeometry.ExportToWkb();
                                        geometries.put(fid, wkb);
                                        gdalGeometry.delete();
                                    }
                                }
                            } else {
                                final Geometry gdalGeometry = feature.GetGeometryRef();
                                if (gdalGeometry != null) {
                                    final byte[] wkb = gdalGeometry.ExportToWkb();
                                    geometries.put(fid, wkb);
                                    gdalGeometry.delete();
                                }
                            }
                        }
                        layer.delete();
                        dataSource.delete();

                        // Every later caller receives this same HashMap, so changes made to it
                        // show on later calls.
                        thisGeometries = geometries;
                    }
                }

                this.cachedGeometries = thisGeometries;
            }

            return cachedGeometries;
        }
    }

    /**
     * Gets the {@link org.locationtech.jts.geom.Geometry} associated with the feature collection.
     *
     * @return {@link org.locationtech.jts.geom.Geometry} associated with the feature collection
     */
    @Override
    public List<org.locationtech.jts.geom.Geometry> getGeometries() {
        // The list is rebuilt on each call, and its order follows the HashMap's iteration, not fid
        // or layer order.
        final Collection<byte[]> geometries = getGeometryWkbs().values();
        final List<org.locationtech.jts.geom.Geometry> geometryList = new ArrayList<>();
        for (byte[] wkb : geometries) {
            geometryList.add(GeometryConverter.fromWkb(wkb));
        }

        return geometryList;
    }

    /**
     * Reads all features of the layer with their attributes and geometry.
     *
     * @return {@link List<AttributedFeature>} read from the layer
     */
    @Override
    public List<AttributedFeature> getFeatures() {
        // Applies neither filterField nor filterValues and caches nothing.
        final DataSource dataSource = ogr.Open(path.toString(), gdalconstConstants.GA_ReadOnly);
        List<AttributedFeature> features = new ArrayList<>();
        if (dataSource != null) {
            Layer layer;
            if (layerName != null) {
                 layer = dataSource.GetLayer(layerName);
            } else {
                layer = dataSource.GetLayer(layerIndex);
            }

            if (layer == null) {
                logger.finest(() -> String.format("Layer \"%s\" not found.", layerName));
                dataSource.delete();
            } else {
                // Field names and OGR types are read once from the layer definition, keyed by
                // field index, and reused for every feature.
                Map<Integer, String> fieldNames = new HashMap<>();
                Map<Integer, Integer> fieldTypes = new HashMap<>();
                final FeatureDefn featureDefinition = layer.GetLayerDefn();
                int fieldCount = featureDefinition.GetFieldCount();
                for (int i = 0; i < fieldCount ; i++) {
                    final FieldDefn fieldDefinition = featureDefinition.GetFieldDefn(i);
                    final String fieldName = fieldDefinition.GetName();
                    fieldNames.put(i, fieldName);

                    final int fieldType = fieldDefinition.GetFieldType();
                    fieldTypes.put(i, fieldType);

                    fieldDefinition.delete();
                }
                featureDefinition.delete();

                Feature gdalFeature = layer.GetNextFeature();
                while (gdalFeature != null) {
                    List<AttributeValue> attributes = new ArrayList<>();

                    // Each feature's attributes start with a Long attribute named fid holding the
                    // OGR feature id, which DatasetWriter turns back into the feature id instead
                    // of a field.
                    long fid = gdalFeature.GetFID();
                    LongAttribute idAttribute = LongAttribute.of("fid", fid);
                    attributes.add(idAttribute);

                    for (int i = 0; i < fieldCount; i++) {
                        String fieldName = fieldNames.get(i);
                        int fieldType = fieldTypes.get(i);
                        // OFTInteger, OFTInteger64, OFTReal and OFTString map to Int, Long, Double
                        // and String attributes. Any other field type frees the layer and data
                        // source and throws IllegalArgumentException, discarding the features read
                        // so far.
                        switch (fieldType) {
                            case ogr.OFTInteger:
                                final Integer intValue = gdalFeature.GetFieldAsInteger(i);
                                final IntAttribute intAttribute = IntAttribute.of(fieldName, intValue);
                                attributes.add(intAttribute);
                                break;
                            case ogr.OFTInteger64:
                                final Long longValue = gdalFeature.GetFieldAsInteger64(i);
                                final LongAttribute longAttribute = LongAttribute.of(fieldName, longValue);
                                attributes.add(longAttribute);
                                break;
                            case ogr.OFTReal:
                                final Double doubleValue = gdalFeature.GetFieldAsDouble(i);
                                final DoubleAttribute doubleAttribute = DoubleAttribute.of(fieldName, doubleValue);
                                attributes.add(doubleAttribute);
                                break;
                            case ogr.OFTString:
                                final String stringValue = gdalFeature.GetFieldAsString(i);
                                final StringAttribute stringAttribute = StringAttribute.of(fieldName, stringValue);
                                attributes.add(stringAttribute);
                                break;
                            default:
                                layer.delete();
                                dataSource.delete();
                                throw new IllegalArgumentException("this field type needs to be added");
                        }
                    }

                    // FeatureBuilder.build throws IllegalArgumentException for a null geometry, so
                    // every feature read here must convert to a non-null JTS geometry.
                    final Geometry gdalGeometry = gdalFeature.GetGeometryRef();
                    final org.locationtech.jts.geom.Geometry geometry = GeometryConverter.fromGdal(gdalGeometry);
                    AttributedFeature attributedFeature = AttributedFeature
                                                                   .builder()
                                                                   .withGeometry(geometry)
                                                                   .withAttributes(attributes)
                                                                   .build();

                    features.add(attributedFeature);
                    gdalFeature = layer.GetNextFeature();
                }
                layer.delete();
                dataSource.delete();
            }
        } else {
            logger.finest(() -> String.format("Datasource \"%s\" not found.", path));
        }

        return features;
    }

    /**
     * Gets the projection WKT for the features of the collection. A missing data source or layer
     * yields null that is not cached.
     *
     * @return {@link String} projection WKT for features of the collection
     */
    @Override
    public String getProjection() {
        // Uses the same double-checked caching as getGeometryWkbs, on the same monitor.
        String thisProjection = cachedProjection;
        if (thisProjection != null) {
            return thisProjection;
        }

        synchronized (this) {
            if (cachedProjection == null) {
                final DataSource dataSource = ogr.Open(path.toString(), gdalconstConstants.GA_ReadOnly);
                if (dataSource == null) {
                    logger.finest(() -> String.format("Datasource \"%s\" not found.", path));
                    return null;
                }
                // The finally frees the data source on each path once it is open, including the
                // early null return for a missing layer.
                try {
                    Layer layer;
                    if (layerName != null) {
                        layer = dataSource.GetLayer(layerName);
                    } else {
                        layer = dataSource.GetLayer(layerIndex);
                    }
                    if (layer == null) {
                        logger.finest(() -> String.format("Layer \"%s\" not found.", layerName));
                        return null;
                    }

                    final SpatialReference spatialRef = layer.GetSpatialRef();
                    // ExportToPrettyWkt gives indented multi-line WKT. A layer without a spatial
                    // reference gives null, which leaves the cache empty, so each later call
                    // reopens the file.
                    final String wkt = spatialRef != null ? spatialRef.ExportToPrettyWkt() : null;
                    if (spatialRef != null) {
                        spatialRef.delete();
                    }

                    layer.delete();

                    cachedProjection = wkt;
                } finally {
                    dataSource.delete();
                }
            }

            return cachedProjection;
        }
    }

}
