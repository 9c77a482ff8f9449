/*
 * Collects the structured discretization settings and validates them in build.
 */
package hms.model.basin.discretization;

public class StructuredDiscretizationBuilder {

    String filePath;
    /**
     * Zero is the unset value; build rejects it.
     */
    int projection;
    /**
     * NaN means unset; build() rejects it.
     */
    double cellSize = Double.NaN;

    public StructuredDiscretizationBuilder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public StructuredDiscretizationBuilder setProjection(int projection) {
        this.projection = projection;
        return this;
    }

    public StructuredDiscretizationBuilder setCellSize(double cellSize) {
        this.cellSize = cellSize;
        return this;
    }

    /**
     * Checks run in the order path, projection, cell size, each throwing IllegalArgumentException.
     * The negated test also catches NaN: NaN > 0 and 0 > 0 are both false, so both fail, while
     * 2000.0 passes.
     */
    public StructuredDiscretization build() {
        if(this.filePath == null) {
            throw new IllegalArgumentException("Path to file must be provided");
        }

        if(this.projection == 0) {
            throw new IllegalArgumentException("Coordinate reference system must be provided");
        }

        if(!(this.cellSize > 0)) {
            throw new IllegalArgumentException("Invalid cell size");
        }
        return new StructuredDiscretization(this);
    }
}
