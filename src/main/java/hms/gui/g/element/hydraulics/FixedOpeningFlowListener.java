/*
 * Listens to a fixed-opening gate control and, whenever applyParameters runs, makes the panel
 * reread the opening from the control; the value passed in is not used.
 */
package hms.gui.g.element.hydraulics;

import hms.ParameterValue;
import hms.model.basin.hydraulics.FixedOpeningGateControl;
import hms.model.basin.hydraulics.GateFlowListener;

class FixedOpeningFlowListener extends GateFlowListener {

    final FixedOpeningGatePanel panel;

    FixedOpeningFlowListener(FixedOpeningGatePanel panel,
            FixedOpeningGateControl control) {
        super(control);
        this.panel = panel;
    }

    @Override
    public void applyParameters(ParameterValue opening) {
        panel.updateOpening();
    }

}
