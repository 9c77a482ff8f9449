package app.raster.io;

import hms.grid.GridDefinition;

import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * GdalTiffRaster reads an ASCII grid or GeoTIFF file through GDAL
 * block by block.
 */
class GdalTiffRaster extends AbstractBlockRaster implements RasterSource, AutoCloseable {

    /**
     * @param path path name of the raster dataset
     */
    GdalTiffRaster(String path) {
        this(path, 1);
    }
    
    GdalTiffRaster(String path, int band) {
        dataset = gdal.Open(path, gdalconstConstants.GA_ReadOnly);
        this.band = dataset.GetRasterBand(band);

        double[] geoTransform = dataset.GetGeoTransform();

        // GDAL's origin is the outer corner of the upper-left cell, and cellHeight from element 5
        // is usually negative.
        originX = geoTransform[0];  // top-left coordinates of upper-left corner cell
        originY = geoTransform[3];
        cellWidth = geoTransform[1];
        cellHeight = geoTransform[5];

        width = dataset.GetRasterXSize();
        height = dataset.GetRasterYSize();

        projection = dataset.GetProjection();

        grid = GridDefinition.builder()
                .setOriginX(originX).setOriginY(originY)
                .setCellWidth(cellWidth).setCellHeight(cellHeight)
                .setColumns(width).setRows(height)
                .setCrs(projection)
                .build();

        computeBlockSize();
        // Block 0 is loaded at once so that blockGrid is never null in valueAt.
        loadBlock(0);
    }


    /**
     * Gets the value at a given index.
     * @param band band number (one-based)
     * @param cell raster cell index
     * @return value at the given raster cell and band number
     */
    @Override
    public float valueAt(int band, int cell) {
        var coord = grid.getCellCoordinate(cell);

        // Reading only needs a reload; nothing is written back, unlike TiffRasterWriter.
        if (bandIndex != band || !blockGrid.contains(coord)) {
            // band or block changed
            selectBand(band);
            loadBlock(cell);
        }

        int index = blockGrid.indexOf(coord);
        return blockData[index];
    }

    /**
     * Gets the maximum value for the single-band raster.
     * @return the maximum value
     */
    @Override
    public double getMaxValue() {
        double[] extremes = new double[2];
        // ComputeRasterMinMax fills the array as min then max; only band 1 is used unless another
        // band was selected.
        band.ComputeRasterMinMax(extremes);
        return extremes[1];  // max value
    }

}
