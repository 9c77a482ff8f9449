/*
 * Event-thread task that copies a time-zone meridian coordinate into a HargreavesRadiationPanel's
 * longitude fields, in the form the panel's current mode uses.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.geo.CoordinateValue;

class RadiationValuesUpdater implements Runnable {
    final CoordinateValue radiation;
    final HargreavesRadiationPanel panel;
    RadiationValuesUpdater(HargreavesRadiationPanel panel, CoordinateValue coordinate) {
        this.panel = panel;
        radiation = coordinate;
    }

    @Override
    public void run() {
        if(panel.disposed)return;
        // The mode is read when the task runs, so a setMode between queueing and running decides
        // the format. Any mode other than 0 or 1 leaves the fields unchanged.
        if(panel.mode == 0) {
          // An unset coordinate clears all three fields rather than leaving stale text in them.
          if(radiation.isSet()) {
            panel.lonDegValue.resetText(radiation.getDegreesText());
            panel.lonMinValue.resetText(radiation.getMinutesText());
            panel.lonSecValue.resetText(radiation.getSecondsText());
          } else {
            panel.lonDegValue.resetText("");
            panel.lonMinValue.resetText("");
            panel.lonSecValue.resetText("");
          }
        } else if(panel.mode == 1) {
          // Decimal mode puts the whole value in the degrees field, using the same ParameterValue
          // formatting as buildControls, and blanks the minute and second fields.
          if(radiation.isSet()) {
            double degrees = radiation.getDegrees();
            ParameterValue value = new ParameterValue();
            value.setValue(degrees, 5);
            panel.lonDegValue.resetText(value.toString());
          } else {
            panel.lonDegValue.resetText("");
          }
          panel.lonMinValue.resetText("");
          panel.lonSecValue.resetText("");
        }
    }
}
