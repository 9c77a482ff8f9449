package hms.gui.basin;

import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleListener;
import hms.model.project.OutputControlMode;

import java.util.List;

/**
 * Shows the ensemble analysis' changes in its editor panel: a new name, and a reload for a
 * changed run type, directory, output specification, file list or input. After detach the callbacks are
 * dropped.
 */
class EnsembleAnalysisListener extends EnsembleListener {
    private EnsembleAnalysisPanel panel;

    EnsembleAnalysisListener(EnsembleAnalysisPanel panel, EnsembleAnalysis ensemble) {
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
    public void onNameChanged3(String runType) {
        reload();
    }

    @Override
    public void onDirectoryChanged(String dir) {
        reload();
    }

    @Override
    public void onSpecificationChanged(OutputControlMode globalOutputFlag) {
        reload();
    }

    @Override
    public void onFilesChanged(List<String> files) {
        reload();
    }

    @Override
    public void onInputChanged() {
        reload();
    }

    private void reload() {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // detached
    }
}
