/*
 * Forwards shortwave model events to RadiationPanel2's shared GridShiftPanel: a name change
 * reloads the data name, and an event change reloads the time shift.
 */
package hms.gui.g.meteorology;

import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.met.radiation.shortwave.ShortwaveAdapter;
import hms.model.met.radiation.shortwave.ShortwaveComponent;

class RadiationListener extends ShortwaveAdapter {
    final RadiationPanel2 panel;
    RadiationListener( RadiationPanel2 panel, ShortwaveComponent model) {
        super( model); this.panel = panel;
    }

    @Override
    public void onNameChanged( String newValue) { panel.basePanel.refreshDataName(); }

    @Override
    public void onEventChanged( TimeShiftMethod event) { panel.basePanel.refreshShift(); }
}
