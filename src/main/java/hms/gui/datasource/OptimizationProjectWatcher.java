package hms.gui.datasource;

import hms.model.optimization.OptimizationProjectAdapter;
import hms.model.optimization.TrialProject;

/**
 * Follows the linked optimization trial: a rename of the trial renames the data source entry.
 */
class OptimizationProjectWatcher extends OptimizationProjectAdapter {

    final OptimizationDataSource owner;

    OptimizationProjectWatcher(OptimizationDataSource owner, TrialProject trial) {
        super(trial);
        this.owner = owner;
    }

    @Override
    public void onNameChanged(String name) {
        owner.setName(name);
    }
}
