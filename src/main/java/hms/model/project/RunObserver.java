package hms.model.project;

import hms.model.ComputeLink;
import hms.model.data.ProjectDataRegistry;

/**
 * Hears the run manager's run events: runs added, renamed, copied, removed and deleted. Made for
 * one run, it also reports that run's renames through onNameChanged. Every callback here does
 * nothing, so subclasses override only the events they handle.
 */
public class RunObserver extends ComputeLink {

    private RunProject run;

    public RunObserver(RunManager manager) {
        super(manager);
    }

    /**
     * Watches one run of the open project.
     */
    public RunObserver(RunProject run) {
        super(ProjectDataRegistry.getProject().getRunManager());
        this.run = run;
    }

    @Override
    public void detach() {
        super.detach();
        run = null;
    }

    public void runAdded(RunProject added) {
    }

    public void runRenamed(RunProject renamed, String newName) {
        if (renamed != null && renamed == run) {
            onNameChanged(renamed.getName(), newName);
        }
    }

    public void runCopied(RunProject copy, String oldName) {
    }

    public void runRemoved(RunProject removed) {
    }

    public void runDeleted(String name) {
    }

    public void runComputed(RunProject computed, boolean status) {
    }

    public void runUpdated(RunProject updated, boolean silent) {
    }

    public void runActivated(RunProject activated) {
    }

    /**
     * The watched run took a new name.
     */
    public void onNameChanged(String oldName, String newName) {
    }
}
