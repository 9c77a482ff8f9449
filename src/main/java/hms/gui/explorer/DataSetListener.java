/*
 * Relays paired data additions, removals and renames from a container to tasks queued on the Swing
 * event thread. Each task is keyed by the pattern name.
 */
package hms.gui.explorer;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;

import javax.swing.SwingUtilities;

class DataSetListener extends PairedDataListener {

  DataSetListener(PairedDataContainer2 container) {
    super(container);
  }

  @Override
  public void refresh() {
    super.refresh();
  }

  @Override
  public void onPairedDataAdded(PairedData pairedData) {
    try {
      // Insertion builds its task through a factory that also receives the paired data object.
      // Removal and rename pass only names and the type.
      SwingUtilities
        .invokeLater(PairedDataTableInserter.create(pairedData.getPatternName(),
          pairedData));
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void onPairedDataRemoved(PairedData pairedData) {
    try {
      SwingUtilities
        .invokeLater(new RemoveTableNodeTask(pairedData.getPatternName(), pairedData.getType()));
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void onPairedDataRenamed(String oldKey, PairedData pairedData) {
    try {
      // The old key goes first and the current pattern name second, so the node can be located
      // under its former name.
      SwingUtilities
        .invokeLater(new AddPairedDataTask(oldKey, pairedData.getPatternName(), pairedData.getType()));
    } catch (NullPointerException e) {
    }
  }
}
