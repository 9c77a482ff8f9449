/*
 * Mirrors a forecast manager's alternatives into the explorer, keyed by each alternative's run
 * name. Add and remove each make two explorer calls, rename makes two deferred node calls, and a
 * change makes one. After detach the null explorer makes every handler fail quietly.
 */
package hms.gui.explorer;

import hms.model.blend.Forecast;
import hms.model.blend.ForecastManager;
import hms.model.blend.ForecastObserver;

class ExplorerRecordListener extends ForecastObserver {

  private ExplorerPanel explorer;

  ExplorerRecordListener(ForecastManager manager, ExplorerPanel explorer) {
    super(manager);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
    this.explorer = null;
  }

  @Override
  public void onAlternativeAdded(Forecast alternative) {
    try {
      // The node is added before the project node call, both under the run name.
      this.explorer.addForecastNodeLater(alternative.getRunName());
      this.explorer.forecastProjectNode(alternative.getRunName());
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onAlternativeRemoved(Forecast alternative) {
    try {
      this.explorer.removeForecastNodeLater(alternative.getRunName());
      this.explorer.forecastProjectNodeRefresh(alternative.getRunName());
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onRenamed(Forecast alternative, String oldName) {
    try {
      // Rename calls pass the old name first and the new run name second.
      this.explorer.refreshForecastNodesLater(oldName, alternative.getRunName());
      this.explorer.reloadForecastNodesLater(oldName, alternative.getRunName());
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onChanged(Forecast alternative, String oldName) {
    try {
      // This call takes the current run name first and the old name second, the reverse order of
      // the rename handler.
      this.explorer.updateForecastNodesLater(alternative.getRunName(), oldName);
    } catch (NullPointerException npe) {
    }
  }
}
