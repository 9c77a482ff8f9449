/*
 * Mirrors a frequency analysis manager into the explorer by analysis name. An addition creates an
 * entry and a project node, a removal drops the entry and refreshes the node, and a rename updates
 * nodes and display from the old name to the new one.
 */
package hms.gui.explorer;

import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.frequency.FrequencyModelListener;

import java.util.logging.Level;
import java.util.logging.Logger;

class ExplorerChangeListener extends FrequencyModelListener {

  private static final Logger log = Logger.getLogger(ExplorerChangeListener.class.getName());

  private ExplorerPanel explorer;

  ExplorerChangeListener(FrequencyAnalysisManager manager, ExplorerPanel explorer) {
    super(manager);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
    this.explorer = null;
  }

  @Override
  public void analysisAdded(FrequencyAnalysis analysis) {
    try {
      this.explorer.addFrequencyAnalysis(analysis.getName());
      this.explorer.frequencyProjectNode(analysis.getName());
    } catch (NullPointerException e) {
      // Unlike the silent listeners in this package, these handlers log every failure at SEVERE,
      // with the stack trace and a lazily built message. That includes a call on the null explorer
      // after detach.
      log.log(Level.SEVERE, e, e::getMessage);
    }
  }

  @Override
  public void analysisRemoving(FrequencyAnalysis analysis) {
    try {
      this.explorer.removeFrequencyAnalysis(analysis.getName());
      this.explorer.frequencyProjectNodeRefresh(analysis.getName());
    } catch (NullPointerException e) {
      log.log(Level.SEVERE, e, e::getMessage);
    }
  }

  @Override
  public void analysisRenamed(FrequencyAnalysis analysis, String oldName) {
    try {
      // Both deferred calls take the old name first, so existing nodes are located before they
      // take the new name.
      this.explorer.refreshFrequencyNodesLater(oldName, analysis.getName());
      this.explorer.refreshFrequencyDisplayLater(oldName, analysis.getName());
    } catch (NullPointerException e) {
      log.log(Level.SEVERE, e, e::getMessage);
    }
  }
}
