/*
 * Collects RasterCalculator settings through chained setters that each return this, then build
 * passes itself to the package-private RasterCalculator constructor, which copies every field. The
 * short-named methods such as first or noData only delegate to the matching setters.
 */
package app.raster.algebra;

import hms.grid.GridDefinition;

public class RasterCalculatorBuilder {

    /**
     * Package-private so the RasterCalculator constructor reads them directly; no setter checks or
     * requires any value.
     */
    Operation operation;
    String firstPath;
    String secondPath;
    String outputPath;
    GridDefinition grid;
    float minValue;
    float maxValue;
    /**
     * Left unset, this stays 0, the Java default for float.
     */
    float nodataValue;

    /**
     * These bounds span all finite floats, so filterRange rejects only infinite results until
     * setMinValue raises the lower end.
     */
    public RasterCalculatorBuilder() {
        this.minValue = -Float.MAX_VALUE;
        this.maxValue = Float.MAX_VALUE;
    }

    public RasterCalculatorBuilder setOperation(Operation operation) {
        this.operation = operation;
        return this;
    }

    public RasterCalculatorBuilder setFirstPath(String firstPath) {
        this.firstPath = firstPath;
        return this;
    }

    public RasterCalculatorBuilder setSecondPath(String secondPath) {
        this.secondPath = secondPath;
        return this;
    }

    public RasterCalculatorBuilder setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    public RasterCalculatorBuilder setGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    public RasterCalculatorBuilder setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public RasterCalculatorBuilder setNodataValue(float nodataValue) {
        this.nodataValue = nodataValue;
        return this;
    }

    public RasterCalculatorBuilder operation(Operation operation) { return setOperation(operation); }

    public RasterCalculatorBuilder first(String firstPath) { return setFirstPath(firstPath); }

    public RasterCalculatorBuilder second(String secondPath) { return setSecondPath(secondPath); }

    public RasterCalculatorBuilder output(String outputPath) { return setOutputPath(outputPath); }

    public RasterCalculatorBuilder grid(GridDefinition grid) { return setGrid(grid); }

    public RasterCalculatorBuilder noData(float nodataValue) { return setNodataValue(nodataValue); }

    /** Results below the tolerance are written as no data. */
    public RasterCalculatorBuilder tolerance(float tolerance) { return setMinValue(tolerance); }

    /**
     * Each call builds a new calculator from the current values; later setter calls do not change
     * an already built one.
     */
    public RasterCalculator build() {
        return new RasterCalculator(this);
    }
}
