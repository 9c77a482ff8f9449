/*
 * Listens to an OptimizationCollection and, whenever its setName is called with the owning row's
 * name, fires "isInvalid" from false to true on that row's change support.
 */
package hms.gui.datasource;

import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.OptimizerAdapter;

/**
 * Marks the data source invalid when its linked optimization trial is removed.
 */
class OptimizationInvalidWatcher extends OptimizerAdapter {

    final OptimizationDataSource owner;

    OptimizationInvalidWatcher(OptimizationDataSource owner, OptimizationCollection collection) {
        super(collection);
        this.owner = owner;
    }

    @Override
    public void setName(String name) {
        // A null name throws NullPointerException here. Because false and true differ, the event
        // is always delivered.
        if (name.equals(owner.name)) {
            owner.changeSupport.firePropertyChange("isInvalid", false, true);
        }
    }
}
