/*
 * Reads raster files that GDAL can open through one GDAL dataset, giving whole bands as double,
 * float or byte arrays, multiband grids, first-band reads clipped to a box, and a geometry of the
 * cells holding data. The grid definition comes from the dataset's geotransform and size and is
 * cached after the first call. Each read gets a Band handle, reads with the requested GDAL type so
 * GDAL converts the values, and deletes the handle. Box reads intersect the request with the grid
 * envelope and turn it into a pixel window. The geometry method scans fixed-size blocks, masks
 * no-data cells and merges the geometries of the blocks.
 */
package app.raster.io;

import hms.Bootstrap;
import hms.split.GeometryMerger;
import hms.grid.ByteGrid;
import hms.grid.ByteRaster;
import hms.grid.DoubleGrid;
import hms.grid.DoubleRaster;
import hms.grid.FloatGrid;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import app.raster.mask.MaskRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * GdalDatasetRaster reads raster files through a GDAL dataset.
 */
public class GdalDatasetRaster extends AbstractRaster {
    
    /**
     * Opened in the constructor; if it is null, getDataset tries the open again under the lock.
     */
    private volatile Dataset dataset;
    
    private volatile GridDefinition cachedGrid;


    static {
        Bootstrap.init();
    }
    
    
    GdalDatasetRaster(RasterFileBuilder builder) {
        super(builder);
        dataset = gdal.Open(filePath);
    }

    
    private Dataset getDataset() {
        Dataset current = dataset;
        if (current != null) {
            return current;
        }
        synchronized(this) {
            if (dataset == null) {
                dataset = gdal.Open(filePath);
            }
        }
        return dataset;
    }

    @Override
    public GridDefinition getGridDefinition() {
        GridDefinition grid = cachedGrid;
        if (grid != null) {
            return grid;
        }
        synchronized(this) {
            if (cachedGrid == null) {
                // A GDAL geotransform holds origin X, pixel width, row rotation, origin Y, column
                // rotation and pixel height. Indexes 2 and 4 are not read, so rotation is not
                // carried into the grid, and the cell height keeps its sign, which is negative for
                // north-up images.
                double[] geoTransform = getDataset().GetGeoTransform();
                double originX = geoTransform[0];
                double originY = geoTransform[3];
                double cellWidth = geoTransform[1];
                double cellHeight = geoTransform[5];
                int columns = getDataset().GetRasterXSize();
                int rows = getDataset().GetRasterYSize();
                String srs = getDataset().GetProjection();

                cachedGrid = GridDefinition.builder()
                        .setOriginX(originX).setOriginY(originY)
                        .setCellWidth(cellWidth).setCellHeight(cellHeight)
                        .setColumns(columns).setRows(rows)
                        .setCrs(srs)
                        .build();
            }
            return cachedGrid;
        }
    }

    @Override
    public double[] readDoubleData() {
        return readBandDouble(1);
    }

    @Override
    public float[] readFloatData() {
        return readBandFloat(1);
    }
    
    @Override
    public byte[] readByteData() {
        return readBandByte(1);
    }
    
    /**
     * The array length is width * height in int arithmetic, so the whole band must fit in one Java
     * array.
     */
    public double[] readBandDouble(int bandNumber) {
        Band band = getDataset().GetRasterBand(bandNumber);
        int width = getDataset().GetRasterXSize();
        int height = getDataset().GetRasterYSize();
        
        double[] data = new double[width * height];
        band.ReadRaster(0, 0, width, height, gdalconst.GDT_Float64, data);  // cast to double
        band.delete();
        return data;
    }
    
    public float[] readBandFloat(int bandNumber) {
        Band band = getDataset().GetRasterBand(bandNumber);
        int width = getDataset().GetRasterXSize();
        int height = getDataset().GetRasterYSize();
        
        float[] data = new float[width * height];
        // GDAL converts the band's stored type to Float32 during the read, so Float64 or wide
        // integer bands lose digits beyond float precision.
        band.ReadRaster(0, 0, width, height, gdalconst.GDT_Float32, data);
        band.delete();
        return data;
    }
    
