/*
 * Gage-style pressure series whose values live in an in-memory double container, filled through
 * the interpolated element's setValue and clearAt. findGage exposes that container as an
 * interpolated air-pressure gage.
 */
package hms.model.met.pressure;

import hec.heclib.util.doubleArrayContainer;

import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.interpolation.InterpolatedGage;

class PressureArrayElement extends GagePressureMethod {
    final doubleArrayContainer values;


    PressureArrayElement(MetComponent component, int count) {
        super(component, count);
        values = new doubleArrayContainer();
    }


    PressureArrayElement(PressureArrayElement source, MetComponent component) {
        super(source, component);
        // The copy starts with an empty container rather than the source's values.
        values = new doubleArrayContainer();
    }


    @Override
    GageTimeSeriesSource findGage(String name) {
        // The name argument is ignored; each call wraps the same value container and series in a
        // new gage.
        GageTimeSeriesSource gage = new InterpolatedGage(values, GageType.AIR_PRESSURE, getSeries());

        return gage;
    }
}
