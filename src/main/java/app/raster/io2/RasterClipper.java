package app.raster.io2;

import hms.grid.ByteGrid;
import hms.grid.ByteRaster;
import hms.grid.DoubleGrid;
import hms.grid.DoubleRaster;
import hms.grid.GridDefinition;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.locationtech.jts.geom.Envelope;

public class RasterClipper {

    /**
     * Returns the input unchanged when the envelope is not fully inside the grid; otherwise
     * returns a copy cropped to whole cells.
     */
    public static DoubleGrid clipRaster(DoubleGrid grid, Envelope envelope) {
        if (grid.getEnvelope().covers(envelope) == false) {
            return grid;
        }

        // Grid definition parameters
        GridDefinition gridDef = grid.getGrid();
        double dx = gridDef.getCellWidth();
        double dy = gridDef.getCellHeight();
        int columns = gridDef.getColumns();
        int rows = gridDef.getRows();
        double xOrigin = gridDef.getOriginX();
        double yOrigin = gridDef.getOriginY();

        // Clipping parameters
        int xOffset = (int) Math.floor((envelope.getMinX() - xOrigin) / dx);
        // With the usual negative cell height, maxY lands on the top row; the ceil on minY then
        // gives the bottom edge.
        int yOffset = (int) (dy < 0 ? Math.floor((envelope.getMaxY() - yOrigin) / dy) : Math.ceil((envelope.getMaxY() - yOrigin) / dy));
        // Size is capped so the window never reads past the last column or row.
        int xSize = Math.min((int) Math.ceil((envelope.getMaxX() - xOrigin) / dx) - xOffset, columns - xOffset);
        int ySize = Math.min((int) (dy < 0 ? Math.ceil((envelope.getMinY() - yOrigin) / dy) : Math.floor((envelope.getMinY() - yOrigin) / dy)) - yOffset, rows - yOffset);
        double xSubOrigin = xOrigin + (xOffset * dx);
        double ySubOrigin = yOrigin + (yOffset * dy);

        // Correct ySize and yOffset if ySize is negative
        // to account for a sign reversed cell height.
        if (ySize < 0) {
            yOffset += ySize;
            ySize *= -1;
            ySubOrigin = yOrigin + (yOffset * dy);
        }

        // Create the GridDefinition for the subset raster
        GridDefinition subGridDef = GridDefinition.builder()
                .setOriginX(xSubOrigin).setOriginY(ySubOrigin)
                .setColumns(xSize).setRows(ySize)
                .setCellWidth(dx).setCellHeight(dy)
                .setCrs(gridDef.getCrs())
                .build();

        // Use an in-memory Dataset file to clip the required rectangle
        Dataset dataset = GdalUtils.toMemoryDataset(grid);
        int bands = dataset.GetRasterCount();

        // Create DoubleRaster object (writable)
        DoubleRaster clippedRaster = DoubleRaster.create(subGridDef, bands);

        // Write data to DoubleRaster by reading with Band.ReadRaster
        for (int b = 1; b <= bands; b++) {
            Band band = dataset.GetRasterBand(b);
            double[] data = new double[xSize * ySize];

            // The window is given in pixel offsets from the dataset origin and must fit inside the
            // dataset bounds.
            band.ReadRaster(xOffset, yOffset, xSize, ySize, data);
            clippedRaster.writeBand(data, b);

            // Cleanup
            band.delete();
        }

        // Cleanup
        dataset.delete();
        // The memory dataset is already freed; the copy detaches the result from the writable
        // raster.
        return clippedRaster.copy();
    }

    /**
     * Byte variant of the DoubleGrid clip; the same offset and sign rules apply.
     */
    public static ByteGrid clipRaster(ByteGrid grid, Envelope envelope) {
        if (grid.getEnvelope().covers(envelope) == false) {
            return grid;
        }

        // Grid definition parameters
        GridDefinition gridDef = grid.getGrid();
        double dx = gridDef.getCellWidth();
        double dy = gridDef.getCellHeight();
        int columns = gridDef.getColumns();
        int rows = gridDef.getRows();
        double xOrigin = gridDef.getOriginX();
        double yOrigin = gridDef.getOriginY();

        // Clipping parameters
        int xOffset = (int) Math.floor((envelope.getMinX() - xOrigin) / dx);
        int yOffset = (int) (dy < 0 ? Math.floor((envelope.getMaxY() - yOrigin) / dy) : Math.ceil((envelope.getMaxY() - yOrigin) / dy));
        int xSize = Math.min((int) Math.ceil((envelope.getMaxX() - xOrigin) / dx) - xOffset, columns - xOffset);
        // Capped by the remaining rows, as in the double version.
        int ySize = Math.min((int) (dy < 0 ? Math.ceil((envelope.getMinY() - yOrigin) / dy) : Math.floor((envelope.getMinY() - yOrigin) / dy)) - yOffset, rows - yOffset);
        double xSubOrigin = xOrigin + (xOffset * dx);
        double ySubOrigin = yOrigin + (yOffset * dy);

        // Correct ySize and yOffset if ySize is negative
        // to account for a sign reversed cell height.
        if (ySize < 0) {
            yOffset += ySize;
            ySize *= -1;
            ySubOrigin = yOrigin + (yOffset * dy);
        }

        // Create the GridDefinition for the subset raster
        GridDefinition subGridDef = GridDefinition.builder()
                .setOriginX(xSubOrigin).setOriginY(ySubOrigin)
                .setColumns(xSize).setRows(ySize)
                .setCellWidth(dx).setCellHeight(dy)
                .setCrs(gridDef.getCrs())
                .build();

        // Use an in-memory Dataset file to clip the required rectangle
        Dataset dataset = GdalUtils.toMemoryDataset(grid);
        int bands = dataset.GetRasterCount();

        // Create ByteRaster object (writable)
        ByteRaster clippedRaster = ByteRaster.create(subGridDef, bands);

        // Write data to ByteRaster by reading with Band.ReadRaster
        for (int b = 1; b <= bands; b++) {
            Band band = dataset.GetRasterBand(b);
            byte[] data = new byte[xSize * ySize];

            // Read into a byte buffer of exactly xSize * ySize cells per band.
            band.ReadRaster(xOffset, yOffset, xSize, ySize, data);
            clippedRaster.writeBand(data, b);

            // Cleanup
            band.delete();
        }

        // Cleanup
        dataset.delete();
        return clippedRaster.copy();
    }
}
