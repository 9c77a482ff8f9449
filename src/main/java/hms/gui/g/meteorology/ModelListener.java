/*
 * Forwards gridded temperature model events to ModelPanel's shared GridShiftPanel: a grid name
 * change reloads the data name, and a selection change reloads the time shift.
 */
package hms.gui.g.meteorology;

import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.temperature.GriddedTemperatureComponent;
import hms.model.met.temperature.GridWatcher;

class ModelListener extends GridWatcher {
    final ModelPanel panel;
    ModelListener( ModelPanel panel, GriddedTemperatureComponent model) { super( model); this.panel = panel; }
    @Override
    public void onGridNameChanged( String newValue) { panel.basePanel.refreshDataName(); }

    @Override
    public void onSelectionChanged( TimeShiftMethod event) { panel.basePanel.refreshShift(); }
}
