/*
 * Defines the common read contract for raster files whose cells can be taken as double, float or
 * byte arrays, as multiband grids, as reads clipped to a box, or as a geometry of the cells
 * holding data. Every static open method goes through one builder, giving it a file path and, when
 * known, a DSS pathname pattern. The builder's build returns the concrete reader.
 */
package app.raster.io;

import hms.grid.ByteGrid;
import hms.grid.DoubleGrid;
import hms.grid.FloatGrid;
import hms.grid.GridDefinition;
import hms.model.data.entry.DataSourceFactory;

import java.io.Closeable;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

public abstract class AbstractRaster implements Closeable {
    
    static final Logger LOGGER = Logger.getLogger(AbstractRaster.class.getName());
    
    /**
     * Both are set once from the builder at construction, and subclasses read them without
     * reassigning them.
     */
    final String filePath;
    final String pathPattern;
    
    AbstractRaster(RasterFileBuilder builder) {
        filePath = builder.path;
        pathPattern = builder.dssPath;
    }

    
    private static RasterFileBuilder builder() {
        return new RasterFileBuilder();
    }
    
    public static AbstractRaster open(String path) {
        return builder().setPath(path).build();
    }
    
    public static AbstractRaster open(String path, String pathPattern) {
        return builder().setPath(path).setDssPath(pathPattern).build();
    }
    
    /**
     * Same as open(path, pathPattern), with both values taken from the data source.
     */
    public static AbstractRaster open(DataSourceFactory dataSource) {
        return builder()
                .setPath(dataSource.getFilePath())
                .setDssPath(dataSource.getDssPath())
                .build();
    }

    public abstract GridDefinition getGridDefinition();
    
    public abstract double[] readDoubleData();
    
    public abstract float[] readFloatData();
    
    public abstract byte[] readByteData();
    
    public abstract DoubleGrid toDoubleCoverage();
    
    public abstract FloatGrid toFloatCoverage();

    public abstract FloatGrid toFloatCoverage(Envelope bbox);
    
    public abstract ByteGrid toByteRaster();

    public abstract float[] readFloatsIn(Envelope bbox);
    
    public abstract byte[] readBytesIn(Envelope bbox);
    
    public abstract double getOutputNoData();
    
    public abstract Geometry toValidGeometry(int band);
    
}
