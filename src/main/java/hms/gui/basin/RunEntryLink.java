package hms.gui.basin;

import hms.model.project.RunLink;
import hms.model.project.RunManager;
import hms.model.project.RunProject;

/**
 * Keeps the ensemble members panel in step with the simulation runs: a deleted run leaves the
 * members and their table (the run manager tells a removed run as onRunOpened), a renamed run is
 * shown under its new name (told as onRunUpdated with the old name).
 */
class RunEntryLink extends RunLink {
    private EnsembleEntriesPanel panel;

    RunEntryLink(EnsembleEntriesPanel panel, RunManager runs) {
        super(runs);
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onRunOpened(RunProject run) {
        try {
            panel.removeEntry(run);
            panel.entryTable.getTraceModel().getRows().removeIf(row -> row.getName().equals(run.getName()));
            panel.reload();
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onRunUpdated(RunProject run, String oldName) {
        try {
            panel.entryTable.getTraceModel().getRows().stream().filter(row -> row.getName().equals(oldName)).forEach(row -> row.setName(run.getName()));
            panel.reload();
        } catch (NullPointerException e) {
        } // detached
    }
}
