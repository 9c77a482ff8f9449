/*
 * Lists the arithmetic operations RasterCalculator applies to each pair of cell values.
 */
package app.raster.algebra;

public enum Operation {
    MULTIPLY,
    DIVIDE,
    ADD,
    SUBTRACT
}
