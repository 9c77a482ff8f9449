/*
 * Relays model-side changes to one Hamon element into its table row: renames go through the row's
 * setter, and parameter values are copied as text.
 */
package hms.gui.evapotranspiration;

import hms.ParameterValue;
import hms.model.met.evap.EtParameterHolder;
import hms.model.met.evap.HamonEt;

class HamonRowListener extends EtParameterHolder {

    final HamonRow row;
    HamonRowListener(HamonRow row, HamonEt model) {
        super(model);
        this.row = row;
    }

    @Override
    public void onNameChanged(String name) {
            row.setName(name);
    }

    @Override
    public void onParameter(ParameterValue paramValue) {
            // Assigns the field directly, bypassing setHamonCoefficient, so no hamonCoefficient
            // property change is fired.
            row.hamonCoefficient = paramValue.toString();
    }
}
