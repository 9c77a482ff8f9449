/*
 * On a display index change in program settings, has the owning EnsembleStatPanel refill its
 * member table and execution-time label on the Swing thread, logging any NullPointerException.
 */
package hms.gui.results;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

import java.util.logging.Level;

class TableListener extends DisplayListener {

  final EnsembleStatPanel owner;


  TableListener(EnsembleStatPanel owner, ProgramSettings settings) {
    super(settings);
    this.owner = owner;
  }


  @Override
  public void onIndexChanged(int index) {
    try {
      owner.refreshOnRowCountChange();
    } catch (NullPointerException e) {
      EnsembleStatPanel.LOG.log(Level.WARNING, e, e::getMessage);
    }
  }
}