    public byte[] readBandByte(int bandNumber) {
        Band band = getDataset().GetRasterBand(bandNumber);
        int width = getDataset().GetRasterXSize();
        int height = getDataset().GetRasterYSize();
        
        byte[] data = new byte[width * height];
        // GDAL clamps values to 0 to 255 when converting to Byte, and Java then sees them as
        // signed, so 200 reads as -56.
        band.ReadRaster(0, 0, width, height, gdalconst.GDT_Byte, data);
        band.delete();
        return data;
    }

    @Override
    public DoubleGrid toDoubleCoverage() {
        GridDefinition grid = getGridDefinition();
        int columns = grid.getColumns();
        int rows = grid.getRows();
        int bandsCount = getBandCount();
        // Every band of the raster uses the no-data value of band 1.
        DoubleRaster raster = DoubleRaster.create(grid, bandsCount, getOutputNoData());
        
        for (int bandNumber = 1; bandNumber <= bandsCount; bandNumber++) {
            Band band = getDataset().GetRasterBand(bandNumber);
            double[] data = new double[columns * rows];
            band.ReadRaster(0, 0, columns, rows, gdalconst.GDT_Float64, data);  // cast to double
            raster.writeBand(data, bandNumber);
            band.delete();
        }
        return raster.copy();
    }

    public FloatRaster toFloatRaster() {
        GridDefinition grid = getGridDefinition();
        int columns = grid.getColumns();
        int rows = grid.getRows();
        int bandsCount = getBandCount();
        FloatRaster raster = FloatRaster.create(grid, bandsCount, (float) getOutputNoData());
        
        for (int bandNumber = 1; bandNumber <= bandsCount; bandNumber++) {
            Band band = getDataset().GetRasterBand(bandNumber);
            float[] data = new float[columns * rows];
            band.ReadRaster(0, 0, columns, rows, gdalconst.GDT_Float32, data);
            raster.writeBand(data, bandNumber);
            band.delete();
        }
        return raster;
    }
    
    @Override
    public FloatGrid toFloatCoverage() {
        return toFloatRaster().copy();
    }

    @Override
    public FloatGrid toFloatCoverage(Envelope bbox) {
        // Only band 1 is read, into a one-band raster over the sub-grid of the box.
        FloatRaster raster = FloatRaster.create(getGridDefinition().subGrid(bbox), 1, (float) getOutputNoData());
        raster.writeBand(readFloatsIn(bbox), 1);
        return raster.copy();
    }
    
    @Override
    public ByteGrid toByteRaster() {
        GridDefinition grid = getGridDefinition();
        int columns = grid.getColumns();
        int rows = grid.getRows();
        int bandsCount = getBandCount();
        // The double no-data narrows through int, so NaN becomes 0 and -9999 becomes -15.
        ByteRaster raster = ByteRaster.create(grid, bandsCount, (byte) getOutputNoData());
        
        for (int bandNumber = 1; bandNumber <= bandsCount; bandNumber++) {
            Band band = getDataset().GetRasterBand(bandNumber);
            byte[] data = new byte[columns * rows];
            band.ReadRaster(0, 0, columns, rows, gdalconst.GDT_Byte, data);
            raster.writeBand(data, bandNumber);
            band.delete();
        }
        return raster.copy();
    }

