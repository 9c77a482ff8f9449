/*
 * Collects the settings a DatasetReader needs: a path, a layer name, an HDF group and an optional
 * field filter. Chainable setters each return this builder and overwrite any earlier value, and
 * most of the other methods are aliases that delegate to them. build picks the reader class from
 * the path's suffix and hands it the builder; OgrFileSource copies the fields through the
 * DatasetReader constructor.
 */
package hms.data.io;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

/**
 * Builder to build {@link DatasetReader}. HDF files get an {@link HdfGeometryReader}, all other files an
 * {@link OgrFileSource}.
 *
 * @noinspection UnusedReturnValue, unused
 */
public class FeatureSourceBuilder {

    Path path;
    String layerName;
    String groupName;
    /**
     * No method of this builder assigns layerIndex, so it keeps the int default 0 unless other
     * code in the package sets it; OgrFileSource uses it only when layerName is null.
     */
    int layerIndex;
    String filterField;
    /**
     * The set passed in is stored as given, not copied. OgrFileSource filters only when it is
     * non-null, comparing each feature's filterField value as a string.
     */
    Set<String> filterValues;

    /**
     * Paths.get converts the string at once, so a null or malformed path throws here rather than
     * at build.
     */
    public FeatureSourceBuilder withPath(String filePath) {

        this.path = Paths.get(filePath);
        return this;
    }

    public FeatureSourceBuilder withLayerName(String layerName) {
        this.layerName = layerName;
        return this;
    }

    public FeatureSourceBuilder withFilterField(String filterField) {
        this.filterField = filterField;
        return this;
    }

    public FeatureSourceBuilder withFilterValues(Set<String> filterValues) {
        this.filterValues = filterValues;
        return this;
    }

    public FeatureSourceBuilder path(String filePath) { return withPath(filePath); }

    public FeatureSourceBuilder setPath(String filePath) { return withPath(filePath); }

    public FeatureSourceBuilder source(String filePath) { return withPath(filePath); }

    public FeatureSourceBuilder withFile(String filePath) { return withPath(filePath); }

    public FeatureSourceBuilder setFile(String filePath) { return withPath(filePath); }

    public FeatureSourceBuilder layer(String layerName) { return withLayerName(layerName); }

    public FeatureSourceBuilder layerName(String layerName) { return withLayerName(layerName); }

    public FeatureSourceBuilder setLayerName(String layerName) { return withLayerName(layerName); }

    public FeatureSourceBuilder withLayer(String layerName) { return withLayerName(layerName); }

    public FeatureSourceBuilder setLayer(String layerName) { return withLayerName(layerName); }

    /**
     * type stores its argument as the layer name, the same as withLayerName.
     */
    public FeatureSourceBuilder type(String layerName) { return withLayerName(layerName); }

    /**
     * The group of an HDF file to read ("discretization" or "twoDconnection").
     */
    public FeatureSourceBuilder withGroup(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public FeatureSourceBuilder setGroupName(String groupName) { return withGroup(groupName); }

    public FeatureSourceBuilder filterField(String filterField) { return withFilterField(filterField); }

    public FeatureSourceBuilder setNameField(String filterField) { return withFilterField(filterField); }

    public FeatureSourceBuilder filterValues(Set<String> filterValues) { return withFilterValues(filterValues); }

    public FeatureSourceBuilder setNames(Set<String> filterValues) { return withFilterValues(filterValues); }

    public FeatureSourceBuilder withNames(Set<String> filterValues) { return withFilterValues(filterValues); }

    /**
     * Builds a new reader on each call; an OgrFileSource opens no file until one of its getters
     * runs.
     */
    public DatasetReader read() { return build(); }

    /**
     * Builds and returns the {@link DatasetReader} defined by the {@link FeatureSourceBuilder}.
     *
     * @return {@link DatasetReader} A object representing a collection geo-spatial feature.
     */
    public DatasetReader build() {
        // The whole path must end in the lower-case suffix .hdf: data.hdf gives an
        // HdfGeometryReader, data.HDF or data.sqlite an OgrFileSource. A builder with no path set
        // throws NullPointerException here.
        if (path.toString().matches(".*\\.hdf")) {
            return new HdfGeometryReader(this);
        } else {
            return new OgrFileSource(this);
        }
    }

}
