/*
 * When the forecast manager reports a new alternative, appends one ProjectDataSource row per
 * compute to the owning model, so an alternative with three computes adds three rows.
 */
package hms.gui.datasource;

import hms.model.blend.Forecast;
import hms.model.blend.ForecastManager;
import hms.model.blend.ForecastObserver;

class ForecastManagerAdapter extends ForecastObserver {
  final DataSourceTableModel owner;

  ForecastManagerAdapter(DataSourceTableModel model, ForecastManager collection) {
    super(collection);
    this.owner = model;
  }

  @Override
  public void onAlternativeAdded(Forecast alternative) {
    alternative.getComputes().forEach(compute ->
        owner.rows.add(new ProjectDataSource(alternative, compute)));
  }
}
