/*
 * Supplies the value spread of a single-band raster, opened once with GDAL for its statistics and
 * again through AbstractRaster for its cells; all three queries ignore the type argument. The
 * constructor reads the first band's nodata value and computes exact statistics, which getMinimum
 * and getMaximum later read from the band. getValues drops nodata cells and passes the rest to
 * JenksBreaks.sampleSorted.
 */
package hms.stats.spatial;

import app.raster.io.AbstractRaster;
import hms.cache.SpatialValueSource;
import hms.hydro.raster.flow.JenksBreaks;
import hms.model.data.SpatialVariableType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;

public class RasterSpatialSource implements SpatialValueSource, AutoCloseable {
    private static final Logger LOG = Logger.getLogger(
            RasterSpatialSource.class.getName());
    private final Dataset dataset;
    private final Band band;
    private final Double noDataValue;
    private final String path;

    public RasterSpatialSource(String path) {
        this.path = path;
        this.dataset = gdal.Open(path);
        this.band = dataset.GetRasterBand(1);
        Double[] nodata = {Double.NaN};
        band.GetNoDataValue(nodata);
        this.noDataValue = nodata[0]; // only the first band is used
        // Exact statistics (approx false); the four output arrays are discarded because only the
        // band's stored minimum and maximum are read later.
        band.ComputeStatistics(false, new double[1], new double[1], new double[1], new double[1]);
    }

    @Override
    public float[] getValues(SpatialVariableType type) {
        try (AbstractRaster raster = AbstractRaster.open(path)) {
            float[] values = raster.readFloatData();
            List<Float> filtered = new ArrayList<>();
            for (float val : values) {
                // With no nodata value every cell is kept. Float.compare is used instead of != so
                // that a NaN nodata value still matches NaN cells, since Float.compare(NaN, NaN)
                // is 0.
                if ((noDataValue == null) ||
                        (Float.compare(val, noDataValue.floatValue()) != 0)) {
                    filtered.add(val);
                }
            }
            float[] result = new float[filtered.size()];
            for (int i = 0; i < filtered.size(); i++) {
                result[i] = filtered.get(i);
            }
            return JenksBreaks.sampleSorted(result);
        } catch (IOException ioe) {
            LOG.warning(ioe.getMessage());
            // The IOException is logged and replaced by an unchecked exception naming the path.
            throw new IllegalStateException("Could not read: " + path);
        }
    }

    @Override
    public float getMinimum(SpatialVariableType type) {
        //noinspection UnnecessaryBoxing
        Double[] range = {Double.NaN}; //NOSONAR
        band.GetMinimum(range);
        return range[0].floatValue();
    }

    @Override
    public float getMaximum(SpatialVariableType type) {
        //noinspection UnnecessaryBoxing
        Double[] range = {Double.NaN}; //NOSONAR
        band.GetMaximum(range);
        return range[0].floatValue();
    }

    @Override
    public void close() throws Exception {
        dataset.delete(); //NOSONAR autoCloseable
        band.delete(); //NOSONAR autoCloseable
    }
}
