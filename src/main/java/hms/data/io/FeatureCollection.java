package hms.data.io;

import hms.geo.GeometryConverter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.gdal.ogr.ogr;
import org.locationtech.jts.geom.Geometry;

/**
 * @noinspection UnusedDeclaration, unused
 */
public class FeatureCollection {
    /**
     * Holds features for a feature collection in a List implementation.
     */
    private final List<AttributedFeature> features;

    /**
     * Name for the feature collection.
     */
    private final String name;

    /**
     * Defines constructor. Construction of the {@link FeatureCollection} should be performed with the static factory.
     *
     * @param features list of {@link AttributedFeature}s included in the collection
     * @param name name of the feature collection
     */
    private FeatureCollection(List<AttributedFeature> features, String name) {
        // The list is kept as passed, so later changes to it show in the collection.
        this.features = features;
        this.name = name;
    }

    /**
     * Static factory construct to build a {@link FeatureCollection}.
     *
     * @param features list of {@link AttributedFeature}s to include int the collection
     * @param name name of the feature collection
     * @return {@link FeatureCollection} built from parameters
     */
    public static FeatureCollection of(List<AttributedFeature> features, String name) {
        return new FeatureCollection(features, name);
    }

    /**
     * Each geometry becomes a feature with no attributes, so getFieldKeys on such a collection
     * returns an empty set.
     */
    public static FeatureCollection fromGeometries(List<Geometry> geometries, String name) {
        List<AttributedFeature> features = new ArrayList<>();
        geometries.forEach(geometry -> features.add(AttributedFeature.builder().withGeometry(geometry).build()));
        return new FeatureCollection(features, name);
    }

    /**
     * Gets the List of {@link AttributedFeature}s held by the {@link FeatureCollection}.
     *
     * @return {@link List<AttributedFeature>} held by the {@link FeatureCollection}
     */
    public List<AttributedFeature> getFeatures() {
        return features;
    }

    /**
     * Gets the name of the {@link FeatureCollection}.
     *
     * @return name of the {@link FeatureCollection}
     */
    public String getName() {
        return name;
    }

    /**
     * Gets a unique set of FieldKeys held by the AttributeValues of the features in the {@link FeatureCollection}.
     *
     * @return {@link Set<FieldKey>} contained in the {@link FeatureCollection}
     */
    public Set<FieldKey> getFieldKeys() {
        // Insertion order keeps keys in first-seen order across features; a name and type repeated
        // in many features appears once.
        Set<FieldKey> fieldKeys = new LinkedHashSet<>();
        features.forEach(attributedFeature -> fieldKeys.addAll(attributedFeature.getFieldKeys()));
        return fieldKeys;
    }

    /**
     * Gets the most prominent geometry for the features in the {@link FeatureCollection}. Some feature data sources
     * contain multiple geometry types. For example, a feature data source may contain POLYGONs and MULTIPOLYGONs,
     * which are distinct geometry types (as enumerated by GDAL). They are, however logically similar.
     *
     * A single geometry type is returned as is. Exactly one single-part type together with its multi-part
     * counterpart yields the multi-part type. Any other combination yields UNKNOWN.
     *
     * Note. GDAL enumerates geometry types in the following order:
     *
     * UNKNOWN
     * POINT
     * LINESTRING
     * POLYGON
     * MULTI POINT
     * MULTI LINESTRING
     * MULTI POLYGON
     *
     * @return GDAL geometry type that characterizes the {@link FeatureCollection}
     */
    public int getGeometryType() {
        final Set<Integer> types = new HashSet<>();
        features.forEach(feature -> {
            // Each JTS geometry is converted to GDAL only to read its type, and the native object
            // is released right after.
            final org.gdal.ogr.Geometry geometry = GeometryConverter.toGdal(feature.getGeometry());
            types.add(geometry.GetGeometryType());
            geometry.delete();
        });
        // An empty collection leaves the set empty and yields UNKNOWN.
        switch (types.size()) {
            case 1:
                return types.iterator().next();
            // For example, POINT with MULTI POINT yields MULTI POINT, while POINT with LINESTRING
            // matches no pair and falls through to UNKNOWN.
            case 2:
                if (types.contains(ogr.wkbPoint) && types.contains(ogr.wkbMultiPoint)) {
                    return ogr.wkbMultiPoint;
                };
                if (types.contains(ogr.wkbLineString) && types.contains(ogr.wkbMultiLineString)) {
                    return ogr.wkbMultiLineString;
                }
                if (types.contains(ogr.wkbPolygon) && types.contains(ogr.wkbMultiPolygon)) {
                    return ogr.wkbMultiPolygon;
                }
          default:
                /* no op */
        }
        return ogr.wkbUnknown;
    }

}
