/*
 * Observes a dew point grid method for a MetRecordView. A grid name change reloads the panel's
 * name, and a selection change reloads its time shift from the model, ignoring the passed method.
 */
package hms.gui.g.meteorology;

import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.gage.DewPointGridMethod;
import hms.model.met.gage.DewPointGridObserver;

class MetRecordViewListener extends DewPointGridObserver
{
    final MetRecordView owner;

    MetRecordViewListener(MetRecordView gui, DewPointGridMethod series)
    {
        super(series);
        this.owner = gui;
    }

    @Override
    public void onGridNameChanged(String name)
    {
        owner.panel.refreshDataName();
    }

    @Override
    public void onGridSelectionChanged(TimeShiftMethod method)
    {
        owner.panel.refreshShift();
    }
}
