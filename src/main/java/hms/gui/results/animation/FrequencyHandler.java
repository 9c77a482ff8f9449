package hms.gui.results.animation;

import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.frequency.FrequencyModelListener;

/**
 * Keeps the toolbar's result list in step with the project's frequency analyses; a removed or
 * replaced analysis also drops the animation layers that show it.
 */
class FrequencyHandler extends FrequencyModelListener {
    final AnimationToolbar panel;

    FrequencyHandler(AnimationToolbar panel, FrequencyAnalysisManager manager) {
        super(manager);
        this.panel = panel;
    }

    void dispose() {
        detach();
    }

    @Override
    public void analysisAdded(FrequencyAnalysis analysis) {
        panel.refreshLater();
    }

    @Override
    public void analysisRemoving(FrequencyAnalysis analysis) {
        panel.onSpecificationChanged(analysis);
    }

    @Override
    public void analysisRemoved(String name) {
        panel.refreshLater();
    }

    @Override
    public void analysisRenamed(FrequencyAnalysis analysis, String oldName) {
        panel.refreshLater();
    }

    @Override
    public void analysisReplaced(FrequencyAnalysis analysis) {
        panel.onSpecificationChanged(analysis);
        panel.refreshLater();
    }
}
