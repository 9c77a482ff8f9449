/*
 * Gathers the three input raster paths and the output path for a FlowPathWriter, which reads these
 * fields directly. Each field has two setters: a with method and a shorter alias that delegates to
 * it, so both write the same field and the last call wins. build throws IllegalArgumentException
 * for a missing stream, flow-direction or elevation path; outputPath is not checked.
 */
package hms.basin.network;

public class FlowPathWriterBuilder {

    String streamPath;
    String flowDirectionPath;
    String elevationPath;
    String outputPath;

    public FlowPathWriterBuilder withStreamPath(String path) {
        this.streamPath = path;
        return this;
    }

    public FlowPathWriterBuilder withFlowDirectionPath(String path) {
        this.flowDirectionPath = path;
        return this;
    }

    public FlowPathWriterBuilder withElevationPath(String path) {
        this.elevationPath = path;
        return this;
    }

    public FlowPathWriterBuilder withOutputPath(String path) {
        this.outputPath = path;
        return this;
    }

    /*
     * The forms the identified-streams task uses: the binary stream grid (cells of value 1 are
     * streams), the flow direction grid and the terrain (elevation) grid.
     */

    public FlowPathWriterBuilder streamGrid(String streamGridPath) {
        // Delegates to withStreamPath. Mixing both forms for one field keeps whichever value was
        // set last.
        return withStreamPath(streamGridPath);
    }

    public FlowPathWriterBuilder flowDirectionGrid(String flowDirectionGridPath) {
        return withFlowDirectionPath(flowDirectionGridPath);
    }

    public FlowPathWriterBuilder elevationGrid(String terrainPath) {
        return withElevationPath(terrainPath);
    }

    /**
     * Sets outputPath, which build does not require.
     */
    public FlowPathWriterBuilder destination(String path) {
        return withOutputPath(path);
    }

    public FlowPathWriter build() {
        if (this.streamPath == null) {
            throw new IllegalArgumentException("Path to stream binary raster must be provided");
        }
        if (this.flowDirectionPath == null) {
            throw new IllegalArgumentException("Path to flow direction raster must be provided");
        }
        if (this.elevationPath == null) {
            throw new IllegalArgumentException("Path to elevation raster must be provided");
        }

        return new FlowPathWriter(this);
    }

}
