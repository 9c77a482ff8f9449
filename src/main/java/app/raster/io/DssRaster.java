/*
 * Reads gridded data from a DSS file, treating each DSS pathname matched by a pattern as one band,
 * numbered from one in catalog order. A pattern containing '*' is expanded once through the DSS
 * catalog; any other pattern is used as the single pathname. The grid definition is built from the
 * first pathname's grid info and cached. The float data of the most recently read band is cached
 * too, and the double and byte reads and the full-raster grids are all built from that per-band
 * float read.
 */
package app.raster.io;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDssCatalog;
import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;

import hms.geo.GeometryUtil;
import hms.Strings;
import hms.grid.ByteGrid;
import hms.grid.ByteRaster;
import hms.grid.DoubleGrid;
import hms.grid.DoubleRaster;
import hms.grid.FloatGrid;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/**
 * DssRaster reads raster coverage from a DSS file.
 */
public class DssRaster extends AbstractRaster implements RasterSource {

    private static final Logger DSS_LOGGER = Logger.getLogger(DssRaster.class.getName());

    /**
     * One GriddedData is shared by every read, and each read sets its pathname first, so it holds
     * whichever pathname was set last.
     */
    private final GriddedData griddedData = new GriddedData();
    
    /**
     * Read once without the lock and built inside it; volatile makes a grid built by one thread
     * visible to the others.
     */
    private volatile GridDefinition cachedGrid;
    
    /**
     * Resolved lazily; an empty array counts as unresolved, so the lookup runs again on the next
     * call.
     */
    private volatile String[] pathnames;

    /**
     * Zero means nothing is cached, and since bands start at one it never matches a requested
     * band.
     */
    private int currentBand;
    private float[] currentBandData;


    DssRaster(RasterFileBuilder builder) {
        super(builder);
        griddedData.setDSSFileName(filePath);
    }

    
    public static DssRaster openDss(String dssPath, String pathPattern) {
        // The cast succeeds only when the builder returns a DssRaster for this path; otherwise a
        // ClassCastException is thrown.
        return (DssRaster) open(dssPath, pathPattern);
    }

    private String[] resolvePathnames() {
        String[] paths = pathnames;
        // This is the fast path without the lock, and the checks are repeated inside it because
        // another thread may have resolved the list meanwhile.
        if (paths != null && paths.length > 0) {
            return paths;
        }
        synchronized(this) {
            if (pathnames == null || pathnames.length == 0) {
                // The default DSS file name is a static setting, so it is set right before each
                // catalog lookup that depends on it.
                if (pathPattern.contains("*")) {
                    HecDSSFileAccess.setDefaultDSSFileName(filePath);
                    pathnames = new HecDssCatalog().getCatalog(true, pathPattern);
                } else {
                    pathnames = new String[] { pathPattern };
                }
            }
            return pathnames;
        }
    }
    
    @Override
    public GridDefinition getGridDefinition() {
        GridDefinition grid = cachedGrid;
        if (grid != null) {
            return grid;
        }
        synchronized(this) {
            if (cachedGrid == null) {
                griddedData.setPathname(resolvePathnames()[0]);
                GridInfo info = griddedData.retrieveGriddedData();
                final String srs;
                if (Strings.isUndefined(info)) {
                    srs = GeometryUtil.defaultCrs();
                } else {
                    srs = Strings.toCrs(info.getSpatialReferenceSystem());
                }
                final float cellSize = info.getCellSize(); // assumes square cells (cellWidth=cellHeight)
                final int columns = info.getNumberOfCellsX();
                final int rows = info.getNumberOfCellsY();
                // Grid info gives the lower-left cell index in cell units, so it is scaled by the
                // cell size; for example, index 100 with cell size 2000 gives originX 200000.
                final double originX = info.getLowerLeftCellX() * cellSize;
                final double originY = info.getLowerLeftCellY() * cellSize;
                
                cachedGrid = GridDefinition.builder()
                        .setOriginX(originX).setOriginY(originY)
                        .setCellWidth(cellSize).setCellHeight(cellSize)
                        .setColumns(columns).setRows(rows)
                        .setCrs(srs)
                        .build();
            }
            return cachedGrid;
        }
    }

    @Override
    public GridDefinition getGrid() {
        return getGridDefinition();
    }

    @Override
    public String getSourcePath() {
        return griddedData.DSSFileName();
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
     * @param bandNumber band number (one-based)
     * @return an array of the cell values at the given band in the coverage
     */
    public double[] readBandDouble(int bandNumber) {
        float[] data = readBandFloat(bandNumber);
        
        double[] doubles = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            doubles[i] = data[i];
        }
        return doubles;
    }
    
