package hms.model.data;

import hec.heclib.dss.DssDataType;

/**
 * The store a subbasin transform writes into when its basin uses the extended store. It keeps
 * the values and the writing of a {@link SimulationTimeSeries}.
 */
public class ExtendedSimulationTimeSeries extends SimulationTimeSeries {

    public ExtendedSimulationTimeSeries(DssDataType type, int unitSystem, UnitConversion unitConversion) {
        super(type, unitSystem, unitConversion);
    }
}
