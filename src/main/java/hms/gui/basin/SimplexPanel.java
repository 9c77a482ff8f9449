package hms.gui.basin;

import hms.model.optimization.SimplexSearch;
import hms.model.optimization.ToleranceType;
import hms.model.optimization.ToleranceTypeListener;

/**
 * Shows the simplex search's changed tolerance type in the trial search panel. After dispose the
 * callbacks are dropped.
 */
class SimplexPanel extends ToleranceTypeListener {
    final OptimizationTrialPanel2 owner;
    private OptimizationTrialPanel2 panel;

    SimplexPanel(OptimizationTrialPanel2 owner, SimplexSearch search, OptimizationTrialPanel2 panel) {
        super(search);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onToleranceTypeChanged(ToleranceType type) {
        try {
            panel.syncToleranceType(false);
        } catch (NullPointerException e) {
        } // disposed
    }
}
