package hms.gui.basin;

import hms.Messages;
import hms.model.basin.routing.VariableType;

/**
 * Shows the given initial condition type in the reach editor's combo, as its selection and its
 * initial value, unless the panel is disposed by then.
 */
class InitialConditionUpdater implements Runnable {
    final VariableType type;
    final ReachEditPanel owner;
    InitialConditionUpdater(ReachEditPanel owner, VariableType type) {
        this.owner = owner;
        this.type = type;
    }
    @Override
    public void run() {
        if (owner.disposed) { return; }
        String item = VariableType.SPECIFIED_OUTFLOW.equals(type)
                ? Messages.getString("HMC_Init_SpecifiedDischarge")
                : Messages.getString("HMC_Init_DischargeEqualInflow");
        owner.initialConditionCombo.setSelectedItem(item);
        owner.initialConditionCombo.setOriginalValue(item);
    }
}
