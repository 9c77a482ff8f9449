package hms.gui.basin.table;

import hms.model.data.PairedDataType;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;

/**
 * Responsible for observing changes to the diameter table
 * and passing those changes on to the view
 */
class DiameterTableListener extends PairedDataListener {
  final ParamsEditor owner;

  DiameterTableListener(ParamsEditor owner, PairedDataContainer2 container) {
    super(container);
    this.owner = owner;
  }

  @Override
  public void onPairedDataRenamed(String oldName, PairedData l) {
    // Only diameter percent tables update the editor; renames of any other paired data type are
    // ignored.
    if (l.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
      // The new pattern name is passed on to the editor when a table is renamed.
      owner.setDiameterPattern(l.getPatternName());
    }
  }
}
