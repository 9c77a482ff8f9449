/*
 * Combines two rasters cell by cell with one arithmetic operation and writes the result to a TIFF
 * laid out on a target grid. Settings come from RasterCalculatorBuilder and stay fixed once built.
 * calculate opens both sources and the writer, then reads cells by shared index when both source
 * grids equal the target grid, or otherwise transforms each target cell coordinate into each
 * source's CRS to find the source cell. A cell where either input equals its source's nodata, or
 * whose result falls outside the min/max range, becomes the output nodata. Any exception is
 * logged, not rethrown.
 */
package app.raster.algebra;

import hms.geo.transform.CoordinateTransform;
import hms.grid.GridDefinition;
import app.raster.io.RasterSource;
import app.raster.io.TiffRasterWriter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;

public class RasterCalculator {

    private static final Logger logger = Logger.getLogger(RasterCalculator.class.getName());

    /**
     * A null operation makes the switch in applyOperation throw, which calculate catches and logs.
     */
    private final Operation operation;
    private final String firstPath;
    private final String secondPath;
    private final String outputPath;
    private final GridDefinition grid;
    /**
     * Inclusive bounds used by filterRange; the builder defaults them to plus and minus
     * Float.MAX_VALUE.
     */
    private final float minValue;
    private final float maxValue;
    /**
     * Output nodata, separate from each source's own nodata value.
     */
    private final float nodataValue;

    RasterCalculator(RasterCalculatorBuilder builder) {
        this.operation = builder.operation;
        this.firstPath = builder.firstPath;
        this.secondPath = builder.secondPath;
        this.grid = builder.grid;
        this.maxValue = builder.maxValue;
        this.outputPath = builder.outputPath;
        this.minValue = builder.minValue;
        this.nodataValue = builder.nodataValue;
    }

    public static RasterCalculatorBuilder builder() {
        return new RasterCalculatorBuilder();
    }

    /**
     * Same as calculate; failures only reach the log.
     */
    public void run() {
        calculate();
    }

    public void calculate() {
        // Resources close in reverse order (writer, then second, then first source), also when the
        // loop throws.
        try (RasterSource first = RasterSource.open(this.firstPath);
             RasterSource second = RasterSource.open(this.secondPath);
             TiffRasterWriter writer = TiffRasterWriter.builder()
                     .setPath(this.outputPath)
                     .setGrid(this.grid)
                     .setNoDataValue(this.nodataValue)
                     .build()) {

            // Grids
            GridDefinition firstGrid = first.getGrid();
            GridDefinition secondGrid = second.getGrid();

            // NoData values
            float firstNoData = (float) first.getNoDataValue();
            float secondNoData = (float) second.getNoDataValue();

            // When source grids match the target grid
            if (this.grid.equals(firstGrid) && this.grid.equals(secondGrid)) {
                // Cell i of the writer is read as cell i of each source, which relies on equal
                // grids sharing cell count and order.
                int total = writer.getGrid().getCellCount();
                for (int i = 0; i < total; i++) {
                    float firstValue = first.valueAt(i);
                    float secondValue = second.valueAt(i);
                    // Exact float equality against the source nodata value; a NaN nodata
                    // matches NaN cells.
                    if (isNoData(firstValue, firstNoData) || isNoData(secondValue, secondNoData)) {
                        writer.setValue(i, this.nodataValue);
                        continue;
                    }
                    float value = applyOperation(firstValue, secondValue);
                    writer.setValue(i, filterRange(value));
                }
                // Returns early so the transform setup below is skipped.
                return;
            }

            // When there is a mismatch between the grids of the source and the target
            try (CoordinateTransform firstTransform = CoordinateTransform.builder()
                    .setSourceCrs(this.grid.getCrs())
                    .setTargetCrs(firstGrid.getCrs())
                    .build();
                 CoordinateTransform secondTransform = CoordinateTransform.builder()
                         .setSourceCrs(this.grid.getCrs())
                         .setTargetCrs(secondGrid.getCrs())
                         .build()) {

                // Transforms run from the target CRS to each source CRS, so each output cell reads
                // exactly one source cell under its coordinate.
                Coordinate[] coordinates = this.grid.getCellCoordinates();
                // Output index i follows the order of getCellCoordinates, which must match the
                // writer's cell indexing.
                for (int i = 0; i < coordinates.length; i++) {
                    Coordinate coordinate = coordinates[i];

                    int firstCell = firstGrid.indexOfCoordinate(firstTransform.transform(coordinate));
                    int secondCell = secondGrid.indexOfCoordinate(secondTransform.transform(coordinate));

                    float firstValue = first.valueAt(firstCell);
                    float secondValue = second.valueAt(secondCell);
                    if (isNoData(firstValue, firstNoData) || isNoData(secondValue, secondNoData)) {
                        writer.setValue(i, this.nodataValue);
                    } else {
                        float value = applyOperation(firstValue, secondValue);
                        // Example with ADD, inputs 3 and 4, max 5: the sum 7 exceeds max, so
                        // nodataValue is written.
                        writer.setValue(i, filterRange(value));
                    }
                }
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * The switch covers all four Operation constants, so it needs no default.
     */
    private float applyOperation(float firstValue, float secondValue) {
        return switch (this.operation) {
            case DIVIDE -> divide(firstValue, secondValue);
            case MULTIPLY -> multiply(firstValue, secondValue);
            case ADD -> add(firstValue, secondValue);
            case SUBTRACT -> subtract(firstValue, secondValue);
        };
    }

    /**
     * Float division: x/0 gives plus or minus Infinity and 0/0 gives NaN rather than throwing.
     */
    private float divide(float firstValue, float secondValue) {
        return firstValue / secondValue;
    }

    private float multiply(float firstValue, float secondValue) {
        return firstValue * secondValue;
    }

    private float add(float firstValue, float secondValue) {
        return firstValue + secondValue;
    }

    private float subtract(float firstValue, float secondValue) {
        return firstValue - secondValue;
    }

    /**
     * NaN fails both comparisons and is returned unchanged; with default bounds, 1/0 = +Infinity
     * exceeds Float.MAX_VALUE and becomes nodataValue.
     */
    private float filterRange(float value) {
        if (value < this.minValue || value > this.maxValue) {
            return this.nodataValue;
        } else {
            return value;
        }
    }

    /**
     * Equality alone misses NaN because NaN != NaN; with noData NaN and value NaN the second
     * clause returns true.
     */
    private static boolean isNoData(float value, float noData) {
        return value == noData || (Float.isNaN(noData) && Float.isNaN(value));
    }
}
