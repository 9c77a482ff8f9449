/*
 * Relays change callbacks from the reservoir element's DamBreachOutlet base to a ReservoirPanel,
 * calling the panel's matching update method with false for each event. After detach the panel
 * reference is null. Any callback that still arrives then throws NullPointerException inside its
 * try block, and the exception is swallowed so the event is dropped.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.reservoir.BasinElement;
import hms.model.basin.reservoir.DamBreachOutlet;
import hms.model.basin.reservoir.DepositionShape;
import hms.model.basin.sediment.GrainType;

/**
 * Watches the reservoir's sediment trap and refreshes the matching rows of the reservoir panel
 * when the trap's temperature, gage, capacity or deposition settings change.
 */
class ModelWatcher2 extends DamBreachOutlet {

    private ReservoirPanel panel;

    ModelWatcher2(ReservoirPanel panel, BasinElement element) {
        super(element);
        this.panel = panel;
    }

    @Override
    public void detach() {
        // The base detaches first and panel is cleared afterwards, so callbacks from then on fall
        // into the swallowed null case.
        super.detach();
        panel = null;
    }

    @Override
    public void onValueChanged(ParameterValue parameter) {
        try {
            panel.updateAverageTemperature();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onEnabledChanged(boolean arg) {
        try {
            panel.updateTemperatureMethod(false);
            panel.updateLayout(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onNameChanged(String name) {
        try {
            panel.updateSelectedGage(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onFlagChanged(boolean v) {
        try {
            panel.updateDynamicCapacity(false);
            panel.updateLayout(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onBasinChanged(GrainType g, DepositionShape shape) {
        try {
            // Only the grain type is passed on; the deposition shape is not used here.
            panel.updateDepositionSelector(g, false);
        } catch (NullPointerException e) {
        } // detached
    }
}
