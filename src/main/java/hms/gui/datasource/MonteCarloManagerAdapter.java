/*
 * Appends a MonteCarloDataSource row to the owning model whenever the Monte Carlo store reports an
 * added component.
 */
package hms.gui.datasource;

import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloListener;
import hms.model.montecarlo.MonteCarloStore;

class MonteCarloManagerAdapter extends MonteCarloListener {
  final DataSourceTableModel owner;

  MonteCarloManagerAdapter(DataSourceTableModel model, MonteCarloStore store) {
    super(store);
    this.owner = model;
  }

  @Override
  public void componentAdded(MonteCarloAnalysis component) {
    owner.rows.add(new MonteCarloDataSource(component));
  }
}
