/*
 * Collects a file path and an optional DSS pathname, then build chooses the raster type from the
 * extension: .asc, .tif and .tiff give a GdalDatasetRaster, .dss gives a DssRaster that needs a
 * non-empty DSS pathname, and anything else throws.
 */
package app.raster.io;

import java.nio.file.Files;
import java.nio.file.Paths;

class RasterFileBuilder {
    String path;
    String dssPath;

    public RasterFileBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public RasterFileBuilder setDssPath(String dssPath) {
        this.dssPath = dssPath;
        return this;
    }

    public AbstractRaster build() {
        if (this.path == null) {
            throw new IllegalArgumentException("Path to file must be provided.");
        } else if (!Files.exists(Paths.get(this.path))) {
            AbstractRaster.LOGGER.warning(() -> "File " + this.path + " does not exist.");
        }

        // The match covers the whole path and is case-sensitive.
        if (this.path.matches(".*\\.(asc|tif|tiff)")) {
            return new GdalDatasetRaster(this);
        } else if (this.path.matches(".*\\.dss")) {
            if (this.dssPath == null || this.dssPath.isEmpty()) {
                throw new IllegalArgumentException("DSS pathname must be provided");
            }
            return new DssRaster(this);
        } else {
            throw new IllegalArgumentException("File type is not supported.");
        }
    }
}
