/*
 * Keeps dew point values supplied from outside in a growable container and serves them through a
 * gage lookup instead of a stored gage record.
 */
package hms.model.met.gage;

import hec.heclib.util.doubleArrayContainer;

import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.interpolation.InterpolatedGage;

class DewPointBuffer extends DewPointGage {

    final doubleArrayContainer values = new doubleArrayContainer();

    public DewPointBuffer(MetComponent dp, int gageId) {
        super(dp, gageId);
    }

    public DewPointBuffer(DewPointBuffer dp, MetComponent observer) {
        super(dp, observer);
    }
    
    /**
     * The name is ignored: each call wraps the same shared values in a new temperature-type gage.
     */
    @Override
    GageTimeSeriesSource findGage(String gageName) {
        return new InterpolatedGage(values, GageType.TEMPERATURE_GAGE, 
                getDewPointSeries());
    }
}
