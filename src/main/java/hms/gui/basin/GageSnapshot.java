package hms.gui.basin;

import hms.model.basin.reservoir.BruneTrapSediment;
import hms.model.basin.reservoir.DepositionShape;
import hms.model.basin.reservoir.ReservoirChangeListener;
import hms.model.basin.reservoir.SedimentMethod2;
import hms.model.basin.sediment.GrainType;

/**
 * Watches the reservoir's Brune trap and refreshes the sediment trap editor when the trap changes.
 * The panel drops it while its own edits are written back and builds a new one afterwards.
 */
class GageSnapshot extends ReservoirChangeListener {

    private BasinEditPanel panel;

    GageSnapshot(BasinEditPanel panel, BruneTrapSediment trap) {
        super(trap);
        this.panel = panel;
    }

    /**
     * Stops watching the trap; later events are dropped.
     */
    void dispose() {
        detach();
        panel = null;
    }

    /**
     * The trap's general change notice (inflow volume, elevation, constants, gage settings).
     */
    @Override
    public void onAttach(SedimentMethod2 s) {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onFlagChanged(boolean v) {
        try {
            panel.syncCapacityMethod(false);
            panel.updateComponents(false);
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onBasinChanged(GrainType g, DepositionShape shape) {
        try {
            panel.syncDepositionShape(g, false);
        } catch (NullPointerException e) {
        } // disposed
    }
}