    @Override
    public float[] readFloatsIn(Envelope bbox) {
        GridDefinition grid = getGridDefinition();
        GeometryFactory gf = new GeometryFactory();
        Geometry gridEnvelope = gf.toGeometry(grid.getEnvelope());
        // Clipping to the grid envelope keeps the pixel window within the raster extent.
        Envelope intersection = gf.toGeometry(bbox).intersection(gridEnvelope).getEnvelopeInternal();
        
        double cellWidth = grid.getCellWidth();
        double cellHeight = grid.getCellHeight();
        int colSize = grid.getColumns();
        int rowSize = grid.getRows();
        double x = grid.getOriginX();
        double y = grid.getOriginY();
        
        // obtain nearest upper-left cell at minx and maxy
        int xBegin = (int) Math.floor((intersection.getMinX() - x) / cellWidth);
        int yBegin = (int) (cellHeight < 0 ? Math.floor((intersection.getMaxY() - y) / cellHeight) : Math.ceil((intersection.getMaxY() - y) / cellHeight));
        // Worked case: origin (1000, 5000), cells 10 by -10, 100 by 100 grid, box x 1025 to 1055
        // and y 4930 to 4975. That gives xBegin floor(2.5) = 2, yBegin floor(2.5) = 2, xLen
        // ceil(5.5) - 2 = 4 and yLen ceil(7) - 2 = 5, so columns 2 to 5 and rows 2 to 6 are read.
        int xLen = Math.min((int) Math.ceil((intersection.getMaxX() - x) / cellWidth) - xBegin, colSize - xBegin);
        int yLen = Math.min((int) (cellHeight < 0 ? Math.ceil((intersection.getMinY() - y) / cellHeight) : Math.floor((intersection.getMinY() - y) / cellHeight)) - yBegin, rowSize - yBegin);
        
        // flip a negative row span
        if (yLen < 0) {
            // With a positive cell height the ceil and floor roles give a negative length. For
            // origin y 5000, cell height 10 and box y 5030 to 5075, yBegin = ceil(7.5) = 8 and
            // yLen = 3 - 8 = -5, which flips to rows 3 to 7.
            yBegin += yLen;
            yLen *= -1;
        }
        
        // The values come back row-major, xLen per row, from band 1 only.
        Band band = dataset.GetRasterBand(1);
        float[] data = new float[xLen * yLen];
        band.ReadRaster(xBegin, yBegin, xLen, yLen, gdalconst.GDT_Float32, data);
        band.delete();
        return data;
    }
    
    @Override
    public byte[] readBytesIn(Envelope bbox) {
        GridDefinition grid = getGridDefinition();
        GeometryFactory gf = new GeometryFactory();
        Geometry gridEnvelope = gf.toGeometry(grid.getEnvelope());
        Envelope intersection = gf.toGeometry(bbox).intersection(gridEnvelope).getEnvelopeInternal();

        double cellWidth = grid.getCellWidth();
        double cellHeight = grid.getCellHeight();
        int colSize = grid.getColumns();
        int rowSize = grid.getRows();
        double x = grid.getOriginX();
        double y = grid.getOriginY();

        // obtain nearest upper-left cell at minx and maxy
        int xBegin = (int) Math.floor((intersection.getMinX() - x) / cellWidth);
        // Same window arithmetic as readFloatsIn; see the worked cases there.
        int yBegin = (int) (cellHeight < 0 ? Math.floor((intersection.getMaxY() - y) / cellHeight) : Math.ceil((intersection.getMaxY() - y) / cellHeight));
        int xLen = Math.min((int) Math.ceil((intersection.getMaxX() - x) / cellWidth) - xBegin, colSize - xBegin);
        int yLen = Math.min((int) (cellHeight < 0 ? Math.ceil((intersection.getMinY() - y) / cellHeight) : Math.floor((intersection.getMinY() - y) / cellHeight)) - yBegin, rowSize - yBegin);

        // flip a negative row span
        if (yLen < 0) {
            yBegin += yLen;
            yLen *= -1;
        }
        
        Band band = dataset.GetRasterBand(1);
        byte[] data = new byte[xLen * yLen];
        band.ReadRaster(xBegin, yBegin, xLen, yLen, gdalconst.GDT_Byte, data);
        band.delete();
        return data;
    }

