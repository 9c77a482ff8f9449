package hms.gui.basin;

import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ComputeListener;

/**
 * Shows changes made to an uncertainty analysis elsewhere in its panel.
 */
class AnalysisListener extends ComputeListener {
    final UncertaintyAnalysisPanel owner;
    private UncertaintyAnalysisPanel panel;

    AnalysisListener(UncertaintyAnalysisPanel owner, MonteCarloAnalysis analysis, UncertaintyAnalysisPanel panel) {
        super(analysis);
        this.owner = owner;
        this.panel = panel;
    }

    public void unregister() {
        detach();
        panel = null;
    }

    @Override
    public void onInputChanged() {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // indicates we were released
    }
}
