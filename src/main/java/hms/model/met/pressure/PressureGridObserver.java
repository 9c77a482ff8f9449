package hms.model.met.pressure;

import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.MetMethod;

/**
 * A base class for listening for changes to a Pressure Grid.
 */
public class PressureGridObserver extends MetMethod {
    /**
     * Setup an Observer on the specified target.
     */
    public PressureGridObserver(PressureGridController controller) {
        // Registers with the controller as a MetMethod, which is how getPressureListeners finds
        // it.
        super(controller);
    }


    /**
     * Notification that the data grid used by the PressureGridController has changed.
     */
    public void onNameChanged(String name) {
    }


    /**
     * Notification that the time shift that converts the HecTime to a grid time step has been changed.
     */
    public void onSourceChanged(TimeShiftMethod method) {
    }
}
