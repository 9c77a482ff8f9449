package hms.gui.basin;

import hms.model.project.RunObserver;
import hms.model.project.RunProject;

/**
 * Shows changes made to a simulation run elsewhere in its run panel.
 */
class RunSync extends RunObserver {
    final RunPanel owner;
    private RunPanel panel;

    RunSync(RunPanel owner, RunProject run, RunPanel panel) {
        super(run);
        this.owner = owner;
        this.panel = panel;
    }

    public void release() {
        detach();
        panel = null;
    }

    @Override
    public void runUpdated(RunProject updated, boolean silent) {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    @Override
    public void onDescriptionChanged(String description) {
        try {
            panel.setDescription(description);
        } catch (NullPointerException e) {
        }
    }
}
