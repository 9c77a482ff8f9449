package hms.gui.basin;

import hms.model.optimization.ModelContext;
import hms.model.optimization.ParameterObserver;

/**
 * Registration of the trial search panel with a univariate search. The univariate search has only
 * the common settings, which reach the panel through CommonOptionsPanel; dispose unregisters it.
 */
class UnivariatePanel extends ParameterObserver {
    final OptimizationTrialPanel2 owner;

    UnivariatePanel(OptimizationTrialPanel2 owner, ModelContext search, OptimizationTrialPanel2 panel) {
        super(search);
        this.owner = owner;
    }

    void dispose() {
        detach();
    }
}
