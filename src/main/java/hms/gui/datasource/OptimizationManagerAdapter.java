/*
 * Appends an OptimizationDataSource row to the owning model for each trial project the
 * optimization collection reports through addParameter.
 */
package hms.gui.datasource;

import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.OptimizerAdapter;
import hms.model.optimization.TrialProject;

class OptimizationManagerAdapter extends OptimizerAdapter {
  final DataSourceTableModel owner;

  OptimizationManagerAdapter(DataSourceTableModel model,
      OptimizationCollection collection) {
    super(collection);
    this.owner = model;
  }

  @Override
  public void addParameter(TrialProject trialProject) {
    owner.rows.add(new OptimizationDataSource(trialProject));
  }
}
