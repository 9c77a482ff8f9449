package hms.gui.basin;

import hms.model.project.ComputeListener;
import hms.model.project.RunObserver;
import hms.model.project.RunProject;

/**
 * Shows changes made to a simulation run elsewhere in its run panel.
 */
class RunSync extends RunObserver {
    final RunPanel owner;
    private RunPanel panel;
    /** Hears the run's rename (RunProject.setName), told once its new name's DSS file is resolved. */
    private final ComputeListener renames;

    RunSync(RunPanel owner, RunProject run, RunPanel panel) {
        super(run);
        this.owner = owner;
        this.panel = panel;
        renames = new ComputeListener(run) {
            @Override
            public void onNamePairChanged(String newName, String oldName) {
                try {
                    RunSync.this.panel.setOutputFile(run.getOutputFile());
                } catch (NullPointerException e) {
                }
            }
        };
    }

    public void release() {
        detach();
        renames.detach();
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
