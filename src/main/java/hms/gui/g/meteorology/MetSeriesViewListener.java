/*
 * Subscribes to a humidity grid for a MetSeriesView. A grid name event reloads the panel's name,
 * and an interpolation event reloads its time shift from the model.
 */
package hms.gui.g.meteorology;

import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.gage.HumidityGrid;
import hms.model.met.gage.HumidityGridSubscriber;

class MetSeriesViewListener extends HumidityGridSubscriber
{
    final MetSeriesView owner;

    MetSeriesViewListener(MetSeriesView gui, HumidityGrid series)
    {
        super(series);
        this.owner = gui;
    }

    @Override
    public void onGridName(String name)
    {
        owner.panel.refreshDataName();
    }

    @Override
    public void onInterpolation(TimeShiftMethod method)
    {
        owner.panel.refreshShift();
    }
}
