package hms.data.io;

import hms.Bootstrap;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.locationtech.jts.geom.Geometry;

/**
 * Base class for readers of vector geo-data.
 *
 * @noinspection unused
 */
public abstract class DatasetReader {

    /** Runs the application bootstrap before any reader is used. */
    static {
        // Runs once when the class is first initialised, so before any reader subclass is
        // constructed.
        Bootstrap.getInstance();
    }

    /**
     * Build fails on a null path, so every built reader has one; layerName may be null and null
     * filterValues means no filtering.
     */
    Path path;

    final String layerName;
    final String groupName;
    final int layerIndex;
    final String filterField;
    final Set<String> filterValues;

    /**
     * Construction method for the package private builder. Construction of the {@link DatasetReader} should be
     * performed with the static builder.
     *
     * @param builder {@link FeatureSourceBuilder} used to create the {@link DatasetReader}
     */
    DatasetReader(FeatureSourceBuilder builder) {
        this.path = builder.path;
        this.layerName = builder.layerName;
        this.groupName = builder.groupName;
        this.layerIndex = builder.layerIndex;
        this.filterField = builder.filterField;
        this.filterValues = builder.filterValues;
    }

    /**
     * Static builder factory to create the {@link DatasetReader}.
     *
     * @return {@link FeatureSourceBuilder}
     */
    public static FeatureSourceBuilder builder() { return new FeatureSourceBuilder(); }

    /**
     * Gets the map of unique identifiers and associated geometry.
     *
     * @return {@link Map<Long, byte[]>} of unique identifiers and associated geometry
     */
    public abstract Map<Long, byte[]> getGeometryWkbs();

    /**
     * Gets the List of {@link Geometry}.
     *
     * @return {@link List<Geometry>} associated with the feature collection
     */
    public abstract List<Geometry> getGeometries();

    /**
     * Gets the List of {@link AttributedFeature}.
     *
     * @return {@link List<AttributedFeature>} associated with the feature collection
     */
    public abstract List<AttributedFeature> getFeatures();

    /**
     * Gets the projection WKT for the features of the collection.
     *
     * @return {@link String} projection WKT for features of the collection
     */
    public abstract String getProjection();

    public Map<Long, byte[]> read() { return getGeometryWkbs(); }

    public static boolean isSupportedFile(String path) {
        // The whole string must end in ".sqlite" or ".hdf"; matching is case-sensitive, so
        // "a.SQLITE" is rejected.
        return path.matches(".*\\.(sqlite|hdf)$");
    }

}
