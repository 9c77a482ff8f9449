/*
 * Relays ordinate additions and removals of one frequency analysis into the explorer's deferred
 * node calls.
 */
package hms.gui.explorer;

import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyListener;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Forwards a frequency analysis's ordinate additions and removals to the explorer. A null explorer, as after detach,
 * is logged at SEVERE rather than thrown.
 */
public class ExplorerUpdateListener extends FrequencyListener {

  private static final Logger log = Logger.getLogger(ExplorerUpdateListener.class.getName());

  private ExplorerPanel explorer;

  ExplorerUpdateListener(FrequencyAnalysis frequencyAnalysis, ExplorerPanel explorer) {
    super(frequencyAnalysis);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
    // With the reference cleared, later events throw on the null explorer and end up in the SEVERE
    // log entries below.
    this.explorer = null;
  }

  @Override
  public void onElementAdded(AnalysisPoint part) {
    try {
      // The whole analysis point is handed over on addition.
      this.explorer.addFrequencyOrdinateNodeLater(part);
    } catch (NullPointerException e) {
      log.log(Level.SEVERE, e, e::getMessage);
    }
  }

  @Override
  public void onElementRemoved(AnalysisPoint part) {
    try {
      // Removal sends only the analysis name and ordinate name, read from the point before the
      // call.
      this.explorer.removeFrequencyOrdinateNodeLater(part.getAnalysisName(), part.getOrdinateName());
    } catch (NullPointerException e) {
      log.log(Level.SEVERE, e, e::getMessage);
    }
  }

}
