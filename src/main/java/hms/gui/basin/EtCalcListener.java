package hms.gui.basin;

import hms.model.met.evap.EvapListener;
import hms.model.met.evap.MonthlyEvapState;

/** Propagates model changes to updates of the GUI display. */
class EtCalcListener extends EvapListener {
    private MonthlyEtPanel owner;
    final MonthlyEtPanel outer;

    /** Constructor. */
    public EtCalcListener(MonthlyEtPanel outer, MonthlyEtPanel owner, MonthlyEvapState model) {
        super(model);
        this.outer = outer;
        this.owner = owner;
    }

    /** Detaches this listener. */
    @Override
    public void detach() {
        super.detach();
        // With owner cleared, later callbacks throw inside their try blocks and are ignored.
        owner = null;
    }

    /** Invoked before the model has changed. */
    @Override
    public void onBeforeChange() {
        // Reloads both before and after a change; each reload only queues a refresh task on the
        // event thread.
        try {
            // Refresh the table from the model.
            owner.reload();
        } catch (NullPointerException ex) {}
    }

    /** Invoked after the model has changed. */
    @Override
    public void onAfterChange() {
        try {
            // Refresh after model change.
            owner.reload();
        } catch (NullPointerException ex) {}
    }
}
