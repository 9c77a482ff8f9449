/*
 * Supplies air temperature to an element from its own in-memory value array: findGage wraps that
 * array, the temperature gage type and the element's air temperature series in an
 * InterpolatedGage, whatever name is passed.
 */
package hms.model.met.temperature;

import hec.heclib.util.doubleArrayContainer;

import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.interpolation.InterpolatedGage;

class ArrayAirTemperatureElement extends GageTemperature {
    final doubleArrayContainer values;

    public ArrayAirTemperatureElement(MetComponent parent, int defaultValue) {
        super(parent, defaultValue);

        values = new doubleArrayContainer();
    }

    public ArrayAirTemperatureElement(ArrayAirTemperatureElement other, MetComponent parent) {
        super(other, parent);

        // A copy starts with an empty array; it is not filled from the values of other.
        values = new doubleArrayContainer();
    }

    @Override
    GageTimeSeriesSource findGage(String name) {
        return  new InterpolatedGage(values, GageType.TEMPERATURE_GAGE, getAirTemperatureSeries());
    }
}
