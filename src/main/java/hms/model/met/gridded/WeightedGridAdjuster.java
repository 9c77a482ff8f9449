/*
 * Scales each cell of a FloatGrid by a per-cell weight computed once from a spatial distribution
 * raster. The constructor takes the builder's grid definition, width, height and raster file name
 * and computes one weight per cell. For each cell, it transforms a point of the cell and the
 * matching point of the grid translated by the width and height into the raster's coordinate
 * system, and the ratio of the raster values at the two points becomes the weight. Cells that
 * cannot be sampled keep weight 1, and failures produce a warning instead of an exception. adjust
 * then multiplies every non-no-data value of band 1 by its cell's weight into a new grid.
 */
package hms.model.met.gridded;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.transform.CoordinateTransform;
import hms.grid.FloatGrid;
import hms.grid.GridDefinition;
import app.raster.io.RasterSource;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Coordinate;

/**
 * Weights grids according to a distribution in a spatial data raster.
 */
public class WeightedGridAdjuster implements SpatialAdjuster {
    private static final Logger LOGGER = Logger.getLogger(WeightedGridAdjuster.class.getName());
    private final String name;
    private final GridDefinition grid;
    private final Quantity<Length> cellWidth;
    private final Quantity<Length> cellHeight;
    private final float[] weights;
    /**
     * Starts true; the only write is disable, which sets it false, so the switch cannot be turned
     * back on.
     */
    private final AtomicBoolean enabled = new AtomicBoolean(true);

    WeightedGridAdjuster(WeightedGridAdjusterBuilder builder) {
        name = builder.name;
        grid = builder.grid;
        cellWidth = builder.width;
        cellHeight = builder.height;
        // Holds one weight per cell, in the same order as the cell coordinates; the initial 1
        // means a cell left unsampled passes through adjust unchanged.
        weights = new float[grid.getColumns() * grid.getRows()];
        Arrays.fill(weights, 1.0f);

        // Runs in the constructor, so the raster is opened and read when the builder's build is
        // called, not when adjust runs.
        computeWeights();
    }

    /**
     * @return a new {@link WeightedGridAdjusterBuilder}
     */
    static WeightedGridAdjusterBuilder builder() {
        return new WeightedGridAdjusterBuilder();
    }

    private void computeWeights() {
        // Index i of both coordinate arrays refers to the same cell, which is how the loop pairs
        // each cell's point with its translated point.
        GridDefinition halfCellGrid = grid.translate(cellWidth, cellHeight);
        Coordinate[] coordinates = grid.getCellCoordinates();
        Coordinate[] halfCellCoordinates = halfCellGrid.getCellCoordinates();

        try (RasterSource spatialDist = RasterSource.open(name)) {
            GridDefinition distributionGrid = spatialDist.getGrid();
            String distributionCrs = distributionGrid.getCrs();
            double noData = spatialDist.getNoDataValue();

            boolean missingElement = false;
            try (CoordinateTransform transform = CoordinateTransform.builder().from(grid.getCrs()).to(distributionCrs).build()) {
                for (int index = 0; index < weights.length; index++) {
                    // Points are converted from the grid's coordinate system to the raster's
                    // before looking up the raster cell, so the two rasters may use different
                    // systems.
                    int mainIndex = distributionGrid.indexOf(transform.transform(coordinates[index]));
                    int fractionIndex = distributionGrid.indexOf(transform.transform(halfCellCoordinates[index]));

                    // If either point falls outside the raster, the cell keeps weight 1; the flag
                    // produces one warning after the loop, however many cells are skipped.
                    if (!distributionGrid.isValidIndex(mainIndex) || !distributionGrid.isValidIndex(fractionIndex)) {
                        missingElement = true;
                        continue;
                    }

                    float fullValue = spatialDist.valueAt(mainIndex);
                    float fractionValue = spatialDist.valueAt(fractionIndex);

                    // A no-data value at either point also leaves the weight at 1.
                    if (fullValue != noData && fractionValue != noData && fullValue != 0.0f) {
                        // For a full value of 4 and a shifted value of 2 the weight is 0.5; a full
                        // value of zero keeps weight 1.
                        weights[index] = fractionValue / fullValue;
                    }
                }
            }
            if (missingElement) {
                ErrorProcessor.notifyError(20145, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        } catch (Exception ex) {
            // Any failure opening or reading the raster is logged and reported, leaving the weights
            // computed so far and the rest at 1.
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            ErrorProcessor.notifyError(20145, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
    }

    @Override
    public FloatGrid adjust(FloatGrid gridData) {
        // Only band 1 is read, and values are indexed against weights, so the input must have the
        // same cell count as the grid the adjuster was built for.
        float[] values = gridData.getBand(1);
        float nodata = gridData.getNoDataValue();
        float[] adjusted = new float[values.length];
        Arrays.fill(adjusted, nodata);

        for (int index = 0; index < values.length; index++) {
            float value = values[index];

            // No-data cells stay no-data in the output; a value of 10 with weight 0.5 becomes 5.
            if (value != nodata) {
                adjusted[index] = weights[index] * value;
            }
        }

        // The result is a new single-band grid with the input's definition and no-data value, and
        // the input array is left as it was.
        return FloatGrid.builder()
                .setGrid(gridData.getGrid())
                .setNoDataValue(gridData.getNoDataValue())
                .setData(adjusted)
                .setBands(1)
                .build();
    }

    @Override
    public void disable() {
        enabled.set(false);
    }

    @Override
    public boolean isEnabled() {
        return enabled.get();
    }
}
