/*
 * Appends a RunDataSource row to the owning model each time the run manager reports a newly added
 * run.
 */
package hms.gui.datasource;

import hms.model.project.RunObserver;
import hms.model.project.RunManager;
import hms.model.project.RunProject;

class RunManagerAdapter extends RunObserver {
  final DataSourceTableModel owner;

  RunManagerAdapter(DataSourceTableModel model, RunManager collection) {
    super(collection);
    this.owner = model;
  }

  @Override
  public void runAdded(RunProject runProject) {
    owner.rows.add(new RunDataSource(runProject));
  }
}
