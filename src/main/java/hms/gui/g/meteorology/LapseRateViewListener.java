/*
 * Observes a pressure grid controller for a LapseRateMetView. A name change reloads the panel's
 * grid name, and a source change reloads its time shift from the model, not from the passed
 * method.
 */
package hms.gui.g.meteorology;

import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.pressure.PressureGridController;
import hms.model.met.pressure.PressureGridObserver;

class LapseRateViewListener extends PressureGridObserver
{
    final LapseRateMetView owner;

    LapseRateViewListener(LapseRateMetView gui, PressureGridController model)
    {
        super(model);
        this.owner = gui;
    }

    @Override
    public void onNameChanged(String name)
    {
        owner.panel.refreshDataName();
    }

    @Override
    public void onSourceChanged(TimeShiftMethod method)
    {
        owner.panel.refreshShift();
    }
}
