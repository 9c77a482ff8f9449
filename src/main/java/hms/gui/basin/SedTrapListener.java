package hms.gui.basin;

import hms.model.basin.reservoir.SedimentMethod2;
import hms.model.basin.reservoir.ReservoirObserver;
import hms.model.basin.reservoir.SpecifiedReleaseSediment;

/**
 * Reselects the sediment trap panel's gage when the trap reports a change (its gage name).
 */
class SedTrapListener extends ReservoirObserver {

    private SedGradePanel panel;
    final SedGradePanel owner;

    SedTrapListener(SedGradePanel owner, SedGradePanel panel, SpecifiedReleaseSediment trap) {
        super(trap);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onAttach(SedimentMethod2 s) {
        try {
            panel.refreshSedGageSelection(false);
        } catch (NullPointerException e) {
        } // detached
    }
}
