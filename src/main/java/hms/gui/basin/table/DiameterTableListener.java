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
    // Only a rename of the diameter percent table the editor has selected updates it; renames of
    // other tables and of any other paired data type are ignored.
    if (l.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE) && oldName.equals(owner.diameterPattern)) {
      // The new pattern name is passed on to the editor when its table is renamed.
      owner.setDiameterPattern(l.getPatternName());
    }
  }
}
