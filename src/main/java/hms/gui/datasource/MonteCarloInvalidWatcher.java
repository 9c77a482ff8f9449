package hms.gui.datasource;

import hms.model.montecarlo.MonteCarloListener;
import hms.model.montecarlo.MonteCarloStore;

/**
 * Marks the data source invalid when its linked monte carlo analysis is removed.
 */
class MonteCarloInvalidWatcher extends MonteCarloListener {

    final MonteCarloDataSource owner;

    MonteCarloInvalidWatcher(MonteCarloDataSource owner, MonteCarloStore store) {
        super(store);
        this.owner = owner;
    }

    @Override
    public void componentRemoved(String name) {
        // Relies on owner.name being package-visible; it is compared exactly, so case differs
        // means no match.
        if (name.equals(owner.name)) {
            owner.changeSupport.firePropertyChange("isInvalid", false, true);
        }
    }
}
