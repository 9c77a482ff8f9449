/*
 * Relays a gate control's opening and pattern-name changes to the pattern panel, which rereads the
 * current opening or pattern name from the control; the values passed in are ignored.
 */
package hms.gui.g.element.hydraulics;

import hms.ParameterValue;
import hms.model.basin.hydraulics.GateControl;
import hms.model.basin.hydraulics.GateControlListener2;

class PatternGateListener extends GateControlListener2 {

    final PatternGatePanel panel;

    PatternGateListener(PatternGatePanel panel, GateControl control) {
        super(control);
        this.panel = panel;
    }

    @Override
    public void onGateOpeningChanged(ParameterValue percent) {
        panel.updateMaxOpening();
    }

    @Override
    public void onPatternNameChanged(String name) {
        panel.updatePattern();
    }

}
