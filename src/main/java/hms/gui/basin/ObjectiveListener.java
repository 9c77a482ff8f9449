/*
 * Relays an objective's change events to an optimization objective panel. Each callback calls one
 * panel method and swallows the NullPointerException that follows once dispose has cleared the
 * panel field.
 */
package hms.gui.basin;

import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.model.objective.Objective;
import hms.model.objective.ObjectiveFunctionObserver;
import hms.model.transform.SimulationModel;

/**
 * Shows the trial objective's changed start and end times, statistic value and transform in the
 * objective panel. After dispose the callbacks are dropped.
 */
class ObjectiveListener extends ObjectiveFunctionObserver {
    /**
     * Stored but never read by the callbacks; they use only panel, which dispose clears.
     */
    final OptimizationObjectivePanel owner;
    private OptimizationObjectivePanel panel;

    ObjectiveListener(OptimizationObjectivePanel owner, Objective objective, OptimizationObjectivePanel panel) {
        super(objective);
        this.owner = owner;
        this.panel = panel;
    }

    /**
     * Detaches from the objective first and then clears panel. Any callback that still reaches
     * this object finds panel null and returns without effect.
     */
    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onStartTimeChanged(HecTime t) {
        try {
            panel.updateStartDateFields();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onEndTimeChanged(HecTime t) {
        try {
            panel.updateEndDateFields();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onEvent(ParameterValue p) {
        try {
            panel.selectStatistic(false);
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onModelChanged(SimulationModel m) {
        try {
            panel.selectTransform(false);
        } catch (NullPointerException e) {
        } // disposed
    }
}
