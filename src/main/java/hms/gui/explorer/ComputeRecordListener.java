/*
 * Mirrors the analyses of a Monte Carlo store into the explorer, all by analysis name. An added
 * analysis gets an uncertainty entry and a project node. A removing one loses its entry and has
 * that node refreshed. A rename moves nodes from the old name to the new one.
 */
package hms.gui.explorer;

import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloListener;
import hms.model.montecarlo.MonteCarloStore;

class ComputeRecordListener extends MonteCarloListener {

  private ExplorerPanel explorer;

  ComputeRecordListener(MonteCarloStore store, ExplorerPanel explorer) {
    super(store);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
    this.explorer = null;
  }

  @Override
  public void componentAdded(MonteCarloAnalysis analysis) {
    try {
      this.explorer.addUncertaintyAnalysis(analysis.getName());
      this.explorer.monteCarloProjectNode(analysis.getName());
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void componentRemoving(MonteCarloAnalysis analysis) {
    try {
      this.explorer.removeUncertaintyAnalysis(analysis.getName());
      this.explorer.monteCarloProjectNodeRefresh(analysis.getName());
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void componentRenamed(MonteCarloAnalysis analysis, String oldName) {
    try {
      // Both replace calls take the old name first, so nodes are found under the name they were
      // built with.
      this.explorer.replaceUncertaintyNodesLater(oldName, analysis.getName());
      this.explorer.replaceMonteCarloNodesLater(oldName, analysis.getName());
    } catch (NullPointerException npe) {
    }
  }
}