    public int getBandCount() {
        return getDataset().GetRasterCount();
    }
    
    /**
     * @return the no-data value of the first band, or NaN if none is set
     */
    @Override
    public double getOutputNoData() {
        // Only band 1 is queried, so masks built for any band in toValidGeometry compare against
        // this value.
        Band band = getDataset().GetRasterBand(1);
        Double[] ret = new Double[1];
        band.GetNoDataValue(ret);
        band.delete();
        return ret[0] == null ? Double.NaN : ret[0];
    }

    /**
     * Creates the geometry of the cells holding data in a given band,
     * merged from the geometries of its blocks.
     * @param band band number
     * @return merged geometry of the cells with data at the given band
     */
    @Override
    public Geometry toValidGeometry(int band) {
        Band gdalBand = this.dataset.GetRasterBand(band);
        // GDAL's natural block size, raised to at least 256 in each direction; a striped file with
        // 1000-column by 1-row blocks gives 1000 by 256.
        final int blockWidth = Math.max(gdalBand.GetBlockXSize(), 256);
        final int blockHeight = Math.max(gdalBand.GetBlockYSize(), 256);
        
        double[] geoTransform = getDataset().GetGeoTransform();
        double originX = geoTransform[0];
        double originY = geoTransform[3];
        double cellWidth = geoTransform[1];
        double cellHeight = geoTransform[5];
        int width = getDataset().GetRasterXSize();
        int height = getDataset().GetRasterYSize();
        String crs = getDataset().GetProjection();
        
        // Ceiling division: 1000 rows with 256-row blocks give 4 block rows, the last one 1000 -
        // 768 = 232 rows tall.
        int blockColumns = (int) Math.ceil((double) width / blockWidth);
        int blockRows = (int) Math.ceil((double) height / blockHeight);
        List<Geometry> geometries = new ArrayList<>();
        // One buffer sized for a full block is reused for every block.
        double[] data = new double[blockWidth * blockHeight];
        
        int x, y, w, h;
        for (int col = 0; col < blockColumns; col++) {
            for (int row = 0; row < blockRows; row++) {
                x = col * blockWidth;
                y = row * blockHeight;
                
                w = (x + blockWidth) < width ? blockWidth : width - x;
                h = (y + blockHeight) < height ? blockHeight : height - y;

                gdalBand.ReadRaster(x, y, w, h, gdalconst.GDT_Float64, data);
                // Each block's grid origin is the raster origin shifted by the block's pixel
                // offset times the cell size, so with a negative cell height, lower blocks get
                // smaller origin Y.
                var grid = GridDefinition.builder()
                        .setOriginX(originX + (x * cellWidth)).setOriginY(originY + (y * cellHeight))
                        .setCellWidth(cellWidth).setCellHeight(cellHeight)
                        .setColumns(w).setRows(h)
                        .setCrs(crs)
                        .build();

                // The mask marks cells with data as 1 and no-data cells as 0, and the region turns
                // the marked cells into that block's geometry.
                var region = MaskRegion.builder()
                        .setGrid(grid)
                        .setMask(nodataMask(data))
                        .build();
                geometries.add( region.toGeometry() );
            }
        }
        gdalBand.delete();
        // The block geometries are merged into one only after every block has been read.
        return GeometryMerger.create().merge(geometries);
    }
    
    private byte[] nodataMask(double[] data) {
        // An exact equality test; a NaN nodata value matches cells that are NaN.
        double nodata = getOutputNoData();
        // NaN never equals itself, so it needs its own check.
        boolean nodataIsNaN = Double.isNaN(nodata);
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) ((data[i] == nodata || (nodataIsNaN && Double.isNaN(data[i]))) ? 0 : 1);
        }
        return bytes;
    }

    @Override
    public void close() {
        // Deletes the native dataset if one is held.
        Optional.ofNullable(dataset).ifPresent(Dataset::delete);
    }

}