    /**
     * @param bandNumber band number (one-based)
     * @return an array of the cell values at the given band in the coverage
     */
    public float[] readBandFloat(int bandNumber) {
        // The band count comes from the resolved pathnames, so with three pathnames only bands 1
        // to 3 pass.
        if (bandNumber < 1 || bandNumber > resolvePathnames().length) {
            throw new IllegalStateException("Band out of bounds");
        }
        // Only the last band read is cached, so alternating between two bands reads from the file
        // each time. This check runs inside the lock.
        synchronized (this) {
            if (currentBand == bandNumber) {
                return currentBandData;
            }
            String path = resolvePathnames()[bandNumber - 1];
            griddedData.setPathname(path);
            
            var data = new GridData();
            int[] status = new int[1];
            griddedData.retrieveGriddedData(true, data, status);
            // A nonzero status is only logged, and the data held by GridData is still cached and
            // returned.
            if (status[0] != 0) {
                DSS_LOGGER.log(Level.WARNING, String.format("DSS grid retrieve status: %s", status[0]));
            }

            // Repeated calls for one band return this same array instance.
            currentBandData = data.getData();
            currentBand = bandNumber;
            return currentBandData;
        }
    }
    
    public byte[] readBandByte(int bandNumber) {
        float[] data = readBandFloat(bandNumber);

        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Cells equal to the no-data value, compared as float, become Byte.MIN_VALUE. Other
            // cells are narrowed through int and keep the low eight bits, so 300.7 becomes 44.
            bytes[i] = data[i] == (float) getNoDataValue() ? Byte.MIN_VALUE : (byte) data[i];
        }
        return bytes;
    }

    @Override
    public DoubleGrid toDoubleCoverage() {
        final GridDefinition grid = getGridDefinition();
        final int bandsCount = getBandCount();
        DoubleRaster raster = DoubleRaster.create(grid, bandsCount, (float) getOutputNoData());
        
        // Each band read replaces the cached band, so after this loop the last band stays cached.
        for (int bandNumber = 1; bandNumber <= resolvePathnames().length; bandNumber++) {
            double[] bandData = readBandDouble(bandNumber);
            raster.writeBand(bandData, bandNumber);
        }
        return raster.copy();
    }

    public FloatRaster toFloatRaster() {
        final GridDefinition grid = getGridDefinition();
        final int bandsCount = getBandCount();
        FloatRaster raster = FloatRaster.create(grid, bandsCount, (float) getOutputNoData());
        
        for (int bandNumber = 1; bandNumber <= resolvePathnames().length; bandNumber++) {
            float[] bandData = readBandFloat(bandNumber);
            raster.writeBand(bandData, bandNumber);
        }
        return raster;
    }
    
    @Override
    public FloatGrid toFloatCoverage() {
        return toFloatRaster().copy();
    }

    @Override
    public FloatGrid toFloatCoverage(Envelope bbox) {
        throw new IllegalArgumentException("Not implemented");
    }
    
    @Override
    public ByteGrid toByteRaster() {
        final GridDefinition grid = getGridDefinition();
        final int bandsCount = getBandCount();
        // Byte.MIN_VALUE is the fill because readBandByte maps no-data cells to it.
        ByteRaster raster = ByteRaster.create(grid, bandsCount, Byte.MIN_VALUE);
        
        for (int bandNumber = 1; bandNumber <= resolvePathnames().length; bandNumber++) {
            byte[] bandData = readBandByte(bandNumber);
            raster.writeBand(bandData, bandNumber);
        }
        return raster.copy();
    }

    @Override
    public float[] readFloatsIn(Envelope bbox) {
        throw new IllegalArgumentException("Not implemented");
    }
    
    @Override
    public byte[] readBytesIn(Envelope bbox) {
        throw new IllegalArgumentException("Not implemented");
    }
    
    @Override
    public double getOutputNoData() {
        // The same constant is returned as both input and output no-data, so the byte mapping and
        // the raster fills agree.
        return -3.4028234663852886E38;
    }
    
    @Override
    public double getNoDataValue() {
        return -3.4028234663852886E38;
    }
    
    @Override
    public double getMaxValue() {
        // Each resolved pathname is read, and the largest band maximum is returned.
        double max = -Double.MAX_VALUE;
        // Grid info is retrieved per pathname outside the band cache and lock. An empty list
        // returns -Double.MAX_VALUE.
        for (String path : resolvePathnames()) {
            griddedData.setPathname(path);
            GridInfo info = griddedData.retrieveGriddedData();
            max = Math.max(max, info.getMaxValue());
        }
        return max;
    }

    public int getBandCount() {
        return resolvePathnames().length;
    }

    @Override
    public Geometry toValidGeometry(int bandNumber) {
        throw new IllegalArgumentException("Not implemented");
    }

    /**
     * @param band the band number (one-based)
     * @param cell the raster cell index
     * @return the value at the given grid cell
     */
    @Override
    public float valueAt(int band, int cell) {
        return readBandFloat(band)[cell];
    }

    @Override
    public void close() throws IOException {
        griddedData.close();
        // Resetting the band makes the next read miss the cache.
        currentBand = 0;
        currentBandData = null;
    }

}
