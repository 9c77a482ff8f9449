/*
 * Relays PercentInfiltration change events to an InitialLossComponents form; each callback ignores
 * the value it is given and has the form re-read the model through the matching update method.
 */
package hms.gui.infiltration;

import hms.ParameterValue;
import hms.model.basin.surface.ParameterListener;
import hms.model.basin.surface.PercentInfiltration;

class InitialLossListener extends ParameterListener {

    final InitialLossComponents owner;

    InitialLossListener(InitialLossComponents components, PercentInfiltration element) {
        super(element);
        owner = components;
    }

    @Override
    public void onInitialValueChanged(ParameterValue value) {
        owner.updateInitial();
    }

    @Override
    public void onPercentTableChanged(String name) {
        owner.updatePercentTable();
    }
}
