package hms.gui.datasource;

import hms.model.project.RunListener;
import hms.model.project.RunProject;

/**
 * Follows the linked simulation run: a rename of the run renames the data source entry.
 */
class ProjectWatcherImpl extends RunListener {

    final RunDataSource owner;

    ProjectWatcherImpl(RunDataSource owner, RunProject run) {
        super(run);
        this.owner = owner;
    }

    @Override
    public void onNameChanged(String name) {
        owner.setName(name);
    }
}
