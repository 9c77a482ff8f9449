/*
 * Every handler here has an empty body, so each callback does nothing unless a subclass overrides
 * it. The GriddedPrecipComponent is only handed on to the PrecipMethodHandler constructor.
 */
package hms.model.met.gridded;

import hms.ParameterValue;
import hms.model.data.timeshift.TimeShiftMethod;

public class ComputerEventAdapter extends PrecipMethodHandler {


    public ComputerEventAdapter(GriddedPrecipComponent computer) {
        super(computer);
    }

    public void onBasinChanged(String newBasin) {
    }

    public void onGridChanged(TimeShiftMethod newGrid) {
    }

    public void onFlagChanged(boolean newFlag) {
    }

    public void onQuantityChanged(ParameterValue param) {
    }

    public void onResultChanged(ParameterValue value) {
    }

    public void onLabelChanged(String newName) {
    }

}
