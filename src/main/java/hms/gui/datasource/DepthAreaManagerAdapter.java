/*
 * Appends a DataSourceItem row to the owning model each time the depth-area manager reports an
 * added analysis.
 */
package hms.gui.datasource;

import hms.model.ModelBase;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaListener;

class DepthAreaManagerAdapter extends DepthAreaListener {
  final DataSourceTableModel owner;

  DepthAreaManagerAdapter(DataSourceTableModel model, ModelBase modelBase) {
    super(modelBase);
    this.owner = model;
  }

  @Override
  public void analysisAdded(DepthAreaAnalysis analysis) {
    owner.rows.add(new DataSourceItem(analysis));
  }
}
