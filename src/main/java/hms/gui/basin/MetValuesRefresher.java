/*
 * Writes a captured relay coordinate into the longitude fields of a MetStationPanel, formatted by
 * the panel's mode at run time, unless the panel is disposed. For any mode other than 0 or 1 it
 * changes nothing.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.geo.CoordinateValue;

class MetValuesRefresher implements Runnable {

    final CoordinateValue data;
    final MetStationPanel panel;

    MetValuesRefresher(MetStationPanel panel, CoordinateValue data) {
        this.panel = panel;
        this.data = data;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }

        // Mode 0 splits a valid coordinate into degrees, minutes and seconds text, and an invalid
        // coordinate empties all three fields.
        if (panel.mode == 0) {
            if (data.isValid()) {
                panel.lonDegValue.updateText(data.getDegreesText());
                panel.lonMinValue.updateText(data.getMinutesText());
                panel.lonSecValue.updateText(data.getSecondsText());
            } else {
                panel.lonDegValue.updateText("");
                panel.lonMinValue.updateText("");
                panel.lonSecValue.updateText("");
            }
        } else if (panel.mode == 1) {
            // Mode 1 puts the whole value in the degrees field, formatted with setValue(value, 5)
            // as in buildLayout, and always empties the minutes and seconds fields.
            if (data.isValid()) {
                double value = data.getValue();
                ParameterValue parameterValue = new ParameterValue();
                parameterValue.setValue(value, 5);
                panel.lonDegValue.updateText(parameterValue.toString());
            } else {
                panel.lonDegValue.updateText("");
            }

            panel.lonMinValue.updateText("");
            panel.lonSecValue.updateText("");
        }
    }
}
