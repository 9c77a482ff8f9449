package hms.data.io;

/** Static builder class for {@link DatasetWriter}.
 *
 * @noinspection UnusedReturnValue, unused
 */
public class FeatureWriterBuilder {

    String path;
    /**
     * Optional; when null the writer names a new layer after the file.
     */
    String layerName;

    public FeatureWriterBuilder withPath(String filePath) {
        this.path = filePath;
        return this;
    }

    public FeatureWriterBuilder withLayerName(String layerName) {
        this.layerName = layerName;
        return this;
    }

    public FeatureWriterBuilder path(String filePath) { return withPath(filePath); }

    public FeatureWriterBuilder setPath(String filePath) { return withPath(filePath); }

    public FeatureWriterBuilder layer(String layerName) { return withLayerName(layerName); }

    public FeatureWriterBuilder setLayerName(String layerName) { return withLayerName(layerName); }

    public FeatureWriterBuilder setTable(String layerName) { return withLayerName(layerName); }

    public FeatureWriterBuilder type(String layerName) { return withLayerName(layerName); }

    /**
     * Static builder construct to build a {@link DatasetWriter}.
     *
     * @return {@link DatasetWriter} built from the string specifying the location of the destination file
     */
    public DatasetWriter build() {
        // The path is the only required setting.
        if (path == null) {
            throw new IllegalArgumentException("Path to destination file is required");
        }

        return new DatasetWriter(this);
    }

}
