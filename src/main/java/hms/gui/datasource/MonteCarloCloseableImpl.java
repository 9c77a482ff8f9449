package hms.gui.datasource;

import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.SimulationListenerAdapter;

/**
 * Follows the linked uncertainty analysis: a rename of the analysis renames the data source entry.
 */
class MonteCarloCloseableImpl extends SimulationListenerAdapter {

    final MonteCarloDataSource owner;

    MonteCarloCloseableImpl(MonteCarloDataSource owner, MonteCarloAnalysis analysis) {
        super(analysis);
        this.owner = owner;
    }

    @Override
    public void onNameChanged(String name) {
        owner.setName(name);
    }
}
