package hms.gui.basin;

import hec.heclib.util.HecTime;

import hms.model.ComputeLink;
import hms.model.Project;

/**
 * Reloads the optimization trial panel's basin and meteorologic model choices when the project's
 * components change. After dispose the callbacks are dropped.
 */
class TrialProjectWatcher extends ComputeLink {
    final OptimizationTrialPanel owner;
    private OptimizationTrialPanel panel;

    TrialProjectWatcher(OptimizationTrialPanel owner, Project project, OptimizationTrialPanel panel) {
        super(project);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onComponentModified(HecTime date) {
        try {
            panel.refreshView();
            panel.refreshPanel();
        } catch (NullPointerException e) {
        } // disposed
    }
}
