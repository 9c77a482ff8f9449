/*
 * Observes a longwave grid method for a RadiationMetView. A grid name change reloads the panel's
 * name, and a time shift change reloads the shift from the model rather than from the passed
 * method.
 */
package hms.gui.g.meteorology;

import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.radiation.longwave.LongwaveGridMethod;
import hms.model.met.radiation.longwave.LongwaveRadiationListener;

class RadiationViewListener extends LongwaveRadiationListener
{
    final RadiationMetView owner;

    RadiationViewListener(RadiationMetView gui, LongwaveGridMethod model)
    {
        super(model);
        this.owner = gui;
    }

    @Override
    public void gridNameChanged(String name)
    {
        owner.panel.refreshDataName();
    }

    @Override
    public void timeShiftChanged(TimeShiftMethod method)
    {
        owner.panel.refreshShift();
    }
}
