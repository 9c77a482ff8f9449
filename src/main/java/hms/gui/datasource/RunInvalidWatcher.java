package hms.gui.datasource;

import hms.model.project.RunObserver;
import hms.model.project.RunManager;

/**
 * Marks the data source invalid when its linked run is removed.
 */
class RunInvalidWatcher extends RunObserver {

    final RunDataSource owner;

    RunInvalidWatcher(RunDataSource owner, RunManager store) {
        super(store);
        this.owner = owner;
    }

    @Override
    public void runDeleted(String name) {
        // Compared exactly against the run name copied at construction.
        if (name.equals(owner.name)) {
            owner.changeSupport.firePropertyChange("isInvalid", false, true);
        }
    }
}
