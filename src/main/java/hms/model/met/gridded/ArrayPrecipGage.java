/*
 * Supplies subbasin precipitation from an in-memory container of doubles rather than a stored
 * record. SwitchableMetGage writes into values, findGage wraps the container as an interpolated
 * precipitation gage over the incremental series, and loadGageData hands out a copy. The path,
 * time window and keepRecord arguments do not affect any result here.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import hms.model.data.DataContext;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.SubbasinMet;
import hms.model.met.interpolation.InterpolatedGage;

/**
 * Precipitation whose values are held in an array that is filled through the SwitchableMetGage.
 */
class ArrayPrecipGage extends SpecifiedAveragePrecip {

    final doubleArrayContainer values = new doubleArrayContainer();

    public ArrayPrecipGage(SubbasinMet owner, int decimals, DataContext context) {
        super(decimals, owner, context);
    }

    /**
     * The copy starts with its own new, empty values container, because the field initializer runs
     * after the super call.
     */
    public ArrayPrecipGage(ArrayPrecipGage other, SubbasinMet owner, DataContext context) {
        super(other, owner, context);
    }

    @Override
    GageTimeSeriesSource findGage(boolean keepRecord) {
        return new InterpolatedGage(values, GageType.PRECIP_GAGE, getIncrementalSeries());
    }

    @Override
    double[] loadGageData(String path, HecTime start, HecTime end, boolean keepRecord) {

        // return a copy of the stored values
        double[] returnValue = new double[values.length];

        // Only the first values.length entries of the backing array are copied, so callers may
        // change the returned array without affecting the container.
        System.arraycopy(values.array, 0, returnValue, 0, returnValue.length);

        return returnValue;
    }

    @Override
    void resetSeries(String path) {
    }

}
