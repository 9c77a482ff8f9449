/*
 * Relays the four parameter-change callbacks of an adjustable gate control to the matching update
 * method on its panel. The values passed in are ignored: each update method reads the current
 * value back from the control and refreshes both the field text and the units on its label.
 */
package hms.gui.g.element.hydraulics;

import hms.ParameterValue;
import hms.model.basin.hydraulics.AdjustableGateControl;
import hms.model.basin.hydraulics.GateControlObserver;

class AdjustableGateObserver extends GateControlObserver {

    final AdjustableGatePanel panel;

    AdjustableGateObserver(AdjustableGatePanel panel,
            AdjustableGateControl control) {
        super(control);
        this.panel = panel;
    }

    @Override
    public void onMaxOpeningChanged(ParameterValue opening) {
        panel.updateMaxOpening();
    }

    @Override
    public void onInitialOpeningChanged(ParameterValue openingInitialAction) {
        panel.updateInitialOpening();
    }

    @Override
    public void onInitialPercentChanged(ParameterValue percentInitial) {
        panel.updateInitialPercent();
    }

    @Override
    public void onMinTimeChanged(ParameterValue hoursBetweenGateAdjustments) {
        panel.updateMinTime();
    }

}
