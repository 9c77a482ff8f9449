package hms.gui.basin;

import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloListener;
import hms.model.montecarlo.MonteCarloStore;

/**
 * Keeps the ensemble members panel in step with the uncertainty analyses: an analysis being
 * removed leaves the members, a renamed one is shown under its new name.
 */
class UncertaintyEntryListener extends MonteCarloListener {
    private EnsembleEntriesPanel panel;

    UncertaintyEntryListener(EnsembleEntriesPanel panel, MonteCarloStore analyses) {
        super(analyses);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void componentRemoving(MonteCarloAnalysis component) {
        try {
            panel.removeEntry(component);
            panel.reload();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void componentRenamed(MonteCarloAnalysis component, String oldName) {
        try {
            panel.entryTable.getTraceModel().getRows().stream().filter(row -> row.getName().equals(oldName)).forEach(row -> row.setName(component.getName()));
            panel.reload();
        } catch (NullPointerException e) {
        } // detached
    }
}
