/*
 * Relays ensemble analysis events to an EnsembleStatPanel. Most events only queue a refresh of the
 * panel's execution-time label on the Swing thread. A deleted compute flag also rebuilds the table
 * rows, and a missing execution time closes the panel's window. Each handler logs a
 * NullPointerException as a warning through the panel's logger instead of passing it to the
 * caller.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleListener;
import hms.model.project.Project2;

import java.util.List;
import java.util.logging.Level;

/**
 * Implementation of the ensemble analysis listener specific to the statistics panel.
 */
class EnsembleAnalysisListener extends EnsembleListener {

  final EnsembleStatPanel owner;


  EnsembleAnalysisListener(EnsembleStatPanel owner, EnsembleAnalysis analysis) {
    super(analysis);
    this.owner = owner;
  }


  @Override
  public void onLastModifiedChanged(HecTime previous) {
    try {
      owner.refreshLater();
    } catch (NullPointerException e) {
      EnsembleStatPanel.LOG.log(Level.WARNING, e, e::getMessage);
    }
  }


  @Override
  public void onInputChanged() {
    try {
      owner.refreshLater();
    } catch (NullPointerException e) {
      EnsembleStatPanel.LOG.log(Level.WARNING, e, e::getMessage);
    }
  }


  @Override
  public void onLastExecutionChanged(HecTime timeWindow) {
    try {
    // Null or undefined means no recorded execution; closeWindow detaches this listener, with the
    // panel's others, before closing.
    if (timeWindow == null || !timeWindow.isDefined()) {
      owner.closeWindow();        // window will attempt to release the panel and analysis
    }
    } catch (NullPointerException e) {
      EnsembleStatPanel.LOG.log(Level.WARNING, e, e::getMessage);
    }
  }


  @Override
  public void onComputeEventFlag(Project2 project, boolean deleted) {
    try {
      // A deletion resizes and refills the member table as well as the label.
      if (deleted) {
        owner.refreshAll();
      } else {
        owner.refreshLater();
      }
    } catch (NullPointerException e) {
      EnsembleStatPanel.LOG.log(Level.WARNING, e, e::getMessage);
    }

  }


  @Override
  public void onFilesChanged(List<String> names) {
    try {
      owner.refreshLater();
    } catch (NullPointerException e) {
      EnsembleStatPanel.LOG.log(Level.WARNING, e, e::getMessage);
    }
  }
}
