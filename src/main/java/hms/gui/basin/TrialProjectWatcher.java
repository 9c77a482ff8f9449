package hms.gui.basin;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinModel3;
import hms.model.met.MetProxy;

/**
 * Reloads the optimization trial panel's basin and meteorologic model choices when the project's
 * components change. After dispose the callbacks are dropped.
 */
class TrialProjectWatcher extends ProjectListenerAdapter {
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
    public void onBasinChanged(BasinModel3 source) {
        try {
            panel.refreshView();
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onMetChanged(MetProxy source) {
        try {
            panel.refreshPanel();
        } catch (NullPointerException e) {
        }
    }

    /** A basin model renamed: the list takes the new name and the trial's basin (already renamed) is selected again. */
    @Override
    public void onCreated(String oldName, String newName) {
        onBasinChanged(null);
    }

    /** A met model renamed: the list takes the new name and the trial's met (already renamed) is selected again. */
    @Override
    public void onAttributeChanged(String oldName, String newName) {
        onMetChanged(null);
    }

    /** A basin model deleted: the list drops it. */
    @Override
    public void onSelected(String name) {
        onBasinChanged(null);
    }

    /** A met model deleted: the list drops it. */
    @Override
    public void onFileRemoved(String name) {
        onMetChanged(null);
    }
}
