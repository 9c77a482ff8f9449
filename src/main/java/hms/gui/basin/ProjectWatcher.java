package hms.gui.basin;

import hms.model.project.ProjectListener2;
import hms.model.project.RatioType;
import hms.model.project.SaveStateRatioSettings;

/**
 * Shows the run's changed ratio settings in the run ratio panel: ratio type, ratio value and the
 * apply-to-subbasins and apply-to-sources flags. After detach the callbacks are dropped.
 */
class ProjectWatcher extends ProjectListener2 {
    final RunPanel2 owner;
    private RunPanel2 panel;

    ProjectWatcher(RunPanel2 owner, SaveStateRatioSettings settings, RunPanel2 panel) {
        super(settings);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onSummaryChanged(RatioType type) {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onStateChanged(hms.ParameterValue ratio) {
        try {
            panel.updateRatioValue();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onFlagsChanged(boolean basinFlag, boolean sourceFlag) {
        try {
            panel.updateSubbasinCombo(false);
            panel.updateSourcesCombo(false);
        } catch (NullPointerException e) {
        } // detached
    }
}
