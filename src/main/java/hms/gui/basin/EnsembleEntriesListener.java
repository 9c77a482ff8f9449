package hms.gui.basin;

import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleListener;

import java.util.List;

/**
 * Shows the ensemble analysis' new name in the members panel and reloads the member table when
 * the analysis' input changes. After detach the callbacks are dropped.
 */
class EnsembleEntriesListener extends EnsembleListener {
    private EnsembleEntriesPanel panel;

    EnsembleEntriesListener(EnsembleEntriesPanel panel, EnsembleAnalysis ensemble) {
        super(ensemble);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onNameChanged(String name) {
        try {
            panel.setNameText(name);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onFilesChanged(List<String> files) {
        onInputChanged();
    }

    @Override
    public void onInputChanged() {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // detached
    }
}
